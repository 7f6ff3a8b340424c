// Part of the backend stand-in (see Backend): answers donations, offers and company invoices.
package backend;

import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static backend.Backend.error;
import static backend.Backend.map;

/**
 * Donations (the fee enquiry GetInvoce, PayInvoice and the donation pay route), the second
 * donations menu, offers and their pictures, product requests, company invoices and the
 * subscription providers, and broker announcements. Its lists are data.json's "donationsOffers".
 */
public final class DonationsOffersRoutes {

    // The services whose shared GetInvoce / PayInvoice requests this area answers: donations,
    // company invoices and the administrative services.
    private static final Set<String> OWN = Set.of("11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
            "28", "29", "30", "76", "169", "170", "171", "172", "173", "174", "175", "176", "177", "178", "179", "180",
            "181", "182", "183", "601", "602", "611", "612", "621");

    /** data.json's "donationsOffers" section; requests and announcements are added as they come. */
    public static final class Section {
        public Map<String, List<Map<String, Object>>>   children;      // donation service -> its providers or types
        public List<Map<String, Object>>                offers, products, providers, requests, announcements;
    }

    static void register(Backend b) {
        b.on("/api/v2/InqueryMobServices/GetInvoce", DonationsOffersRoutes::invoice);
        b.on("/api/PaymentMobServices/PayInvoice", DonationsOffersRoutes::payInvoice);
        b.on("/api/PaymentMobServices/Donations/{serviceId}/Pay", DonationsOffersRoutes::payDonation);
        b.on("/api/InqueryMobServices/ServiceInDonations/{serviceId}/{token}/{agentId}", DonationsOffersRoutes::children);
        b.on("/api/Offers/GetAll", DonationsOffersRoutes::offers);
        b.on("/DepositsPhoto/{name}", r -> picture(section().offers, r.get("name")));
        b.on("/api/Products/GetAll", DonationsOffersRoutes::products);
        b.on("/ProductsPhoto/{name}", r -> picture(section().products, "ProductsPhoto/" + r.get("name")));
        b.on("/api/Products/Request", DonationsOffersRoutes::requestProduct);
        b.on("/api/CompanyInvoices/get", DonationsOffersRoutes::companyInvoice);
        b.on("/api/CompanyInvoices/Pay", DonationsOffersRoutes::payCompanyInvoice);
        b.on("/api/GetServicesProvider/{agentId}/{token}", DonationsOffersRoutes::providers);
        b.on("/api/Advertisment/Add", DonationsOffersRoutes::announce);
    }

    public static Section section() {
        return State.data().section("donationsOffers", new TypeToken<Section>() { }.getType());
    }


    /**
     * The fees of paying the service ({"AgentId","SecretKey","ServiceId"} and "Phone" for billed
     * services): the account's open bill where the service has bills, else the shhipping_val in
     * the query string.
     */
    private static Object invoice(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey ");
        Data.Service s = State.service(r.get("ServiceId"));
        if (s == null) return error("Service not found");
        double amount = r.num("shhipping_val");
        String name   = null;
        if (State.data().bills.containsKey(s.id)) {
            Data.Bill bill = State.bill(s.id, r.get("Phone"));
            if (bill == null) return error("No bill found for this number");
            amount = bill.amount;
            name   = bill.name;
        }
        if (amount <= 0) return error("Enter a valid amount");
        Map<String, Object> fees = fees(a, s, amount);
        fees.put("CustomerName", name);
        return fees;
    }

    // Cost = the service's fixed fee (ServiceCost) plus its percent (Commission), on top of the amount.
    private static Map<String, Object> fees(Data.Agent a, Data.Service s, double amount) {
        double cost  = State.cost(s, amount);
        double total = State.round(amount + cost);
        return map("Response", "Success", "Message", "Done", "AmountInServiceProvider", amount,
                "ServiceCost", s.fee, "Commission", State.round(cost - s.fee), "EndUserPay", total,
                "BalancePayable", a.credit >= total);
    }

    // JSON (Volley) or form (Retrofit payBill); cType names the chosen child service, priced as ServiceId.
    private static Object payInvoice(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("cType", r.get("cType"));
        extra.put("note", r.get("Note"));
        String account = r.get("Phone", r.get("CustomerPhone"));
        return paid(State.pay(State.auth(r, "AgentId", "SecretKey"), r.get("ServiceId"), account,
                r.num("AmountInServiceProvider"), extra), "Invalied SecretKey ");
    }

    // {"AgentId","SecretKey","CustomerName","Phone","ProviderName","Provirder","ServiceAmount",...}
    private static Object payDonation(Req r) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName"));
        extra.put("provider", r.get("ProviderName"));
        return paid(State.pay(State.auth(r, "AgentId", "SecretKey"), r.get("serviceId"), r.get("Phone"),
                r.num("ServiceAmount"), extra), "Invalied SecretKey");
    }

    private static Object paid(State.Paid p, String tokenMessage) {
        if (p.fail == State.Fail.TOKEN) return error(tokenMessage);
        if (p.fail == State.Fail.SERVICE) return error("Service not found");
        if (p.fail == State.Fail.BILL) return error("No bill found for this number");
        if (p.fail == State.Fail.CREDIT) return error("No enough credit");
        return map("Response", "Success", "Message", "Paid successfully", "InvoiceId", p.tx.id);
    }

    // The providers of a donation service, or the donation types of a provider.
    private static Object children(Req r) {
        if (State.auth(r, "agentId", "token") == null) return error("Invalied SecretKey");
        List<Map<String, Object>> list = section().children.get(r.get("serviceId"));
        if (list == null) return error("Service not found");
        return map("Response", "Success", "ServiceList", list);
    }

    private static Object offers(Req r) {
        if (State.auth(r, "AgentId", "SecretKey") == null) return error("Invalied SecretKey");
        return map("Response", "Success", "Offers", section().offers);
    }

    private static Object products(Req r) {
        if (State.auth(r, "AgentId", "SecretKey") == null) return error("Invalied SecretKey");
        return map("Response", "Success", "Products", section().products);
    }

    // A listed offer's or product's picture: a small PNG in a colour made from its name.
    private static Object picture(List<Map<String, Object>> items, String imgUrl) throws Exception {
        for (Map<String, Object> item : items) {
            if (imgUrl.equals(item.get("ImgUrl"))) {
                BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
                int colour = new Color(imgUrl.hashCode() & 0xFFFFFF).getRGB();
                for (int x = 0; x < 24; x++) {
                    for (int y = 0; y < 24; y++) img.setRGB(x, y, colour);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return new Backend.Raw("image/png", png.toByteArray());
            }
        }
        return error("Not found");
    }

    // An order of one listed product, kept with the agent who placed it.
    private static Object requestProduct(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        for (Map<String, Object> p : section().products) {
            if (p.get("Code").equals(r.get("Code"))) {
                List<Map<String, Object>> requests = section().requests;
                requests.add(map("Id", requests.size() + 1, "AgentId", a.id, "Code", p.get("Code")));
                return map("Response", "Success", "Message", "Done");
            }
        }
        return error("Product not found");
    }

    // The open invoice of the phone (service 76's bills), with what paying it leaves of the credit.
    private static Object companyInvoice(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        Data.Bill bill = State.bill("76", r.get("Phone"));
        if (bill == null) return error("No invoice found for this number");
        Map<String, Object> fees = fees(a, State.service("76"), bill.amount);
        double total = (double) fees.get("EndUserPay");
        fees.put("WillBeDeducted", total);
        fees.put("LasttCredit", State.round(a.credit - total));
        return fees;
    }

    private static Object payCompanyInvoice(Req r) {
        return paid(State.pay(State.auth(r, "AgentId", "SecretKey"), "76", r.get("Phone"),
                r.num("AmountInServiceProvider"), null), "Invalied SecretKey");
    }

    // Agent id and token in the path; the caller logs out on these two texts, spaces included.
    private static Object providers(Req r) {
        if (State.agent(r.get("agentId")) == null) return error("Agent Not Found ");
        if (State.auth(r, "agentId", "token") == null) return error("Invalied Secret Key , Try Again Later ");
        return map("Response", "Success", "Message", "Done", "Data", section().providers);
    }

    // {"AgentId","SecretKey","ServiceId" (23 or 24),"CustomerName","Phone","Note"}: kept, nothing is paid.
    private static Object announce(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        String service = r.get("ServiceId", "");
        if (!service.equals("23") && !service.equals("24")) return error("Service not found");
        if (a.off.contains(Integer.valueOf(service))) return error("Service not allowed");
        List<Map<String, Object>> list = section().announcements;
        list.add(map("Id", list.size() + 1, "AgentId", a.id, "ServiceId", service, "CustomerName",
                r.get("CustomerName"), "Phone", r.get("Phone"), "Note", r.get("Note")));
        return map("Response", "Done", "Message", "Announcement sent");
    }
}
