/*
 * Stand-in for the app's own server, which is not part of this project: the calls of
 * IMySub4SubAppAPI (form posts, JSON answers) over HTTP on 127.0.0.1, with users, campaigns, the
 * user log and the subscriber log kept in memory and seeded from stubs/server-data.json.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class StubServer {

    /**
     * A user as login returns it. balance is the coin count that campaigns cost and completions
     * pay.
     */
    static class User {
        int id;
        String name;
        int balance;
        boolean premium;
    }

    /**
     * count is how many completions a campaign wants and done is how many it has had. getCampaign
     * stops offering a campaign once done reaches count.
     */
    static class Campaign {
        int id, userId, count, time, type, done;
        String channelId, title, url, image;
    }

    /**
     * One row per campaign a user has finished, which is what done checks. Its id is its 1-based
     * place in userLog, which getSubscribedChannel relies on to find it.
     */
    static class UserLog {
        int id, userId, campaignId, type, points;
    }

    /**
     * Ties a channel id to a userLog row through logId, which getSubscribedChannel uses to find
     * the row's user.
     */
    static class SubscriberLog {
        int logId;
        String channelId;
    }

    /**
     * newUserBalance is the balance a login under an unknown name starts with.
     */
    static class Data {
        int newUserBalance;
        List<User> users = new ArrayList<>();
        List<Campaign> campaigns = new ArrayList<>();
        List<UserLog> userLog = new ArrayList<>();
        List<SubscriberLog> subscriberLog = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;

    /**
     * The data file is read once into memory and nothing is written back, so every run starts from
     * the seed. The file's JSON keys must match these field names, as Gson maps by name.
     */
    public StubServer(int port, Path dataFile) throws IOException {
        data = gson.fromJson(Files.readString(dataFile), Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Reads the body as a form: pairs split on & and the first =, both halves URL-decoded. A pair
     * with no = is dropped, and a repeated key keeps its last value. The query string is not read.
     * Only the path's last segment names the call, so /api/login and /login both reach login. An
     * unknown call gives null, sent as the JSON null with status 404.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        Object answer;
        synchronized (data) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String call, Map<String, String> form) {
        User user = form.containsKey("user_id") ? user(Integer.parseInt(form.get("user_id"))) : null;
        Campaign campaign = form.containsKey("campaign_id") ? campaign(Integer.parseInt(form.get("campaign_id"))) : null;
        switch (call) {
            case "login":
                for (User known : data.users)
                    if (known.name.equals(form.get("name")))
                        return known;
                // A name not seen before gets a new user at once. With three users stored, the new
                // one gets id 4 and newUserBalance.
                User created = new User();
                created.id = data.users.size() + 1;
                created.name = form.get("name");
                created.balance = data.newUserBalance;
                data.users.add(created);
                return created;
            case "addNewCampaign":
                int amount = Integer.parseInt(form.get("amount"));
                // A user must hold at least amount coins. With balance 100, amount 100 passes and
                // leaves 0, while amount 101 is refused.
                if (user == null || user.balance < amount)
                    return response(false, "You don't have enough coins", 0);
                Campaign added = new Campaign();
                // The new id is one more than the highest id, so ids are not reused after deletes:
                // with ids 1, 2 and 5 left, the next is 6.
                added.id = data.campaigns.stream().mapToInt(c -> c.id).max().orElse(0) + 1;
                added.userId = user.id;
                added.channelId = form.get("channel_id");
                added.title = form.get("title");
                added.url = form.get("url");
                added.image = form.get("image");
                added.count = Integer.parseInt(form.get("count"));
                added.time = Integer.parseInt(form.get("time"));
                added.type = Integer.parseInt(form.get("type"));
                data.campaigns.add(added);
                user.balance -= amount;
                return response(true, "Campaign created", added.id);
            case "getUserCampaign":
                return data.campaigns.stream().filter(c -> c.userId == user.id).collect(Collectors.toList());
            case "deleteCampaign":
                if (campaign == null || campaign.userId != user.id)
                    return response(false, "No such campaign", 0);
                // Deleting gives no coins back.
                data.campaigns.remove(campaign);
                return response(true, "Campaign deleted", campaign.id);
            case "getCampaign":
                int type = Integer.parseInt(form.get("type"));
                // Offers campaigns of the type that are owned by others, not yet full and not yet
                // in this user's log.
                return data.campaigns.stream()
                        .filter(c -> c.type == type && c.userId != user.id && c.done < c.count && !done(user, c))
                        .collect(Collectors.toList());
            case "updateCampaign":
                if (campaign == null || campaign.userId == user.id || campaign.done >= campaign.count || done(user, campaign))
                    return response(false, "This campaign can't be done", 0);
                // Points come from the form, and no log row is written here. Until updateUserLog
                // is called for the pair, done stays false and getCampaign keeps offering the
                // campaign.
                campaign.done++;
                user.balance += Integer.parseInt(form.get("points"));
                return response(true, "Campaign updated", campaign.id);
            case "updateUserLog":
                UserLog log = new UserLog();
                // Rows are never removed, so size + 1 is also the row's 1-based place in the list.
                log.id = data.userLog.size() + 1;
                log.userId = user.id;
                log.campaignId = campaign.id;
                log.type = Integer.parseInt(form.get("type"));
                log.points = Integer.parseInt(form.get("points"));
                data.userLog.add(log);
                return response(true, "Log updated", log.id);
            case "updateSubscriberLog":
                SubscriberLog subscriberLog = new SubscriberLog();
                subscriberLog.logId = Integer.parseInt(form.get("log_id"));
                subscriberLog.channelId = form.get("channel_id");
                data.subscriberLog.add(subscriberLog);
                return response(true, "Subscriber log updated", subscriberLog.logId);
            case "getSubscribedChannel":
                Map<String, Map<String, String>> channels = new LinkedHashMap<>();
                // Keeps the entries whose userLog row belongs to the caller. A channel's title is
                // its id unless a type 0 campaign for the same channel gives a title and image;
                // the last such campaign wins. Because channels are keyed by id, a channel logged
                // twice appears once, at the place it was first seen.
                for (SubscriberLog entry : data.subscriberLog) {
                    if (data.userLog.get(entry.logId - 1).userId != user.id)
                        continue;
                    Map<String, String> channel = new HashMap<>(Map.of("channelId", entry.channelId, "title", entry.channelId));
                    for (Campaign c : data.campaigns)
                        if (c.type == 0 && entry.channelId.equals(c.channelId)) {
                            channel.put("title", c.title);
                            channel.put("image", c.image);
                        }
                    channels.put(entry.channelId, channel);
                }
                return new ArrayList<>(channels.values());
            case "updateBalance":
                // Adds amount as given, so a negative amount lowers the balance.
                user.balance += Integer.parseInt(form.get("amount"));
                return response(true, "Balance updated", user.id);
            default:
                return null;
        }
    }

    /**
     * True when the user has any log row for the campaign, whatever its type or points.
     */
    private boolean done(User user, Campaign campaign) {
        return data.userLog.stream().anyMatch(l -> l.userId == user.id && l.campaignId == campaign.id);
    }

    private User user(int id) {
        return data.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    private Campaign campaign(int id) {
        return data.campaigns.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    /**
     * Map.of leaves key order unspecified, so the JSON keys may come in any order.
     */
    private static Map<String, Object> response(boolean success, String message, int id) {
        return Map.of("success", success, "message", message, "id", id);
    }
}
