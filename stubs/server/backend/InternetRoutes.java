// Part of the backend stand-in (see Backend): answers internet, land line and extra gigabytes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.error;
import static backend.Backend.map;

/**
 * Internet bills (the shared bill enquiry and payment, Etisalat, TE Data renewals), WE lines and
 * their offers, land phone bills, new land line requests and TE Data extra gigabytes. Bills come
 * from data.json's "bills"; WE lines, gigabyte packages and line requests from its "internet"
 * section. Accounts are written the way the app sends them: "gov-phone".
 */
final class InternetRoutes {

    /** data.json's "internet" section. */
    static final class Section {
        Map<String, WeLine>         we;                 // "gov-phone" -> WE line
        Map<String, String>         gigatLines;         // "0gov-phone" -> customer name
        List<Map<String, String>>   gigatPackages;      // {"Name", "value"}: value is the price
        List<Map<String, Object>>   landLineRequests;   // filled by NewLandLine/Add
    }

    static final class WeLine {
        String      name, cprid, status, prePayment, newServiceId;
        JsonObject  current;                            // the line's package, as WePayment reads it
        JsonArray   offers;                             // {"OfferName", "Amount"}
    }

    // The services whose shared GetInvoce / PayInvoice requests this area answers.
    private static final Set<String> OWN = Set.of("1", "2", "3", "8", "31", "33", "35", "36", "125", "126", "129", "195", "196", "211");

    // Most enquiry and payment screens match this text with its trailing space.
    static final String BAD_KEY = "Invalied SecretKey ";

    static void register(Backend b) {
        b.on("/api/v2/InqueryMobServices/GetInvoce", InternetRoutes::invoice);
        b.on("/api/PaymentMobServices/PayInvoice", InternetRoutes::payInvoice);
        b.on("/api/EtisalatMob/GetInvoice", InternetRoutes::etisalatInvoice);
        b.on("/api/EtisalatMob/PayInvoice", InternetRoutes::etisalatPay);
        b.on("/api/DisterMob/GetRenewInvoice", InternetRoutes::renewInvoice);
        b.on("/api/DisterMob/PayRenewInvoice", InternetRoutes::renewPay);
        b.on("/api/InqueryServices/GetTeDataPackages/{token}/{agentId}/{gov}/{phone}", InternetRoutes::gigatPackages);
        b.on("/api/NewLandLine/Add", InternetRoutes::newLandLine);
    }

    private static Section section() {
        return State.data().section("internet", Section.class);
    }


    private static String failText(State.Fail f) {
        switch (f) {
            case TOKEN:   return BAD_KEY;
            case SERVICE: return "Service not available";
            case BILL:    return "No open bill for this number";
            default:      return "Not enough credit";
        }
    }

    // A whole amount goes out as 210, not 210.0: screens read it as text and some parse it as an int.
    private static Object whole(double v) {
        return v == Math.rint(v) ? (Object) (long) v : (Object) v;
    }

    private static Map<String, String> gigatPackage(String value) {
        for (Map<String, String> p : section().gigatPackages) if (p.get("value").equals(value)) return p;
        return null;
    }

    /**
     * {"AgentId","SecretKey","ServiceId","Phone","CustomerPhone"}, and ?shhipping_val= for the
     * services paid by an amount the agent chooses. A WE line answers its package's price, a
     * gigabytes line the chosen package's price, a number with an open bill that bill; a service
     * without bills takes the amount given.
     */
    private static Object invoice(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        String id = r.get("ServiceId", "");
        String phone = r.get("Phone", "");
        Data.Service s = State.service(id);
        if (s == null || a.off.stream().anyMatch(i -> String.valueOf(i).equals(id))) return error("Service not available");

        Map<String, Object> extra = new LinkedHashMap<>();
        double amount;
        String name = null;
        if (id.equals("195")) {
            WeLine line = section().we.get(phone);
            if (line == null) return error("No WE line with this number");
            amount = line.current.get("Amount").getAsDouble();
            name = line.name;
            JsonArray packages = new JsonArray();
            packages.add(line.current);
            extra.put("CPRID", line.cprid);
            extra.put("NewServiceId", line.newServiceId);
            extra.put("Offers", line.offers);
            extra.put("Packages", packages);
            extra.put("Status", line.status);
            extra.put("PrePayment", line.prePayment);
        } else if (id.equals("35")) {
            name = section().gigatLines.get(phone);
            Map<String, String> p = gigatPackage(r.get("shhipping_val", ""));
            if (name == null) return error("No TE Data line with this number");
            if (p == null) return error("Choose a package");
            amount = Double.parseDouble(p.get("value"));
            extra.put("DynamicList", List.of(map("Name", "Customer", "value", name), map("Name", "Package", "value", p.get("Name"))));
        } else if (r.get("shhipping_val") == null || State.data().bills.containsKey(id)) {
            Data.Bill bill = State.bill(id, phone);
            if (bill == null) return error("No open bill for this number");
            amount = bill.amount;
            name = bill.name;
            if (id.equals("3")) extra.put("NoteTheDateOfPayment", null);
            if (id.equals("3") || id.equals("125") || id.equals("126")) {
                extra.put("To", bill.due);
                extra.put("From", LocalDate.parse(bill.due).minusMonths(1).toString());
            }
        } else {
            amount = r.num("shhipping_val");
            if (amount <= 0) return error("Enter a valid amount");
        }
        double cost  = State.cost(s, amount);
        double total = State.round(amount + cost);
        Map<String, Object> out = map("Response", "Success", "Message", "Bill found",
                "AmountInServiceProvider", whole(amount), "ServiceCost", cost, "Commission", State.returns(s, amount),
                "EndUserPay", total, "WillBeDeducted", total, "LasttCredit", State.round(a.credit - total),
                "BalancePayable", amount > 0 && a.credit >= total);
        if (name != null) out.put("CustomerName", name);
        out.putAll(extra);
        return out;
    }

    /**
     * Form fields (Retrofit) or JSON (AddGigatPay): AgentId, SecretKey, ServiceId, Phone,
     * AmountInServiceProvider, ActualAmount, Commission, CustomerName, Date and, for WE, CPRID.
     * What is deducted is worked out here, not taken from ActualAmount.
     */
    private static Object payInvoice(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        String id = r.get("ServiceId", "");
        String phone = r.get("Phone", "");
        if (a != null && id.equals("195")) {
            WeLine line = section().we.get(phone);
            if (line == null || !line.cprid.equals(r.get("CPRID"))) return error("No WE line with this number");
        }
        if (a != null && id.equals("35") && !section().gigatLines.containsKey(phone)) return error("No TE Data line with this number");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName"));
        extra.put("Date", r.get("Date"));
        if (r.get("CPRID") != null) extra.put("CPRID", r.get("CPRID"));
        State.Paid paid = State.pay(a, id, phone, r.num("AmountInServiceProvider"), extra);
        if (paid.tx == null) return error(failText(paid.fail));
        String reference = String.valueOf(900000 + paid.tx.id);
        paid.tx.extra.put("TranactionNumber", reference);
        return map("Response", "Success", "Message", "Paid", "InvoiceId", String.valueOf(paid.tx.id),
                "TranactionNumber", reference);
    }

    // {"Phone","Gov","SecretKey","AgentId"}: the open Etisalat bill; the screen keeps its decimals.
    private static Object etisalatInvoice(Req r) {
        // no governorate: a mobile number, which MobileBillsRoutes answers
        if (r.get("Gov", "").isEmpty()) return null;
        if (State.auth(r, "AgentId", "SecretKey") == null) return error(BAD_KEY);
        Data.Bill bill = State.bill("36", r.get("Gov") + "-" + r.get("Phone"));
        if (bill == null) return error("No open bill for this number");
        return map("Response", "Success", "Amount", bill.amount, "Message", "Bill found");
    }

    // {"Phone","Gov","SecretKey","AgentId","Amount","AgentCommetion","AmountInServiceProvider"}
    private static Object etisalatPay(Req r) {
        // no governorate: a mobile number, which MobileBillsRoutes answers
        if (r.get("Gov", "").isEmpty()) return null;
        State.Paid paid = State.pay(State.auth(r, "AgentId", "SecretKey"), "36", r.get("Gov") + "-" + r.get("Phone"),
                r.num("AmountInServiceProvider"), null);
        if (paid.tx == null) return error(failText(paid.fail));
        return map("Response", "Done", "Message", "Paid, operation " + paid.tx.id);
    }

    // {"Gov","SecretKey","Phone","AgentId","Voucher"}: the TE Data line's renewal, success is "Done".
    private static Object renewInvoice(Req r) {
        if (State.auth(r, "AgentId", "SecretKey") == null) return error(BAD_KEY);
        Data.Bill bill = State.bill("33", r.get("Gov") + "-" + r.get("Phone"));
        if (bill == null) return error("No renewal for this number");
        return map("Response", "Done", "CustomerDetails", map("Name", bill.name,
                "StartDate", LocalDate.parse(bill.due).minusMonths(1).toString(), "EndDate", bill.due, "Amount", whole(bill.amount)));
    }

    // The caller reads "State" first, then "Response" and the server's "Messsage" on failure.
    private static Object renewPay(Req r) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName"));
        extra.put("InvoiceFrom", r.get("InvoiceFrom"));
        extra.put("InvoiceTo", r.get("InvoiceTo"));
        State.Paid paid = State.pay(State.auth(r, "AgentId", "SecretKey"), "33", r.get("Gov") + "-" + r.get("Phone"),
                r.num("AmountInServiceProvider"), extra);
        if (paid.tx == null) return map("State", "Error", "Response", "Error", "Messsage", failText(paid.fail));
        return map("State", "Done", "InvoiceId", paid.tx.id);
    }

    // GET with token, agent, area code and phone in the path: the packages that line can buy.
    private static Object gigatPackages(Req r) {
        if (State.auth(r, "agentId", "token") == null) return error(BAD_KEY);
        if (!section().gigatLines.containsKey("0" + r.get("gov") + "-" + r.get("phone"))) {
            return error("No TE Data line with this number");
        }
        return map("Response", "Success", "Packages", section().gigatPackages);
    }

    /**
     * {"CustomerName","SecretKey","AgentId","Gov","Phone","FirstAttachment","SecondAttachment"}:
     * a request for a new land line with two images (base64), kept with a request number.
     */
    private static Object newLandLine(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        byte[] first = decode(r.get("FirstAttachment")), second = decode(r.get("SecondAttachment"));
        if (r.get("CustomerName", "").isEmpty() || r.get("Phone", "").isEmpty()) return error("Enter the customer's name and phone");
        if (first.length == 0 || second.length == 0) return error("Attach both images");
        List<Map<String, Object>> requests = section().landLineRequests;
        int id = requests.size() + 1;
        requests.add(map("id", id, "agentId", a.id, "name", r.get("CustomerName"), "gov", r.get("Gov"),
                "phone", r.get("Phone"), "firstAttachment", first.length, "secondAttachment", second.length));
        return map("Response", "Done", "Message", "Request received", "InvoiceId", String.valueOf(id));
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
