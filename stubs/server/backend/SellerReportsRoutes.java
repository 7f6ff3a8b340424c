// Part of the backend stand-in (see Backend): answers seller services, reports and tickets.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.error;
import static backend.Backend.map;

/**
 * Seller services (new centers, the resellers' credit, credit transfers, deposit receipts), the
 * reports (daily totals, the transactions list and its reprints) and support tickets. Reports are
 * computed from State's recorded transactions, so they show what every other screen paid.
 * The section "sellerReports" of data.json holds the agents' national ids, and keeps the tickets
 * and deposits sent until the next reset.
 */
public final class SellerReportsRoutes {

    public static final class Section {
        public Map<String, String> nationalIds = new LinkedHashMap<>();   // agent id -> national id
        public List<Ticket>        tickets     = new ArrayList<>();
        public List<Deposit>       deposits    = new ArrayList<>();
    }

    public static final class Ticket {
        public int      id, agent;
        public String   title, details, date;
    }

    /** A deposit receipt; its photo is served at /DepositsPhoto/Deposits/{name}. */
    public static final class Deposit {
        public int      id, agent;
        public String   name, date;
        public byte[]   photo;
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M-d-yyyy");
    private static final DateTimeFormatter TX  = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Backend b) {
        b.on("/api/Agents/Create", SellerReportsRoutes::create);
        b.on("/api/Agents/GetMyAgentsCredit", SellerReportsRoutes::agentsCredit);
        b.on("/api/Agents/Get", SellerReportsRoutes::agent);
        b.on("/api/servicesapi/transformationCredit", SellerReportsRoutes::transfer);
        b.on("/api/Deposits/Add", SellerReportsRoutes::deposit);
        b.on("/DepositsPhoto/Deposits/{name}", SellerReportsRoutes::photo);
        b.on("/api/Agents/GetDailyTransaction", SellerReportsRoutes::daily);
        b.on("/api/Agents/GetAgentNewReports", SellerReportsRoutes::reports);
        b.on("/api/MobReports/Reprinting", SellerReportsRoutes::reprint);
        b.on("/api/servicesapi/addTicket", SellerReportsRoutes::ticket);
    }

    public static Section section() {
        return State.data().section("sellerReports", Section.class);
    }


    // A logged-in center (CenterId + SecretKey) registers one of its resellers; without an
    // account (IsUserHaveAscretKey false) the new agent has no parent. It starts with no credit.
    private static Object create(Req r) {
        Data.Agent center = null;
        if (r.get("CenterId") != null || !"false".equals(r.get("IsUserHaveAscretKey"))) {
            center = State.auth(r, "CenterId", "SecretKey");
            if (center == null) return error("Invalied SecretKey");
        }
        String name = r.get("UserName", "").trim(), phone = r.get("Mobile", ""), national = r.get("NationalIdNumber", "");
        if (name.isEmpty() || r.get("Password", "").isEmpty() || phone.length() != 11 || national.length() != 14) {
            return error("Invalid agent data");
        }
        for (Data.Agent a : State.data().agents) {
            if (a.name.equalsIgnoreCase(name)) return error("Duplicate User Name");
            if (phone.equals(a.phone)) return error("Duplicate Phone Number");
            if (national.equals(section().nationalIds.get(String.valueOf(a.id)))) return error("Duplicate NationalId Number");
        }
        Data.Agent a = new Data.Agent();
        for (Data.Agent other : State.data().agents) a.id = Math.max(a.id, other.id);
        a.id++;
        a.parent   = center == null ? 0 : center.id;
        a.name     = name;
        a.password = r.get("Password");
        a.phone    = phone;
        State.data().agents.add(a);
        section().nationalIds.put(String.valueOf(a.id), national);
        return map("Response", "Success", "Message", "Done", "AgentId", a.id);
    }

    private static List<Data.Agent> resellers(Data.Agent of) {
        List<Data.Agent> out = new ArrayList<>();
        for (Data.Agent a : State.data().agents) if (a.parent == of.id) out.add(a);
        return out;
    }

    private static Object agentsCredit(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        List<Object> list = new ArrayList<>();
        for (Data.Agent s : resellers(a)) list.add(map("CenterName", s.name, "CenterNumber", s.id, "creadit", s.credit));
        return map("Response", "Done", "Message", "Done", "MyAgentsCredit", list);
    }

    // Only the caller's own resellers can be looked up: they are the ones it may transfer to.
    private static Object agent(Req r) {
        Data.Agent a = State.auth(r, "userid", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        Data.Agent s = State.agent(r.get("CenterId", "").trim());
        if (s == null || s.parent != a.id) return error("Agent Not Found");
        return map("Response", "Success", "Message", "Done", "AgentData", map("Id", s.id, "FullName", s.name));
    }

    private static Object transfer(Req r) {
        State.Paid p = State.transfer(State.auth(r, "Id", "tooken"), r.get("resselerid"), r.num("amount"), r.get("notes"));
        if (p.fail == State.Fail.TOKEN) return map("status", "tookeen not found");
        if (p.fail == State.Fail.AGENT) return map("status", "Agent not found");
        if (p.fail != null) return map("status", "No enough credit");
        return map("status", "Done Transformation");
    }

    // The photo comes as Base64 text with line breaks (Android's Base64.DEFAULT).
    private static Object deposit(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(r.get("Photo", ""));
        } catch (IllegalArgumentException e) {
            photo = new byte[0];
        }
        if (photo.length == 0) return error("Photo is required");
        Deposit d = new Deposit();
        d.id    = section().deposits.size() + 1;
        d.agent = a.id;
        d.name  = "deposit-" + d.id + ".jpg";
        d.date  = LocalDateTime.now().format(TX);
        d.photo = photo;
        section().deposits.add(d);
        return map("Response", "Success", "Message", "Done");
    }

    private static Object photo(Req r) {
        for (Deposit d : section().deposits) if (d.name.equals(r.get("name"))) return new Backend.Raw("image/jpeg", d.photo);
        return error("Not found");
    }

    private static boolean mine(State.Tx t, Data.Agent a) {
        return t.agentId == a.id || isTransfer(t) && t.account.equals(String.valueOf(a.id));
    }

    private static boolean isTransfer(State.Tx t) {
        return "transfer".equals(t.serviceId);
    }

    // What the transaction did to the agent's credit.
    private static double change(State.Tx t, Data.Agent a) {
        if (t.agentId == a.id) return -t.total;
        return isTransfer(t) && t.account.equals(String.valueOf(a.id)) ? t.amount : 0;
    }

    /** The agent's transactions dated From..To ("M-d-yyyy", both days included); null for a bad range. */
    private static List<State.Tx> between(Req r, Data.Agent a) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.get("From", ""), DAY);
            to   = LocalDate.parse(r.get("To", ""), DAY);
        } catch (RuntimeException e) {
            return null;
        }
        if (from.isAfter(to)) return null;
        List<State.Tx> out = new ArrayList<>();
        for (State.Tx t : State.transactions(0)) {
            LocalDate day = LocalDateTime.parse(t.date, TX).toLocalDate();
            if (mine(t, a) && !day.isBefore(from) && !day.isAfter(to)) out.add(t);
        }
        return out;
    }

    /**
     * Consumer: credit the payments took (amount and cost); TheRedux: the services' costs in it;
     * ProfitReturn: the agent's returns on them; TransferFrom: credit sent to resellers;
     * TransferTo: credit received; AddedBalance: the net change of the credit over the period.
     */
    private static Object daily(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        List<State.Tx> txs = between(r, a);
        if (txs == null) return error("Invalid period");
        double consumer = 0, costs = 0, returns = 0, sent = 0, received = 0;
        for (State.Tx t : txs) {
            if (!isTransfer(t)) {
                consumer += t.total;
                costs    += t.commission;
                returns  += t.returns;
            } else if (t.agentId == a.id) {
                sent += t.amount;
            } else {
                received += t.amount;
            }
        }
        return map("Response", "Done", "Message", "Done", "Report", map(
                "Consumer", State.round(consumer), "TheRedux", State.round(costs),
                "AddedBalance", State.round(received - sent - consumer), "TransferFrom", State.round(sent),
                "TransferTo", State.round(received), "ProfitReturn", State.round(returns)));
    }

    // The credit right after t: today's credit less what every later transaction changed.
    private static double after(State.Tx t, Data.Agent a) {
        double credit = a.credit;
        for (State.Tx later : State.transactions(0)) if (later.id > t.id) credit -= change(later, a);
        return State.round(credit);
    }

    // Reprint and share are offered for the types the list knows: cards, Etisalat, other payments.
    private static String type(State.Tx t) {
        if (isTransfer(t)) return "ResellerCredit";
        if (t.extra.get("ChargeCode") != null) return "Card";
        return "Etisalat".equals(t.provider) ? "EtisalatPaymentRecord" : "MomkenPaymentRecord";
    }

    private static String notes(State.Tx t, Data.Agent a) {
        if (t.extra.get("Notes") != null) return String.valueOf(t.extra.get("Notes"));
        if (!isTransfer(t)) return t.serviceName + " " + t.account;
        Object why = t.extra.get("notes");
        String note = why == null || ".".equals(why) ? "" : " " + why;
        return t.agentId == a.id ? "Credit transfer to " + t.provider + note
                : "Credit transfer from " + State.agent(String.valueOf(t.agentId)).name + note;
    }

    private static Object reports(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        List<State.Tx> txs = between(r, a);
        if (txs == null) return error("Invalid period");
        List<Object> list = new ArrayList<>();
        for (State.Tx t : txs) {
            double after = after(t, a);
            list.add(map("Amount", t.amount, "commission", t.agentId == a.id ? t.commission : 0.0,
                    "NetAfter", after, "NetBefore", State.round(after - change(t, a)), "Time", t.date,
                    "Notes", notes(t, a), "Type", type(t), "ResellerCreditId", t.id, "InvoiceId", t.id));
        }
        return map("Response", "Done", "Message", "Done", "Report", list);
    }

    // Unknown ids get the server's "Object Is Nullable".
    private static Object reprint(Req r) {
        Data.Agent a = State.auth(r, "AgentId", "SecretKey");
        if (a == null) return error("Invalied SecretKey");
        State.Tx t = State.transaction((int) r.num("ResellerCreditId"));
        if (t == null || !mine(t, a)) return error("Object Is Nullable");
        return map("Response", "Success", "Message", "Done", "Report", map(
                "Amount", t.amount, "NetAfter", after(t, a), "CustomerName", t.extra.get("CustomerName"),
                "CardSerial", t.extra.get("CardSerial"), "CardOperationNumber", t.extra.get("CardOperationNumber"),
                "ChargeCode", t.extra.get("ChargeCode"), "ServiceName", t.serviceName, "ServiceId", t.serviceId,
                "CustometPhone", t.account, "Time", t.date, "InvoiceId", t.id, "Notes", notes(t, a)));
    }

    private static Object ticket(Req r) {
        Data.Agent a = State.auth(r, "usid", "tooken");
        if (a == null) return map("status", "tookeen not found");
        if (r.get("Title", "").isEmpty() || r.get("Des", "").isEmpty()) return map("status", "Title and details are required");
        Ticket t = new Ticket();
        t.id      = section().tickets.size() + 1;
        t.agent   = a.id;
        t.title   = r.get("Title");
        t.details = r.get("Des");
        t.date    = LocalDateTime.now().format(TX);
        section().tickets.add(t);
        return map("status", "saved", "TicketId", t.id);
    }
}
