package com.privinex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the vendor's offer and survey server, which can't be had here. It answers the
 * calls of AdscendAPI on this machine, keeps its state in memory and takes its offers, surveys and
 * colours from seed.json beside it. Tests start it in-process; `main` starts it alone.
 */
public class StubServer {
    private static final Pattern USER = Pattern.compile("/publishers/[^/]+/adwalls/[^/]+/users/([^/]+)/(transactions|support|completed|resend-email)");
    private static final Pattern ADWALL = Pattern.compile("/publishers/[^/]+/adwalls/[^/]+");
    private static final Pattern PROFILE = Pattern.compile("/publishers/[^/]+/profiles/[^/]+/users/([^/]+)(/surveys)?");
    private static final Pattern CLICK = Pattern.compile("/click/([^/]+)/([^/]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] REQUIRED = {"first_name", "last_name", "email", "gender", "dob",
            "country", "address1", "city", "state", "zip", "marital_status", "education", "income",
            "residence", "employment", "occupation", "hispanic", "children", "ethnicity"};

    private final HttpServer server;
    private final JsonObject seed;
    /** Survey profiles by sub id. */
    public final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    /** Support tickets in the order they came. */
    public final List<JsonObject> tickets = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, List<Map<String, String>>> completions = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address AdscendAPI.baseUrl takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject body = post ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject() : null;
        Matcher m;
        if (path.equals("/categories")) {
            send(exchange, 200, seed.get("categories"));
        } else if ((m = USER.matcher(path)).matches()) {
            user(exchange, URLDecoder.decode(m.group(1), "UTF-8"), m.group(2), body);
        } else if (ADWALL.matcher(path).matches()) {
            JsonObject profile = new JsonObject();
            profile.add("customization", seed.get("customization"));
            profile.add("surveyProfileReward", seed.get("profileReward"));
            send(exchange, 200, profile);
        } else if ((m = PROFILE.matcher(path)).matches()) {
            String subId = URLDecoder.decode(m.group(1), "UTF-8");
            if (m.group(2) != null) {
                surveys(exchange, subId);
            } else {
                createProfile(exchange, subId, body);
            }
        } else if ((m = CLICK.matcher(path)).matches()) {
            click(exchange, URLDecoder.decode(m.group(1), "UTF-8"), m.group(2));
        } else {
            send(exchange, 404, error("no such call: " + path));
        }
    }

    private void user(HttpExchange exchange, String subId, String call, JsonObject body) throws IOException {
        switch (call) {
            case "transactions":
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                JsonArray transactions = new JsonArray();
                for (JsonElement seeded : seed.getAsJsonArray("transactions")) {
                    JsonObject transaction = seeded.getAsJsonObject().deepCopy();
                    int hours = transaction.remove("hoursAgo").getAsInt();
                    transaction.addProperty("hours", hours);
                    transaction.addProperty("timestamp", format.format(new Date(System.currentTimeMillis() - hours * 3600000L)));
                    transactions.add(transaction);
                }
                send(exchange, 200, transactions);
                break;
            case "support":
                if (blank(body, "name") || blank(body, "email") || blank(body, "subject")) {
                    send(exchange, 400, error("name, email and subject are required"));
                } else {
                    tickets.add(body);
                    System.out.println("support ticket from " + subId + ": " + body);
                    JsonObject created = new JsonObject();
                    created.addProperty("id", tickets.size());
                    send(exchange, 201, created);
                }
                break;
            case "completed":
                List<Map<String, String>> done = completions.remove(subId);
                send(exchange, 200, new Gson().toJsonTree(done == null ? new ArrayList<>() : done));
                break;
            default: // resend-email
                if (profiles.containsKey(subId)) {
                    System.out.println("verification mail sent again to " + profiles.get(subId).get("email").getAsString());
                    send(exchange, 200, error("sent"));
                } else {
                    send(exchange, 404, error("no profile for this user"));
                }
        }
    }

    private void createProfile(HttpExchange exchange, String subId, JsonObject profile) throws IOException {
        if (!blank(profile, "email") && !EMAIL.matcher(profile.get("email").getAsString()).matches()) {
            send(exchange, 400, error("invalid_email"));
            return;
        }
        for (String key : REQUIRED) {
            if (blank(profile, key)) {
                send(exchange, 422, error("Missing required answer: " + key));
                return;
            }
        }
        profiles.put(subId, profile);
        System.out.println("verification mail sent to " + profile.get("email").getAsString());
        send(exchange, 201, profile);
    }

    private void surveys(HttpExchange exchange, String subId) throws IOException {
        if (!profiles.containsKey(subId)) {
            send(exchange, 404, error("no profile for this user"));
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonArray surveys = new JsonArray();
        for (JsonElement seeded : seed.getAsJsonArray("surveys")) {
            JsonObject survey = seeded.getAsJsonObject().deepCopy();
            survey.addProperty("clickURL", "http://" + host + "/click/" + subId + "/" + survey.get("id").getAsString());
            surveys.add(survey);
        }
        send(exchange, 200, surveys);
    }

    private void click(HttpExchange exchange, String subId, String surveyId) throws IOException {
        for (JsonElement seeded : seed.getAsJsonArray("surveys")) {
            JsonObject survey = seeded.getAsJsonObject();
            if (survey.get("id").getAsString().equals(surveyId)) {
                Map<String, String> completion = new LinkedHashMap<>();
                completion.put(survey.get("name").getAsString(), survey.get("currencyCount").getAsString());
                completions.computeIfAbsent(subId, k -> Collections.synchronizedList(new ArrayList<>())).add(completion);
                send(exchange, 200, error("Survey complete"));
                return;
            }
        }
        send(exchange, 404, error("no such survey"));
    }

    private static boolean blank(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull()
                || object.get(key).getAsString().trim().isEmpty();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 8080));
        System.out.println("stand-in server at " + stub.url());
    }
}
