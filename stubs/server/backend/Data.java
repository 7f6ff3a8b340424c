// Part of the backend stand-in (see Backend): its seed data, for every area.
package backend;

import com.google.gson.JsonObject;

import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed data of stubs/server/data.json (read from the project root, Maven's working dir).
 * Agents' credit and tokens and the open bills change as the app pays; State.reset() reloads it.
 * An area with data of its own adds a top-level section to data.json and reads it with section().
 */
public final class Data {

    public static final class Agent {
        public int          id, parent;          // parent: the agent whose reseller this one is, 0 for none
        public String       name, password, token, phone;
        public double       credit;
        public List<Integer> off = new ArrayList<>();   // service ids this agent may not use
    }

    /** Cost = fee + percent of the amount, paid on top of it; returns = the agent's share, percent of the amount. */
    public static final class Service {
        public String       id, name, provider;
        public double       fee, percent, returns;
    }

    public static final class Bill {
        public double       amount;
        public String       name, due;
    }

    public static final class Notice {
        public int          id, agent;            // agent 0: sent to everyone
        public String       title, text;
    }

    public String                               version, supportNumber;
    public List<Agent>                          agents;
    public List<Service>                        services;
    public Map<String, List<Integer>>           privileges;   // Home's category -> its service ids
    public Map<String, Map<String, Bill>>       bills;        // service id -> phone/account -> open bill
    public List<Notice>                         notifications;
    private transient JsonObject                raw;
    private transient Map<String, Object>       sections = new LinkedHashMap<>();

    static Data load() {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            JsonObject raw = Backend.GSON.fromJson(in, JsonObject.class);
            Data data = Backend.GSON.fromJson(raw, Data.class);
            data.raw = raw;
            if (data.bills == null) data.bills = new LinkedHashMap<>();
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("can't read stubs/server/data.json", e);
        }
    }

    /**
     * A section of data.json as the caller's own type, e.g. new TypeToken<List<Card>>(){}.getType().
     * The same object comes back until the next reset, so changes to it last until then.
     */
    @SuppressWarnings("unchecked")
    public <T> T section(String key, Type type) {
        return (T) sections.computeIfAbsent(key, k -> Backend.GSON.fromJson(raw.get(k), type));
    }
}
