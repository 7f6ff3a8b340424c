// Part of the backend stand-in (see Backend): the live state and shared rules of every area.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's live state and the rules every area shares: who a token belongs to, what a
 * service costs, paying (credit checked and deducted, transaction recorded) and credit transfers.
 * Requests are served one at a time (Backend locks on this class), so nothing here races.
 */
public final class State {

    /** A recorded transaction: a payment, or a credit transfer (serviceId "transfer"). */
    public static final class Tx {
        public int                  id, agentId;
        public String               serviceId, serviceName, provider, account, date;
        public double               amount, commission, returns, total;
        public Map<String, Object>  extra = new LinkedHashMap<>();
    }

    public enum Fail { TOKEN, SERVICE, BILL, CREDIT, AGENT }

    /** The outcome of pay() and transfer(): tx on success, else fail. */
    public static final class Paid {
        public final Tx     tx;
        public final Fail   fail;
        Paid(Tx tx, Fail fail) { this.tx = tx; this.fail = fail; }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static Data     data;
    private static List<Tx> txs;
    private static int      nextId;

    static synchronized void reset() {
        data   = Data.load();
        txs    = new ArrayList<>();
        nextId = 1;
    }

    public static Data data() {
        return data;
    }

    public static Data.Agent agent(String id) {
        for (Data.Agent a : data.agents) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    /** The agent the request names by idKey whose token (under tokenKey) is current; else null. idKey may be null. */
    public static Data.Agent auth(Req r, String idKey, String tokenKey) {
        String token = r.get(tokenKey);
        for (Data.Agent a : data.agents) {
            if (a.token != null && a.token.equals(token)) {
                return idKey == null || String.valueOf(a.id).equals(r.get(idKey)) ? a : null;
            }
        }
        return null;
    }

    /** A new token for each log in; the old one stops working. */
    public static String login(Data.Agent a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    public static Data.Service service(String id) {
        for (Data.Service s : data.services) if (s.id.equals(id)) return s;
        return null;
    }

    /** What the service adds on top of the amount. */
    public static double cost(Data.Service s, double amount) {
        return round(s.fee + amount * s.percent / 100);
    }

    /** The agent's share of the amount. */
    public static double returns(Data.Service s, double amount) {
        return round(amount * s.returns / 100);
    }

    /** The open bill of this phone/account for the service, or null. */
    public static Data.Bill bill(String serviceId, String account) {
        Map<String, Data.Bill> of = data.bills.get(serviceId);
        return of == null ? null : of.get(account);
    }

    /**
     * Pays amount to the service for the phone/account as agent a (null: the token was refused).
     * A service with bills in data.json pays the account's open bill (its amount, not the one
     * given) and closes it. The agent's credit must cover amount plus cost; the deducted total is
     * recorded with a new id.
     */
    public static Paid pay(Data.Agent a, String serviceId, String account, double amount, Map<String, Object> extra) {
        if (a == null) return new Paid(null, Fail.TOKEN);
        Data.Service s = service(serviceId);
        // a service turned off for this agent is as good as unknown to it
        if (s == null || a.off.stream().anyMatch(i -> String.valueOf(i).equals(serviceId))) return new Paid(null, Fail.SERVICE);
        if (data.bills.containsKey(serviceId)) {
            Data.Bill b = bill(serviceId, account);
            if (b == null) return new Paid(null, Fail.BILL);
            amount = b.amount;
        }
        double commission = cost(s, amount);
        double total      = round(amount + commission);
        if (amount <= 0 || a.credit < total) return new Paid(null, Fail.CREDIT);
        if (data.bills.containsKey(serviceId)) data.bills.get(serviceId).remove(account);
        a.credit = round(a.credit - total);
        Tx t = record(a, s.id, s.name, s.provider, account, amount, commission, total, extra);
        t.returns = returns(s, amount);
        return new Paid(t, null);
    }

    /** Moves credit from agent a (null: token refused) to one of its resellers (parent == a.id). */
    public static Paid transfer(Data.Agent a, String toId, double amount, String notes) {
        if (a == null) return new Paid(null, Fail.TOKEN);
        Data.Agent to = agent(toId);
        if (to == null || to.parent != a.id) return new Paid(null, Fail.AGENT);
        if (amount <= 0 || a.credit < amount) return new Paid(null, Fail.CREDIT);
        a.credit  = round(a.credit - amount);
        to.credit = round(to.credit + amount);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("notes", notes);
        return new Paid(record(a, "transfer", "Credit transfer", to.name, String.valueOf(to.id), amount, 0, amount, extra), null);
    }

    /** Agent's transactions, oldest first; agentId 0 for all. */
    public static List<Tx> transactions(int agentId) {
        List<Tx> out = new ArrayList<>();
        for (Tx t : txs) if (agentId == 0 || t.agentId == agentId) out.add(t);
        return out;
    }

    public static Tx transaction(int id) {
        for (Tx t : txs) if (t.id == id) return t;
        return null;
    }

    private static Tx record(Data.Agent a, String serviceId, String name, String provider, String account,
                             double amount, double commission, double total, Map<String, Object> extra) {
        Tx t = new Tx();
        t.id          = nextId++;
        t.agentId     = a.id;
        t.serviceId   = serviceId;
        t.serviceName = name;
        t.provider    = provider;
        t.account     = account;
        t.amount      = amount;
        t.commission  = commission;
        t.total       = total;
        t.date        = LocalDateTime.now().format(DATE);
        if (extra != null) t.extra.putAll(extra);
        txs.add(t);
        return t;
    }

    public static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
