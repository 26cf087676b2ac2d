// Stand-in for the app's servers (JSON-RPC API, proposal list, chart data, widget rates), which
// cannot be had here. It listens on 127.0.0.1:80 (stubs/hosts points the app's host names here) and
// computes every answer from stubs/data.json and from what it was sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers every path through one handler; handle and getProposals both lock this instance, and any
 * added proposal lands in the same array that list, charts and widget read.
 */
public class ServerStandIn implements HttpHandler {

    private final HttpServer server;
    /**
     * The whole parsed stubs/data.json; the directories method answers from its top-level
     * sections.
     */
    private final JSONObject data;
    /**
     * The same array object that data holds under "proposals", so proposals added here also show
     * in a directories answer that asks for that section.
     */
    private final JSONArray proposals;

    private ServerStandIn() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        proposals = data.getJSONArray("proposals");
        // Ages are kept relative to start-up: minutesAgo 90 gives a time of now minus 5400
        // seconds, so seeded proposals fall in the hours just before the charts are asked for.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < proposals.length(); i++) {
            JSONObject p = proposals.getJSONObject(i);
            p.put("time", now - p.getLong("minutesAgo") * 60);
        }
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a stand-in with the starting data of stubs/data.json. */
    public static ServerStandIn start() throws Exception {
        return new ServerStandIn();
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Hands out the live array rather than a copy, so it reflects proposals added later by
     * addNewProposal.
     */
    public synchronized JSONArray getProposals() {
        return proposals;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            // The last path segment in upper case, e.g. /androidcharts/usd gives USD; it is
            // computed for every path but only the charts and widget branches use it.
            String currency = path.substring(path.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT);
            Object answer;
            // The endsWith tests come before the contains tests, so /androidcharts/rpc would be
            // answered as an RPC call.
            if (path.endsWith("/rpc")) {
                answer = rpc(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.endsWith("/list")) {
                answer = list();
            } else if (path.contains("/androidcharts/")) {
                // The widget branch below has no such currency check; an unknown currency there
                // just gets an empty data object.
                answer = data.getJSONObject("currencies").has(currency) ? charts(currency) : error("Unknown currency " + currency);
            } else if (path.contains("/androidwidget/")) {
                answer = widget(currency);
            } else {
                answer = error("Unknown address " + path);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // Errors go out with status 200 as well; only the body tells them apart.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            // Any exception, such as a body that is not JSON or a required field that is missing,
            // closes the connection without sending a response.
            exchange.close();
        }
    }

    private static JSONObject error(String message) throws Exception {
        // The shape {"error":{"message":...}} used for the non-RPC paths.
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }

    private JSONObject rpc(JSONObject request) throws Exception {
        // With no params object this is null, and a directories or addNewProposal call then
        // throws, which handle turns into a closed connection.
        JSONObject params = request.optJSONObject("params");
        JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
        String method = request.optString("method");
        if (method.equals("directories")) {
            JSONObject result = new JSONObject();
            // Only requested names that exist in data are returned; for list ["locations","other"]
            // the result holds just locations.
            JSONArray sections = params.getJSONArray("list");
            for (int i = 0; i < sections.length(); i++) {
                if (data.has(sections.getString(i))) {
                    result.put(sections.getString(i), data.get(sections.getString(i)));
                }
            }
            return answer.put("result", result);
        }
        if (method.equals("addNewProposal")) {
            // check runs before add, which relies on it: add reads the region of the location
            // without testing for null.
            String refused = check(params.getJSONObject("data"));
            if (refused != null) {
                return answer.put("error", new JSONObject().put("code", 1).put("message", refused));
            }
            return answer.put("result", add(params.getJSONObject("data")));
        }
        // -32601 is the JSON-RPC code for a method that does not exist.
        return answer.put("error", new JSONObject().put("code", -32601).put("message", "Unknown method " + method));
    }

    /** The proposal's first failed check, or null when it passes them all. */
    private String check(JSONObject p) throws Exception {
        JSONObject settings = data.getJSONObject("newProposalSettings");
        JSONObject rate = settings.getJSONObject("rate");
        String currency = p.optString("currency");
        if (!data.getJSONObject("currencies").has(currency)) {
            return "Unknown currency " + currency;
        }
        // A currency with no configured rate reads as NaN and skips the band. With r 40,
        // minusPercent 5 and plusPercent 10 the band is 38 to 44, both ends allowed.
        double r = rate.getJSONObject("values").optDouble(currency, Double.NaN);
        if (!Double.isNaN(r) && (p.getDouble("rate") < r - r / 100 * rate.getDouble("minusPercent")
                || p.getDouble("rate") > r + r / 100 * rate.getDouble("plusPercent"))) {
            return "Rate out of the allowed band";
        }
        JSONObject amount = settings.getJSONObject("amount");
        // Bounds are inclusive and read as whole numbers, while the amount may be fractional.
        if (p.getDouble("amount") < amount.getLong("min") || p.getDouble("amount") > amount.getLong("max")) {
            return "Amount out of the allowed limits";
        }
        // A missing phone reads as an empty string and fails here.
        if (p.optString("phone").length() != 12) {
            return "The phone must have 12 characters";
        }
        JSONObject contact = settings.getJSONObject("contact");
        int length = p.optString("contact").length();
        if (length < contact.getInt("min") || length > contact.getInt("max")) {
            return "Contact length out of the allowed limits";
        }
        if (region(p.optString("location")) == null) {
            return "Unknown location " + p.optString("location");
        }
        return null;
    }

    /** The region that holds the city with this id, or null. */
    private JSONObject region(String cityId) throws Exception {
        // Linear search over every region's cities; the first city whose id matches wins.
        JSONArray locations = data.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            JSONArray cities = locations.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                if (cities.getJSONObject(j).getString("id").equals(cityId)) {
                    return new JSONObject().put("id", locations.getJSONObject(i).getString("id"))
                            .put("city", cities.getJSONObject(j).getString("title"));
                }
            }
        }
        return null;
    }

    private Object add(JSONObject p) throws Exception {
        long id = 0;
        boolean known = false;
        // Two things come out of one pass: the highest id so far, and whether an earlier proposal
        // had the same phone and the same non-empty pinCode.
        for (int i = 0; i < proposals.length(); i++) {
            JSONObject old = proposals.getJSONObject(i);
            id = Math.max(id, old.getLong("id"));
            // Every stored proposal must have a phone, or getString throws and the request fails.
            known |= !p.optString("pinCode").isEmpty() && old.getString("phone").equals(p.getString("phone"))
                    && old.optString("pinCode").equals(p.optString("pinCode"));
        }
        // The new id is one past the highest, e.g. ids 3 and 7 give 8, and an empty list gives 1.
        id++;
        JSONObject region = region(p.getString("location"));
        // The type is stored as 0 for BID and 1 for anything else; dayRates and totals use it as
        // an array index.
        proposals.put(new JSONObject().put("id", id).put("time", System.currentTimeMillis() / 1000)
                .put("currency", p.getString("currency")).put("type", p.getString("type").equals("BID") ? 0 : 1)
                .put("rate", p.getDouble("rate")).put("amount", p.getDouble("amount"))
                .put("city", region.getString("city")).put("region", region.getString("id"))
                .put("phone", p.getString("phone")).put("contact", p.getString("contact")).put("priority", 0)
                .put("a_arrive", p.optInt("attrArrive")).put("a_bypart", p.optInt("attrByPart")).put("a_trust", 0)
                .put("pinCode", p.optString("pinCode")));
        // The proposal has been stored in either case; a phone and pin already seen get a text
        // answer, any other sender gets the list of SMS activations.
        if (known) {
            return "Proposal " + id + " is published";
        }
        JSONArray activations = new JSONArray();
        JSONArray templates = data.getJSONArray("activations");
        for (int i = 0; i < templates.length(); i++) {
            JSONObject t = templates.getJSONObject(i);
            // Each template yields one activation whose code is its prefix, a space and the new
            // id, e.g. prefix AB and id 8 give "AB 8".
            activations.put(new JSONObject().put("type", "sms").put("title", t.getString("title"))
                    .put("serviceNumber", t.getString("serviceNumber")).put("description", t.getString("description"))
                    .put("amount", t.getString("amount")).put("activationCode", t.getString("codePrefix") + " " + id));
        }
        return activations;
    }

    private JSONObject list() throws Exception {
        // pinCode is left out of the listing.
        String[] columns = { "id", "time", "currency", "type", "rate", "amount", "city", "phone", "contact",
                "region", "priority", "a_arrive", "a_bypart", "a_trust" };
        JSONObject answer = new JSONObject();
        // Column-wise output: each key maps to an array in proposal order, so index i in every
        // column belongs to the same proposal.
        for (String column : columns) {
            JSONArray values = new JSONArray();
            for (int i = 0; i < proposals.length(); i++) {
                // get throws when a proposal lacks a column, so seeded proposals need all of them.
                values.put(proposals.getJSONObject(i).get(column));
            }
            answer.put(column, values);
        }
        return answer;
    }

    /** Rows [hour, bid, ask, par] of the currency's average rates by hour, from its first hour to its last. */
    private JSONArray dayRates(String currency) throws Exception {
        // A TreeMap keeps the hours sorted, which the walk from firstKey to lastKey below needs.
        TreeMap<Long, double[]> hours = new TreeMap<Long, double[]>();
        for (int i = 0; i < proposals.length(); i++) {
            JSONObject p = proposals.getJSONObject(i);
            if (p.getString("currency").equals(currency)) {
                // Hours are counted since the epoch, e.g. a time of 7205 falls in hour 2.
                long hour = p.getLong("time") / 3600;
                double[] sums = hours.containsKey(hour) ? hours.get(hour) : new double[4];
                // Each hour's array is [bid sum, bid count, ask sum, ask count]: type 0 adds to
                // indices 0 and 1, type 1 to 2 and 3.
                sums[p.getInt("type") * 2] += p.getDouble("rate");
                sums[p.getInt("type") * 2 + 1]++;
                hours.put(hour, sums);
            }
        }
        JSONArray rows = new JSONArray();
        // The label uses the JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:00");
        // Every hour between the first and last is emitted, even one with no proposals, which
        // becomes a row of nulls; a currency with no proposals gives no rows.
        for (long hour = hours.isEmpty() ? 0 : hours.firstKey(); !hours.isEmpty() && hour <= hours.lastKey(); hour++) {
            double[] sums = hours.containsKey(hour) ? hours.get(hour) : new double[4];
            Object bid = sums[1] > 0 ? round(sums[0] / sums[1]) : JSONObject.NULL;
            Object ask = sums[3] > 0 ? round(sums[2] / sums[3]) : JSONObject.NULL;
            // The middle rate needs both sides in the same hour, e.g. a bid average of 40 and an
            // ask average of 42 give 41.
            Object par = sums[1] > 0 && sums[3] > 0 ? round((sums[0] / sums[1] + sums[2] / sums[3]) / 2) : JSONObject.NULL;
            rows.put(new JSONArray().put(format.format(new Date(hour * 3600000))).put(bid).put(ask).put(par));
        }
        return rows;
    }

    private static double round(double rate) {
        // Four decimals, half up: 40.123456 becomes 401234.56, rounds to 401235, and returns
        // 40.1235.
        return Math.round(rate * 10000) / 10000.0;
    }

    /** Counts (index 0 bid, 1 ask) and amounts (2 bid, 3 ask) of the currency's proposals. */
    private double[] totals(String currency) throws Exception {
        // Covers all of the currency's proposals, not only those of the current day.
        double[] totals = new double[4];
        for (int i = 0; i < proposals.length(); i++) {
            JSONObject p = proposals.getJSONObject(i);
            if (p.getString("currency").equals(currency)) {
                totals[p.getInt("type")]++;
                totals[2 + p.getInt("type")] += p.getDouble("amount");
            }
        }
        return totals;
    }

    private JSONObject charts(String currency) throws Exception {
        double[] totals = totals(currency);
        // Counts and volumes are cast to long, which drops any fraction, e.g. a volume of 1500.7
        // is sent as 1500.
        return new JSONObject().put("date", new SimpleDateFormat("dd.MM.yyyy").format(new Date()))
                .put("day_rates", dayRates(currency))
                .put("last_counts", new JSONObject().put("bid", (long) totals[0]).put("ask", (long) totals[1]))
                .put("last_volumes", new JSONObject().put("bid", (long) totals[2]).put("ask", (long) totals[3]));
    }

    private JSONObject widget(String currency) throws Exception {
        JSONObject answer = new JSONObject().put("date", new SimpleDateFormat("dd.MM HH:mm").format(new Date()));
        JSONObject values = new JSONObject();
        JSONArray rows = dayRates(currency);
        double[] totals = totals(currency);
        // No rows, as for a currency without proposals, leaves data as an empty object.
        if (rows.length() > 0) {
            String[] names = { "bid", "ask", "average" };
            // The average column reports the bid and ask volumes together.
            double[] volumes = { totals[2], totals[3], totals[2] + totals[3] };
            for (int column = 1; column <= 3; column++) {
                Double last = null, before = null;
                // Keeps the two latest non-null values of the column: 40.1, null, 40.3 gives last
                // 40.3 and before 40.1, so change is "0.2000"; a single value gives change "0".
                for (int i = 0; i < rows.length(); i++) {
                    if (!rows.getJSONArray(i).isNull(column)) {
                        before = last;
                        last = rows.getJSONArray(i).getDouble(column);
                    }
                }
                values.put(names[column - 1], new JSONObject()
                        .put("rate", last == null ? JSONObject.NULL : String.format(Locale.US, "%.4f", last))
                        .put("change", last == null || before == null ? "0" : String.format(Locale.US, "%.4f", last - before))
                        .put("volume", (long) volumes[column - 1]));
            }
        }
        return answer.put("data", values);
    }
}
