// Part of the backend stand-in (see Backend): answers the mobile bills area.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static backend.Backend.error;
import static backend.Backend.map;

/**
 * Mobile bills (the Mobile_bills screen's fragments): the bill enquiry and payment that name the
 * service by ServiceId, and Etisalat's own pair, which names none (an empty Gov is the mobile bill,
 * service 71; InternetRoutes answers the others). Credit and the re-price use CoreRoutes' ACCOUNTDATA and getserviceCost.
 */
final class MobileBillsRoutes {

    // The services whose shared GetInvoce / PayInvoice requests this area answers.
    private static final Set<String> OWN = Set.of("4", "5", "6", "71", "109");

    // The callers compare this text exactly, trailing space included.
    private static final String BAD_KEY = "Invalied SecretKey ";

    static void register(Backend b) {
        b.on("/api/v2/InqueryMobServices/GetInvoce", MobileBillsRoutes::inquiry);
        b.on("/api/PaymentMobServices/PayInvoice", MobileBillsRoutes::pay);
        b.on("/api/EtisalatMob/GetInvoice", MobileBillsRoutes::etisalatInquiry);
        b.on("/api/EtisalatMob/PayInvoice", MobileBillsRoutes::etisalatPay);
    }

    // {"AgentId","SecretKey","ServiceId","Phone","CustomerPhone"}: the number's open bill and
    // what paying it costs this agent.
    private static Object inquiry(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        String sid = r.get("ServiceId");
        Data.Service s = State.service(sid);
        if (s == null || a.off.stream().anyMatch(i -> String.valueOf(i).equals(sid))) return error("Service not available");
        Data.Bill bill = State.bill(sid, r.get("Phone"));
        if (bill == null) return error("No bill for this number");
        double cost  = State.cost(s, bill.amount);
        double total = State.round(bill.amount + cost);
        return map("Response", "Success", "Message", "Done",
                "AmountInServiceProvider", bill.amount, "ServiceCost", cost,
                "Commission", State.returns(s, bill.amount), "EndUserPay", total,
                "WillBeDeducted", total, "LasttCredit", State.round(a.credit - total),
                "BalancePayable", a.credit >= total, "InvoiceIsPending", false,
                // another amount is priced by the same service's rule
                "NewServiceId", sid);
    }

    // The enquiry's fields plus "AmountInServiceProvider","ActualAmount","Commission".
    private static Object pay(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        State.Paid paid = payBill(a, r.get("ServiceId"), r.get("Phone"), r.num("AmountInServiceProvider"));
        if (paid.tx == null) return failure(paid.fail);
        return map("Response", "Success", "Message", "Done", "InvoiceId", paid.tx.id);
    }

    // {"Phone","Gov","SecretKey","AgentId"}: the bill amount, read with getInt.
    private static Object etisalatInquiry(Req r) {
        // a governorate code names an internet line: InternetRoutes answers those
        if (!r.get("Gov", "").isEmpty()) return null;
        if (State.auth(r, "AgentId", "SecretKey") == null) return error(BAD_KEY);
        Data.Bill bill = State.bill("71", r.get("Phone", ""));
        if (bill == null) return error("No bill for this number");
        return map("Response", "Success", "Message", "Done", "Amount", bill.amount);
    }

    // {"Phone","Gov","SecretKey","AgentId","Amount","AgentCommetion","AmountInServiceProvider"}.
    private static Object etisalatPay(Req r) {
        // a governorate code names an internet line: InternetRoutes answers those
        if (!r.get("Gov", "").isEmpty()) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error(BAD_KEY);
        State.Paid paid = payBill(a, "71", r.get("Phone", ""), r.num("AmountInServiceProvider"));
        if (paid.tx == null) return failure(paid.fail);
        return map("Response", "Done", "Message", "Paid, operation " + paid.tx.id);
    }


    /**
     * Pays amount towards the account's open bill: the agent may pay another amount than the bill
     * (the screens' re-price), and what is left stays open. State.pay pays a bill's whole amount,
     * so the bill is set to the amount paid for the call and the rest reopened after it.
     */
    private static State.Paid payBill(Data.Agent a, String sid, String account, double amount) {
        Data.Bill bill = State.bill(sid, account);
        if (bill == null || amount <= 0) return State.pay(a, sid, account, amount, null);
        double owed = bill.amount;
        bill.amount = amount;
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("billAmount", owed);
        State.Paid paid = State.pay(a, sid, account, amount, extra);
        if (paid.tx == null) {
            bill.amount = owed;
        } else if (owed > amount) {
            bill.amount = State.round(owed - amount);
            State.data().bills.get(sid).put(account, bill);
        }
        return paid;
    }

    private static Object failure(State.Fail fail) {
        switch (fail) {
            case TOKEN:  return error(BAD_KEY);
            case BILL:   return error("No bill for this number");
            case CREDIT: return error("No enough credit");
            default:     return error("Service not available");
        }
    }

}
