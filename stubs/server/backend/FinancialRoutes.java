// Part of the backend stand-in (see Backend): answers the financial services.
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.map;

/**
 * Financial services: the bill enquiry and invoice payment that the financial screens share
 * (GetInvoce, PayInvoice), the wallet and machine payments (FinancialTransactions), the Orange
 * Money wallet activation and the bank installment payment.
 */
final class FinancialRoutes {

    // The services whose shared GetInvoce / PayInvoice requests this area answers.
    private static final Set<String> OWN = Set.of("27", "73", "74", "75", "77", "79", "164", "204", "236", "340", "555", "638", "642", "845");


    /** data.json's "financial" section. */
    static final class Section {
        double orangeMoneyActivation;   // what activating a wallet costs the agent (service 77)
    }

    static void register(Backend b) {
        b.on("/api/{version}/InqueryMobServices/GetInvoce", FinancialRoutes::enquiry);
        b.on("/api/PaymentMobServices/PayInvoice", FinancialRoutes::payInvoice);
        // Add's caller turns NotEnoughtCreditMsg into its own text; MachineManager's shows the message as sent.
        b.on("/api/FinancialTransactions/Add", r -> wallet(r, "Mobile", "ActualAmount", "NotEnoughtCreditMsg"));
        b.on("/api/FinancialTransactions/MachineManager", r -> wallet(r, "MachineNumber", "Amount", "Not enough credit"));
        b.on("/api/OrangeMoneyPoket/Add", FinancialRoutes::activateOrangeMoney);
        b.on("/api/BankEgypt/Add", FinancialRoutes::bankEgypt);
    }

    // The customer's number: Phone, else CustomerPhone, else the cType of the query (OneCard's account).
    private static String account(Req r) {
        for (String key : new String[]{"Phone", "CustomerPhone", "cType"}) {
            String v = r.get(key);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    // A service with bills quotes the number's open bill; any other quotes the amount in shhipping_val.
    private static Object enquiry(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return map("Response", "Error", "Message", "Invalied SecretKey ");
        Data.Service s = State.service(r.get("ServiceId"));
        if (s == null || a.off.stream().anyMatch(i -> String.valueOf(i).equals(s.id))) return map("Response", "Error", "Message", "Service not available");
        String number = account(r);
        double amount = r.num("shhipping_val");
        String name = "";
        List<Object> details = new ArrayList<>();
        if (State.data().bills.containsKey(s.id)) {
            Data.Bill bill = State.bill(s.id, number);
            if (bill == null) return map("Response", "Error", "Message", "No bill for this number");
            amount = bill.amount;
            name = bill.name;
            details.add(map("Name", "Customer", "value", bill.name));
            details.add(map("Name", "Due date", "value", bill.due));
        }
        if (amount <= 0) return map("Response", "Error", "Message", "Enter the amount");
        double cost = State.cost(s, amount);
        double total = State.round(amount + cost);
        return map("Response", "Success", "Message", "Done",
                "AmountInServiceProvider", String.valueOf(amount), "ServiceCost", String.valueOf(cost),
                "Commission", String.valueOf(State.returns(s, amount)), "EndUserPay", String.valueOf(total),
                "CustomerName", name, "BalancePayable", a.credit >= total, "DynamicList", details);
    }

    // Pays the enquired bill (or AmountInServiceProvider for a service without bills).
    private static Object payInvoice(Req r) {
        if (!OWN.contains(r.get("ServiceId", ""))) return null;
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName", ""));
        if (r.get("Input_Param") != null) extra.put("params", r.get("Input_Param"));   // housing bank and the like
        State.Paid paid = State.pay(a, r.get("ServiceId", ""), account(r), r.num("AmountInServiceProvider"), extra);
        if (paid.tx == null) return error(paid.fail, "Invalied SecretKey ", "Not enough credit");
        return map("Response", "Success", "Message", "Done", "InvoiceId", String.valueOf(paid.tx.id));
    }

    /**
     * FinancialTransactions/Add (wallets: the typed amount is ActualAmount, the number Mobile) and
     * MachineManager (the typed amount is Amount, the number MachineNumber).
     */
    private static Object wallet(Req r, String numberKey, String amountKey, String noCredit) {
        Data.Agent a = agent(r);
        if (a == null) return map("Response", "Error", "Message", State.agent(r.get("AgentId")) == null ? "Agent Not Found" : "Invalied SecretKey");
        Map<String, Object> extra = new LinkedHashMap<>();
        if (r.get("MachineTybe") != null) extra.put("machineType", r.get("MachineTybe"));
        if (r.get("Note") != null) extra.put("note", r.get("Note"));
        State.Paid paid = State.pay(a, r.get("ServiceId", ""), r.get(numberKey, ""), r.num(amountKey), extra);
        if (paid.tx == null) return error(paid.fail, "Invalied SecretKey", noCredit);
        return map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(paid.tx.id));
    }

    // Phone, name, national number and two images (Base64 JPEG); the activation costs the section's price.
    private static Object activateOrangeMoney(Req r) {
        Data.Agent a = agent(r);
        if (a == null) return map("Response", "Error", "Message", "Invalied SecretKey");
        for (String key : new String[]{"FirstAttachment", "SecondAttachment"}) {
            if (!isJpeg(r.get(key))) return map("Response", "Error", "Message", "Attach both ID images");
        }
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName"));
        extra.put("nationalNumber", r.get("NationalNumber"));
        Section section = State.data().section("financial", new TypeToken<Section>() { }.getType());
        State.Paid paid = State.pay(a, "77", r.get("Mobile", ""), section.orangeMoneyActivation, extra);
        if (paid.tx == null) return error(paid.fail, "Invalied SecretKey", "Not enough credit");
        return map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(paid.tx.id));
    }

    // Bank installment (service 79): the typed amount is Amount.
    private static Object bankEgypt(Req r) {
        Data.Agent a = agent(r);
        if (a == null) return map("Response", "Error", "Message", "Invalied SecretKey");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("CustomerName", r.get("CustomerName"));
        extra.put("nationalNumber", r.get("NationalNumber"));
        State.Paid paid = State.pay(a, "79", r.get("Phone", ""), r.num("Amount"), extra);
        if (paid.tx == null) return error(paid.fail, "Invalied SecretKey", "Not enough credit");
        return map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(paid.tx.id));
    }

    private static Data.Agent agent(Req r) {
        return State.auth(r, "AgentId", "SecretKey");
    }

    private static boolean isJpeg(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Object error(State.Fail fail, String badToken, String noCredit) {
        switch (fail) {
            case TOKEN:  return map("Response", "Error", "Message", badToken);
            case BILL:   return map("Response", "Error", "Message", "No bill for this number");
            case CREDIT: return map("Response", "Error", "Message", noCredit);
            default:     return map("Response", "Error", "Message", "Service not available");
        }
    }
}
