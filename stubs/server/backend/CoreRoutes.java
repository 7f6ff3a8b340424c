// Part of the backend stand-in (see Backend): answers log-in, the main menu and notifications.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Backend.map;

/**
 * Log in, the main menu's start-up calls (version, credit, privileges, support number), the app
 * update download, notifications, and the credit and cost checks that many pay screens make.
 */
final class CoreRoutes {

    static void register(Backend b) {
        b.on("/api/Agents/Login", CoreRoutes::login);
        b.on("/api/servicesapi/ACCOUNTDATA", CoreRoutes::accountData);
        b.on("/api/AndrowidVersion/Last", r -> map("Response", "Done", "Version", State.data().version));
        b.on("/api/ApplicationPrivilages/new", CoreRoutes::privileges);
        b.on("/api/GetCommunicationData/{agentId}/{token}", CoreRoutes::communicationData);
        b.on("/api/servicesapi/Firebase/Notifications/GetAll", CoreRoutes::notifications);
        b.on("/api/servicesapi/getCridet/{token}", CoreRoutes::checkCredit);
        b.on("/api/servicesapi/getserviceCost/{token}", CoreRoutes::serviceCost);
        b.on("/download/app.apk", CoreRoutes::apk);
    }

    // {"UserName","Password","FirebaseToken"}: the Firebase token is taken but nothing here pushes.
    private static Object login(Req r) {
        for (Data.Agent a : State.data().agents) {
            if (a.name.equals(r.get("UserName")) && a.password.equals(r.get("Password"))) {
                return map("Response", "Success", "Message", "Done", "AgentId", a.id,
                        "SecretKey", State.login(a), "Name", a.name, "Credit", a.credit);
            }
        }
        return map("Response", "Error", "Message", "Wrong user name or password");
    }

    private static Object accountData(Req r) {
        Data.Agent a = State.auth(r, "Id", "tooken");
        return a == null ? map("status", "tookeen not found") : map("cridet1", a.credit);
    }

    private static Object privileges(Req r) {
        Data.Agent a = State.agent(r.get("AgentId"));
        if (a == null) return map("Response", "Error", "Message", "Agent Not Found");
        if (State.auth(r, "AgentId", "SecretKey") == null) return map("Response", "Error", "Message", "Invalied SecretKey");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> group : State.data().privileges.entrySet()) {
            for (int id : group.getValue()) {
                Data.Service s = State.service(String.valueOf(id));
                list.add(map("ServiceId", id, "ServiceName", s != null ? s.name : group.getKey(), "TurnOn", !a.off.contains(id)));
            }
        }
        return map("Response", "Success", "Message", "Done", "Privilages", list);
    }

    private static Object communicationData(Req r) {
        if (State.agent(r.get("agentId")) == null) return map("Response", "Error", "Message", "Agent Not Found");
        if (State.auth(r, "agentId", "token") == null) return map("Response", "Error", "Message", "Invalied SecretKey");
        return map("Response", "Success", "CommunicationData", List.of(map("CustomerServiceNumber", State.data().supportNumber)));
    }

    private static Object notifications(Req r) {
        Data.Agent a = State.auth(r, "Id", "tooken");
        if (a == null) return map("status", "tookeen not found");
        List<Object> list = new ArrayList<>();
        for (Data.Notice n : State.data().notifications) {
            if (n.agent == 0 || n.agent == a.id) list.add(map("Id", n.id, "Address", n.title, "Description", n.text));
        }
        return map("status", "Success", "Notifications", list);
    }

    // Token in the path, form fields UserId and Amount; the caller compares the bare JSON string.
    private static Object checkCredit(Req r) {
        Data.Agent a = State.auth(r, "UserId", "token");
        if (a == null) return "tookeen not found";
        return a.credit >= r.num("Amount") ? "Done" : "No enough credit";
    }

    // Token in the path, {"usid","ServiceID","Amount"}: what paying Amount to the service would cost.
    private static Object serviceCost(Req r) {
        if (State.auth(r, "usid", "token") == null) return map("status", "tookeen not found");
        Data.Service s = State.service(r.get("ServiceID"));
        if (s == null) return map("status", "Service not found");
        double amount = r.num("Amount");
        // No customer is named by this call; screens that show CustomerName here get it blank.
        return map("Cost", State.cost(s, amount), "returns", State.returns(s, amount), "CustomerName", "");
    }

    // The update download: a tiny placeholder archive made here, not a real app.
    private static Object apk(Req r) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("placeholder app update, version " + State.data().version).getBytes(StandardCharsets.UTF_8));
        }
        return new Backend.Raw("application/vnd.android.package-archive", bytes.toByteArray());
    }
}
