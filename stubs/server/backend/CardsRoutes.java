// Part of the backend stand-in (see Backend): answers charge cards, beIN Sport and tickets.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.error;
import static backend.Backend.map;

/**
 * Charge cards (the stock of card codes per provider and value), and the invoice enquiry and
 * payment that the charge card, beIN Sport and ticket booking screens share. Cards come from the
 * "cards" section of data.json and a sold card leaves the stock; beIN subscriptions and ticket
 * bookings are bills in "bills", with the extra details their screens show under cards.details.
 */
public final class CardsRoutes {

    // The services whose shared GetInvoce / PayInvoice requests this area answers.
    private static final Set<String> OWN = Set.of("10", "42", "43", "44", "127", "216",
            "240", "241", "242", "243", "244", "245", "246", "543", "597");

    /** One card code in stock. */
    public static final class Card {
        public String       code, serial;
    }

    /** One card value of a provider (service), with its stock; type and value are what GetNewCard lists. */
    public static final class Value {
        public String       service, type, key, value;
        public double       amount;
        public List<Card>   cards = new ArrayList<>();
    }

    /** Shown on the enquiry of a subscription or booking: service id -> account -> details. */
    public static final class Details {
        public String                       ServiceType = "", ProgramName = "", Description = "";
        public List<Map<String, String>>    DynamicList = new ArrayList<>();
    }

    static final class Section {
        List<Value>                                 stock;
        Map<String, Map<String, Details>>           details;
    }

    // The app compares this text with its trailing space.
    private static final String BAD_KEY = "Invalied SecretKey ";

    static void register(Backend b) {
        b.on("/api/InqueryMobServices/GetNewCard/{token}/{agentId}/{serviceId}/{rest}", CardsRoutes::newCards);
        b.on("/api/v2/InqueryMobServices/GetInvoce", CardsRoutes::enquiry);
        b.on("/api/PaymentMobServices/PayInvoice", CardsRoutes::pay);
    }

    private static Section section() {
        return State.data().section("cards", Section.class);
    }

    /** The card values of a service, in data.json's order. */
    public static List<Value> values(String serviceId) {
        List<Value> out = new ArrayList<>();
        for (Value v : section().stock) if (v.service.equals(serviceId)) out.add(v);
        return out;
    }

    private static Value value(String serviceId, String cType, double amount) {
        for (Value v : values(serviceId)) {
            if (cType != null ? v.value.equals(cType) : v.amount == amount) return v;
        }
        return null;
    }


    private static String message(State.Fail fail) {
        switch (fail) {
            case TOKEN:   return BAD_KEY;
            case BILL:    return "No bill for this number";
            case CREDIT:  return "No enough credit";
            default:      return "Service not found";
        }
    }

    private static boolean usable(Data.Agent a, Data.Service s) {
        return s != null && a.off.stream().noneMatch(i -> String.valueOf(i).equals(s.id));
    }

    // GET .../GetNewCard/{token}/{agentId}/{serviceId}/null: the provider's card values.
    private static Object newCards(Req r) {
        Data.Agent a = State.auth(r, "agentId", "token");
        if (a == null) return error(BAD_KEY);
        List<Value> values = values(r.get("serviceId"));
        if (!usable(a, State.service(r.get("serviceId"))) || values.isEmpty()) return error("Service not found");
        List<Object> list = new ArrayList<>();
        for (Value v : values) list.add(map("Key", v.key, "Value", v.value));
        return map("Response", "Success", "Message", "Done", "Type", values.get(0).type, "CardList", list);
    }

    // {"AgentId","SecretKey","ServiceId","Phone"}: a card of the value in ?shhipping_val=, or the open bill of Phone.
    private static Object enquiry(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        String id = r.get("ServiceId");
        Data.Service s = State.service(id);
        if (!usable(a, s)) return error("Service not found");
        double amount;
        String name = "";
        if (!values(id).isEmpty()) {
            Value v = value(id, null, r.num("shhipping_val"));
            if (v == null) return error("No card of this value");
            if (v.cards.isEmpty()) return error("No cards left of this value");
            amount = v.amount;
        } else {
            Data.Bill bill = State.bill(id, r.get("Phone"));
            if (bill == null) return error(message(State.Fail.BILL));
            amount = bill.amount;
            name = bill.name;
        }
        Map<String, Details> of = section().details.get(id);
        Details d = of != null && of.containsKey(r.get("Phone")) ? of.get(r.get("Phone")) : new Details();
        double total = State.round(amount + State.cost(s, amount));
        return map("Response", "Success", "Message", "Done",
                "AmountInServiceProvider", amount, "ServiceCost", State.cost(s, amount),
                "Commission", State.returns(s, amount), "EndUserPay", total,
                "WillBeDeducted", total, "LasttCredit", State.round(a.credit - total),
                "BalancePayable", a.credit >= total, "CustomerName", name,
                "ServiceType", d.ServiceType, "ProgramName", d.ProgramName, "Description", d.Description,
                "DynamicList", d.DynamicList);
    }

    // Form or JSON {"AgentId","SecretKey","ServiceId","Phone",...}: pays the bill of Phone, or
    // sells Count cards of the value named by ?cType= or AmountInServiceProvider.
    private static Object pay(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        String id = r.get("ServiceId");
        if (a != null && !values(id).isEmpty()) return sellCards(a, r, id);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName", ""));
        State.Paid paid = State.pay(a, id, r.get("Phone"), r.num("AmountInServiceProvider"), extra);
        if (paid.fail != null) return error(message(paid.fail));
        return map("Response", "Success", "Message", "Done", "InvoiceId", String.valueOf(paid.tx.id));
    }

    // Each card is its own payment; the first one sold is the answer's own, the others its CardCollection.
    private static Object sellCards(Data.Agent a, Req r, String id) {
        Value v = value(id, r.get("cType"), r.num("AmountInServiceProvider"));
        if (v == null) return error("No card of this value");
        int count = Math.max(1, (int) r.num("Count"));
        List<Map<String, Object>> sold = new ArrayList<>();
        int ok = 0;
        for (int i = 0; i < count; i++) {
            if (v.cards.isEmpty()) {
                sold.add(map("Response", "Error", "Message", "No cards left of this value"));
                continue;
            }
            Card card = v.cards.get(0);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("ChargeCode", card.code);
            extra.put("CardSerial", card.serial);
            State.Paid paid = State.pay(a, id, card.serial, v.amount, extra);
            if (paid.fail != null) {
                sold.add(map("Response", "Error", "Message", message(paid.fail)));
                continue;
            }
            v.cards.remove(0);
            ok++;
            sold.add(map("Response", "Success", "Message", "Done", "ChargeCode", card.code,
                    "CardSerial", card.serial, "OperationNumber", String.valueOf(paid.tx.id),
                    "NumberOfCount", String.valueOf(i + 1), "InvoiceId", String.valueOf(paid.tx.id)));
        }
        Map<String, Object> first = sold.get(0);
        if (!"Success".equals(first.get("Response"))) return first;
        Map<String, Object> answer = new LinkedHashMap<>(first);
        answer.remove("NumberOfCount");
        answer.put("CardCollection", sold.subList(1, sold.size()));
        answer.put("NumberOfSuccessfulOperations", String.valueOf(ok));
        answer.put("NumberOfUnSuccessfulOperations", String.valueOf(count - ok));
        return answer;
    }
}
