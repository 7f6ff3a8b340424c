// Part of the backend stand-in (see Backend): answers utilities, fees and online payments.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.error;
import static backend.Backend.map;

/**
 * Utilities (electricity, gas, water), insurance, school and university fees, online payments and
 * proforma invoices. The enquiry (GetInvoce) and the payment (PayInvoice) are the shared bill
 * endpoints: they answer from the account's open bill, or from the price of a listed item for the
 * services sold from a list. Its own lists are the "utilities" section of data.json.
 */
final class UtilitiesRoutes {

    // The services whose shared GetInvoce / PayInvoice requests this area answers.
    private static final Set<String> OWN = Set.of("25", "60", "217", "220", "232", "234", "237", "254", "258", "293", "419", "420", "491");


    static final class Provider   { String ServiceName, ServiceId; }
    static final class University { String Key, Value, SFID; }
    static final class Student    { String university, notes; }
    static final class Card       { String code, serial; }
    static final class Item       { String Key, Value; double price; List<Card> cards = new ArrayList<>(); }
    static final class Document   { String CPRID; List<Map<String, String>> BIL; }
    static final class Proforma   { String gov, phone, packageName, packageId, number, date; double amount; }

    static final class Section {
        Map<String, List<Provider>> providers;     // category id (25, 232, 234) -> its companies
        List<University>            universities;
        Map<String, Student>        students;      // national id -> where its university fees are due
        Map<String, List<Item>>     onlineLists;   // online service id -> what it sells, by price
        Map<String, String>         newService;    // service whose documents are paid as another (419 -> 420)
        Map<String, Document>       documents;     // document number -> its bills, for that other service
        List<Proforma>              proformas;     // pending, removed once paid
    }

    private static final String BAD_KEY = "Invalied SecretKey ";   // the callers match the trailing space

    static void register(Backend b) {
        b.on("/api/InqueryMobServices/GetListOfElectricityBills/{token}/{userId}", r -> providers(r, "25"));
        b.on("/api/InqueryMobServices/service/{id}/GetListOfBills/{token}/{userId}", r -> providers(r, r.get("id")));
        b.on("/api/InqueryMobServices/University/GetList", UtilitiesRoutes::universities);
        b.on("/api/InqueryMobServices/GetOnlinePaymentsServicesList/{id}", UtilitiesRoutes::onlineList);
        // The university enquiry adds the university to the path; the others send none.
        b.on("/api/v2/InqueryMobServices/GetInvoce/{sub}", UtilitiesRoutes::enquiry);
        b.on("/api/PaymentMobServices/PayInvoice", UtilitiesRoutes::payInvoice);
        b.on("/api/Insurances/PayYanz", UtilitiesRoutes::payInsurance);
        b.on("/api/TuitionExpenses/PayMinistryofEducation", r -> payTuition(r, "217"));
        b.on("/api/TuitionExpenses/FeesForThePreparatoryAndSecondarySchoolExams", r -> payTuition(r, "258"));
        b.on("/api/DisterMob/GetPendingProforma", UtilitiesRoutes::pendingProforma);
        b.on("/api/DisterMob/PayPendingProforma", UtilitiesRoutes::payProforma);
    }

    private static Section data() {
        return State.data().section("utilities", Section.class);
    }


    // The companies of a bill category; token and agent are path segments.
    private static Object providers(Req r, String category) {
        if (State.auth(r, "userId", "token") == null) return error(BAD_KEY);
        List<Provider> list = data().providers.get(category);
        if (list == null) return error("Service not found");
        return map("Response", "Success", "Message", "Done", "List", list);
    }

    private static Object universities(Req r) {
        return map("UniversityList", data().universities);
    }

    private static Object onlineList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Item i : data().onlineLists.getOrDefault(r.get("id"), List.of())) list.add(map("Key", i.Key, "Value", i.Value));
        return map("ServiceList", list);
    }

    private static Item item(String serviceId, String value) {
        for (Item i : data().onlineLists.getOrDefault(serviceId, List.of())) if (i.Value.equals(value)) return i;
        return null;
    }

    /** What is due: the open bill of the account, or the price of the item chosen from the service's list. */
    private static final class Due {
        String service, name, problem;
        double amount;
        Item   item;
    }

    // sub is the company, university or list item the caller chose (shhipping_val, cType or path).
    private static Due due(String serviceId, String account, String sub) {
        Section d = data();
        Due due = new Due();
        due.service = d.newService.getOrDefault(serviceId, serviceId);
        if (State.service(due.service) == null) {
            due.problem = "Service not found";
        } else if (d.providers.containsKey(serviceId)
                && d.providers.get(serviceId).stream().noneMatch(p -> p.ServiceId.equals(sub))) {
            due.problem = "Unknown company";
        } else if (d.onlineLists.containsKey(serviceId)) {
            due.item = item(serviceId, sub);
            if (due.item == null) due.problem = "Unknown item";
            else due.amount = due.item.price;
        } else {
            Student s = d.students.get(account);
            Data.Bill b = State.bill(due.service, account);
            if (b == null || serviceId.equals("293") && (s == null || !s.university.equals(sub))) {
                due.problem = "No bill for this number";
            } else {
                due.amount = b.amount;
                due.name   = b.name;
            }
        }
        return due;
    }

    // One enquiry for every bill screen: each reads its own subset of these fields.
    private static Object enquiry(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        String serviceId = r.get("ServiceId", "");
        String account   = r.get("Phone", "");
        String sub       = r.get("sub", "").isEmpty() ? r.get("shhipping_val", "") : r.get("sub");
        Due due = due(serviceId, account, sub);
        if (due.problem != null) return error(due.problem);
        Data.Service s    = State.service(due.service);
        double       cost = State.cost(s, due.amount);
        Data.Bill    bill = State.bill(due.service, account);

        Map<String, Object> out = map("Response", "Success", "Message", "Done",
                "AmountInServiceProvider", due.amount, "Commission", State.returns(s, due.amount), "ServiceCost", cost,
                "EndUserPay", State.round(due.amount + cost), "CustomerName", due.name,
                "BalancePayable", due.amount > 0 && a.credit >= due.amount + cost, "NewServiceId", Integer.parseInt(due.service));
        List<Object> dynamic = new ArrayList<>();
        if (bill != null && bill.due != null) dynamic.add(map("Name", "Due date", "value", bill.due));
        out.put("DynamicList", dynamic);
        if (serviceId.equals("293")) {
            // the university screen lists plain lines and parses the notes itself
            out.put("InvoiceDetails", List.of(s.name + " : " + due.amount, "Due date : " + bill.due));
            out.put("Notes", data().students.get(account).notes);
        } else {
            out.put("InvoiceDetails", List.of(map("Key", "Student", "Value", due.name), map("Key", "Due date", "Value", bill == null ? "" : bill.due)));
        }
        Document doc = data().documents.get(account);
        if (!due.service.equals(serviceId) && doc != null) {
            out.put("BIL", doc.BIL);
            out.put("CPRID", doc.CPRID);
        }
        return out;
    }

    private static Object failure(State.Fail fail) {
        switch (fail) {
            case TOKEN:  return error(BAD_KEY);
            case CREDIT: return error("No enough credit");
            case BILL:   return error("No bill for this number");
            default:     return error("Service not available");
        }
    }

    // JSON (Volley) or form (Retrofit) body; the chosen company or item as ?cType=, a document's CPRID as a field.
    private static Object payInvoice(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        String serviceId = r.get("ServiceId", "");
        String account   = r.get("Phone", "");
        Due due = due(serviceId, account, r.get("cType", ""));
        if (due.problem != null) return error(due.problem);
        String cprid = r.get("CPRID", "");
        Document doc = data().documents.get(account);
        if (!due.service.equals(serviceId) && (doc == null || !doc.CPRID.equals(cprid))) return error("Invalid CPRID");
        if (isCardService(serviceId) && (due.item == null || due.item.cards.isEmpty())) return error("Out of stock");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName"));
        extra.put("choice", r.get("cType"));
        State.Paid p = State.pay(a, due.service, account, due.amount, extra);
        if (p.tx == null) return failure(p.fail);
        Map<String, Object> out = map("Response", "Success", "Message", "Done",
                "InvoiceId", String.valueOf(p.tx.id), "TranactionNumber", String.valueOf(p.tx.id));
        if (isCardService(serviceId)) {
            Card card = due.item.cards.remove(0);
            p.tx.extra.put("ChargeCode", card.code);
            p.tx.extra.put("CardSerial", card.serial);
            out.put("ChargeCode", card.code);
            out.put("CardSerial", card.serial);
        }
        return out;
    }

    // The screen that pays these prints a card code and serial.
    private static boolean isCardService(String serviceId) {
        return serviceId.equals("491") || serviceId.equals("825") || serviceId.equals("637");
    }

    // Insurance documents: the document's bill, paid as the agent CenterId.
    private static Object payInsurance(Req r) {
        Object out = payFees(r, r.get("ServiceId", ""), r.get("DocumentId", ""));
        return out instanceof State.Tx ? map("Response", "Success", "Message", "Done", "InvoiceId", String.valueOf(((State.Tx) out).id)) : out;
    }

    // School fees: each endpoint pays its own service, for the bill of the national number.
    private static Object payTuition(Req r, String serviceId) {
        if (!serviceId.equals(r.get("ServiceId"))) return error("Service not found");
        Object out = payFees(r, serviceId, r.get("NationalNumber", ""));
        return out instanceof State.Tx ? map("Response", "Success", "Message", "Done", "BillNumber", String.valueOf(((State.Tx) out).id)) : out;
    }

    // The transaction, or the error to answer.
    private static Object payFees(Req r, String serviceId, String account) {
        State.Paid p = State.pay(State.auth(r, "CenterId", "SecretKey"), serviceId, account, 0, null);
        return p.tx != null ? p.tx : failure(p.fail);
    }

    private static Proforma proforma(Req r) {
        for (Proforma p : data().proformas) {
            if (p.phone.equals(r.get("Phone")) && p.gov.equals(r.get("Gov"))) return p;
        }
        return null;
    }

    // This caller matches the key error without the trailing space.
    private static Object pendingProforma(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY.trim());
        Proforma p = proforma(r);
        Data.Service s = State.service("60");
        if (p == null || s == null) return error("No pending proforma for this number");
        double cost = State.cost(s, p.amount);
        return map("Response", "Done", "Message", "Done",
                "InvoiceDetails", map("AmountInServiceProvider", p.amount, "ServiceCost", cost, "Commission", State.returns(s, p.amount),
                        "EndUserPay", State.round(p.amount + cost), "BalancePayable", a.credit >= p.amount + cost),
                "CustomerDetails", List.of(map("packagenetamount", p.amount, "packadgename", p.packageName,
                        "packadgeid", p.packageId, "proformanumber", p.number, "proformadate", p.date)));
    }

    private static Object payProforma(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        Proforma p = proforma(r);
        if (p == null || !p.number.equals(r.get("PerformaNumber"))) return error("No pending proforma for this number");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("proforma", p.number);
        State.Paid paid = State.pay(a, "60", p.phone, p.amount, extra);
        if (paid.tx == null) return failure(paid.fail);
        data().proformas.remove(p);
        return map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(paid.tx.id));
    }
}
