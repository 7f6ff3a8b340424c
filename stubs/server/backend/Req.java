// Part of the backend stand-in (see Backend): one request with its parameters, for every area.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request, with its parameters gathered in one map whatever way the app sent them: query
 * string, JSON object body, form body (Volley getParams, Retrofit @FormUrlEncoded), multipart
 * parts (Retrofit @Multipart) and the route's {path} segments. Keys keep the app's spelling.
 */
public final class Req {

    public static final class Part {
        public final String filename;
        public final byte[] bytes;
        Part(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    public final String             method, path;
    public final byte[]             body;
    /** The parsed body when it is JSON (object or array), else null. */
    public final JsonElement        json;
    /** Multipart parts by name, as bytes with their filename (null when the part had none). */
    public final Map<String, Part>  files  = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    Req(HttpExchange ex, String path, String query, Map<String, String> pathParams) throws Exception {
        this.method = ex.getRequestMethod();
        this.path   = path;
        this.body   = ex.getRequestBody().readAllBytes();
        form(query);

        String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String type    = rawType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement parsed = null;
        if (type.startsWith("multipart/")) {
            multipart(rawType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            try {
                parsed = JsonParser.parseString(text);
            } catch (RuntimeException notJson) {
                // left as raw body
            }
            if (parsed != null && parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            form(text);
        }
        json = parsed;
        pathParams(pathParams);
    }

    /** The parameter as sent, or null. */
    public String get(String key) {
        return params.get(key);
    }

    public String get(String key, String fallback) {
        String v = params.get(key);
        return v == null ? fallback : v;
    }

    /** The parameter as a number; 0 when missing or not a number. */
    public double num(String key) {
        try {
            return Double.parseDouble(params.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void form(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // Parts are read as ISO-8859-1 text so every byte survives the split and comes back unchanged.
    private void multipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern disposition = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"(?:[^\r\n]*?filename=\"([^\"]*)\")?");
        for (String part : all.split("(\r\n)?--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher m = disposition.matcher(part.substring(0, head));
            if (!m.find()) continue;
            String content = part.substring(head + 4);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            files.put(m.group(1), new Part(m.group(2), bytes));
            if (m.group(2) == null) params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // A route's {path} segments; the next route tried for the same request brings its own.
    void pathParams(Map<String, String> pathParams) {
        params.putAll(pathParams);
    }
}
