/*
 * Stand-in for the YouTube Data API v3, which can't be reached here: the calls the app makes
 * (videos by id, channels by id, the caller's subscriptions to a channel, the caller's liked videos
 * newest first) and those a user makes on YouTube (subscribe, unsubscribe, like), over HTTP on
 * 127.0.0.1. Channels and videos come from stubs/youtube-data.json. The bearer token is the
 * account's name (see the GoogleAuthUtil stand-in); calls without one need an API key.
 * Thumbnail addresses (/youtube/v3/thumbnails/<name>) are served, as an image host does, as
 * placeholders: a small image of one solid colour, taken from the name's hash.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class StubYouTube {

    /**
     * channelId is optional: resource copies it into the snippet only when it is set.
     */
    static class Item {
        String channelId, title, thumbnail;
    }

    static class Data {
        Map<String, Item> channels;
        Map<String, Item> videos;
        // account -> subscribed channel ids; account -> liked video ids, newest first
        Map<String, List<String>> subscriptions;
        Map<String, LinkedList<String>> likes;
    }

    /**
     * Sentinel answer for success without a body; handle sends 204 and nothing else.
     */
    private static final Object NO_CONTENT = new Object();

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;

    public StubYouTube(int port, Path dataFile) throws IOException {
        data = gson.fromJson(Files.readString(dataFile), Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/youtube/v3/", this::handle);
        // HttpServer picks the longest matching context, so thumbnail paths go here and skip the
        // login check in handle.
        server.createContext("/youtube/v3/thumbnails/", StubYouTube::thumbnail);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Parses the raw query, decoding values but not keys; a key with no = maps to the empty
     * string. The call is the method plus the path after /youtube/v3/, as in "GET videos" or "POST
     * videos/rate". A gzip body is unpacked first.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String account = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        // Without a bearer token, only a GET carrying a non-empty key gets through. GET
        // channels?id=x&key=k is answered. The same GET without key, or any POST or DELETE without
        // a token, gets 401.
        synchronized (this) {
            answer = account == null && (query.getOrDefault("key", "").isEmpty() || !call.startsWith("GET "))
                    ? new Error(401, "Login or API key required") : answer(call, query, account, body);
        }
        if (answer == null)
            answer = new Error(404, "Not found");
        // The status is 204 for NO_CONTENT, an Error's code, or else 200. A length of -1 tells
        // HttpServer there is no body, and only NO_CONTENT has none.
        int status = answer == NO_CONTENT ? 204 : answer instanceof Error ? (Integer) ((Error) answer).error.get("code") : 200;
        byte[] bytes = answer == NO_CONTENT ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The name after the prefix chooses the colour: its hashCode fills every pixel, and
     * TYPE_INT_RGB drops the top byte. So a given name always gets the same 120 by 90 PNG.
     */
    private static void thumbnail(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/youtube/v3/thumbnails/".length());
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 90];
        Arrays.fill(pixels, name.hashCode());
        image.setRGB(0, 0, 120, 90, pixels, 0, 120);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /**
     * Looks up the caller's lists first, creating empty ones on first sight, so any call may add
     * keys to the data. A call without a token is filed under the string "null".
     */
    private Object answer(String call, Map<String, String> query, String account, String body) {
        List<String> mySubscriptions = data.subscriptions.computeIfAbsent(String.valueOf(account), a -> new ArrayList<>());
        LinkedList<String> myLikes = data.likes.computeIfAbsent(String.valueOf(account), a -> new LinkedList<>());
        List<Object> items = new ArrayList<>();
        switch (call) {
            case "GET videos":
                // myRating=like lists the caller's liked videos in stored order, newest first.
                // Otherwise it returns one video by id, and an unknown id gives an empty items
                // list rather than 404.
                if ("like".equals(query.get("myRating"))) {
                    if (account == null)
                        return new Error(401, "Login required");
                    for (String id : myLikes)
                        items.add(resource(id, data.videos.get(id)));
                } else if (data.videos.containsKey(query.get("id")))
                    items.add(resource(query.get("id"), data.videos.get(query.get("id"))));
                return Map.of("items", items);
            case "GET channels":
                if (data.channels.containsKey(query.get("id")))
                    items.add(resource(query.get("id"), data.channels.get(query.get("id"))));
                return Map.of("items", items);
            case "GET subscriptions":
                if (account == null || !"true".equals(query.get("mine")))
                    return new Error(401, "Login required");
                // Answers only whether the caller subscribes to that one channel, so the list has
                // one item or none.
                String forChannelId = query.get("forChannelId");
                if (mySubscriptions.contains(forChannelId))
                    items.add(subscription(account, forChannelId));
                return Map.of("items", items);
            case "POST subscriptions":
                String channelId = gson.fromJson(body, JsonObject.class).getAsJsonObject("snippet")
                        .getAsJsonObject("resourceId").get("channelId").getAsString();
                if (!data.channels.containsKey(channelId))
                    return new Error(404, "Channel not found");
                // Subscribing twice keeps a single entry and gives the same answer as the first
                // time.
                if (!mySubscriptions.contains(channelId))
                    mySubscriptions.add(channelId);
                return subscription(account, channelId);
            case "DELETE subscriptions":
                // The subscription id is account/channelId, as subscription builds it. The
                // account's length plus the slash is cut off, so a@x/UC1 removes UC1, and the
                // prefix itself is not compared with the caller. An id the caller is not
                // subscribed to gives 404.
                return mySubscriptions.remove(query.get("id").substring(account.length() + 1)) ? NO_CONTENT : null;
            case "POST videos/rate":
                if (!data.videos.containsKey(query.get("id")))
                    return new Error(404, "Video not found");
                // Removing first makes a repeated like move the video to the front rather than
                // list it twice. Any other rating just drops the video.
                myLikes.remove(query.get("id"));
                if ("like".equals(query.get("rating")))
                    myLikes.addFirst(query.get("id"));
                return NO_CONTENT;
            default:
                return null;
        }
    }

    /**
     * Both thumbnail sizes share one URL. Map.of refuses null values, so every item needs a title
     * and a thumbnail in the data.
     */
    private static Map<String, Object> resource(String id, Item item) {
        Map<String, Object> thumbnail = Map.of("url", item.thumbnail);
        Map<String, Object> snippet = new HashMap<>(Map.of("title", item.title,
                "thumbnails", Map.of("default", thumbnail, "medium", thumbnail)));
        if (item.channelId != null)
            snippet.put("channelId", item.channelId);
        return Map.of("id", id, "snippet", snippet);
    }

    /**
     * Its id is what DELETE subscriptions takes apart. The channel must be in the data, since its
     * title is read from there.
     */
    private Map<String, Object> subscription(String account, String channelId) {
        return Map.of("id", account + "/" + channelId, "snippet", Map.of("title", data.channels.get(channelId).title,
                "resourceId", Map.of("kind", "youtube#channel", "channelId", channelId)));
    }

    /**
     * Serialises as {"error":{"code":..,"message":..}}, the Data API's error shape, and handle
     * sends code as the HTTP status.
     */
    static class Error {
        final Map<String, Object> error;

        Error(int code, String message) {
            error = Map.of("code", code, "message", message);
        }
    }
}
