// Replacement of the app's server (it can't be had here), for the tests and the start.
package com.mj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Replacement of the app's server, which can't be had here: it answers each call of MJsdkManager
 * on a free loopback port, from its data (mj-server.json) and its state: sessions, users, pages
 * of courses, topics, products, verification codes (printed, as an SMS gateway would deliver
 * them), phone binding and granted days, draws and prizes; and it makes the placeholder pictures
 * (/pic/NAME.png) and the turntable's GIFs (/gif/LEVEL.gif) that its replies point at.
 */
public class MjServer {

    /** A remote server's answer takes about this long (ms); the app's user query polls in a loop. */
    public static final int LATENCY = 30;
    /** GIF frames, and each frame's delay in hundredths of a second. */
    public static final int GIF_FRAMES = 4, GIF_DELAY = 50;

    public final Map<String, User> users = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    /** The paths served (API methods, pictures and GIFs), in order. */
    public final List<String> served = new CopyOnWriteArrayList<>();
    public final JsonObject data;
    public final Map<String, User> sessions = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;
    public final String base;

    public static class User {
        public String uCode, deviceId, phone, pName = "", channel, apkType, isFree, funAccount;
        public Date endTime;
        public int draws, drawsTotal;
    }

    public MjServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                MjServer.class.getResourceAsStream("/mj-server.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts a server and points the app at it. */
    public static MjServer start() throws IOException {
        MjServer server = new MjServer();
        System.setProperty("mj.server", server.base);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=UTF-8";
        served.add(path);
        try {
            if (path.startsWith("pic/")) {
                body = png(path);
                type = "image/png";
            } else if (path.startsWith("gif/")) {
                body = gif(path);
                type = "image/gif";
            } else {
                Thread.sleep(LATENCY);
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = new Gson().toJson(answer(path, form)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | InterruptedException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    synchronized Object answer(String method, Map<String, String> form) {
        Map<String, Object> reply = new LinkedHashMap<>();
        User user = sessions.get(form.get("JSESSIONID"));
        switch (method) {
            case "authority":
                user = null;
                for (User known : users.values()) {
                    if (known.deviceId.equals(form.get("deviceId") + "")) {
                        user = known;
                    }
                }
                if (user == null) {
                    user = new User();
                    user.uCode = String.format("MJ%05d", users.size() + 1);
                    user.deviceId = form.get("deviceId") + "";
                    user.draws = user.drawsTotal = data.get("lotteryNum").getAsInt();
                    users.put(user.uCode, user);
                }
                user.channel = form.get("channel");
                user.apkType = form.get("apkType");
                user.isFree = form.get("isFree");
                String session = UUID.randomUUID().toString();
                sessions.put(session, user);
                reply.put("JSESSIONID", session);
                reply.put("userId", user.uCode);
                return reply;
            case "topics":
                JsonObject topic = data.getAsJsonObject("topics").getAsJsonObject(form.get("topicsId")).deepCopy();
                if (topic.has("pic_cover")) {
                    topic.addProperty("pic_cover", picture(topic.get("pic_cover").getAsString()));
                }
                return topic;
            case "course":
                JsonArray all = data.getAsJsonObject("courses").getAsJsonArray(form.get("zhztinfoid"));
                int size = Integer.parseInt(form.get("pageSize"));
                int page = Integer.parseInt(form.get("pageNO"));
                int from = size < 0 ? 0 : (page - 1) * size, to = size < 0 ? all.size() : Math.min(all.size(), from + size);
                JsonArray result = new JsonArray();
                for (int i = from; i < to; i++) {
                    JsonObject course = all.get(i).getAsJsonObject().deepCopy();
                    course.add("coursekind", new Gson().toJsonTree(Map.of("kindname", course.remove("kindname").getAsString())));
                    course.addProperty("pictureHd", picture(course.get("pictureHd").getAsString()));
                    course.addProperty("pictureSd", picture(course.get("pictureSd").getAsString()));
                    course.addProperty("videoUrl", base + "video/" + course.get("sourceid").getAsString() + ".mp4");
                    result.add(course);
                }
                reply.put("hasNext", to < all.size());
                reply.put("nextPage", page + 1);
                reply.put("result", result);
                return reply;
            case "findProduct":
                JsonArray products = new JsonArray();
                for (JsonElement product : data.getAsJsonArray("products")) {
                    JsonObject copy = product.getAsJsonObject().deepCopy();
                    copy.addProperty("v2_setprice_apk_big_prcture", picture(copy.remove("picture").getAsString()));
                    products.add(copy);
                }
                reply.put("result", products);
                return reply;
            case "sendVCode":
                String phone = form.get("mobilephone");
                if (phone == null || phone.isEmpty()) {
                    return code(reply, "2001", "手机号码为空");
                }
                codes.put(phone, String.format("%04d", random.nextInt(10000)));
                System.out.println("SMS to " + phone + ": verification code " + codes.get(phone));
                return code(reply, "1000", "验证码已发送");
            case "verifyPhoneNum":
                user = users.get(form.get("userId"));
                phone = form.get("mobilephone");
                if (user == null || phone == null || !form.get("verifyCode").equals(codes.get(phone))) {
                    return code(reply, "3001", "验证码错误");
                }
                codes.remove(phone);
                user.phone = phone;
                long start = Math.max(System.currentTimeMillis(), user.endTime == null ? 0 : user.endTime.getTime());
                user.endTime = new Date(start + Long.parseLong(form.get("deadline")) * 24 * 60 * 60 * 1000);
                user.pName = data.get("trialProduct").getAsString();
                return code(reply, "3000", "验证成功");
            default:
                break;
        }
        if (user == null) {
            reply.put("unlogined", true);
            return reply;
        }
        switch (method) {
            case "user":
                reply.put("uCode", user.uCode);
                reply.put("pName", user.pName);
                reply.put("pEndTime", user.endTime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(user.endTime));
                reply.put("uPhoneNum", user.phone);
                reply.put("uLoginState", user.phone == null ? 0 : 1);
                reply.put("bindPhoneImageUrl", picture("bind_" + user.uCode + ".png"));
                return reply;
            case "initUserGameData":
                reply.put("isFree", user.endTime == null || user.endTime.before(new Date()));
                reply.put("lotteryTotalNum", user.drawsTotal);
                reply.put("lotteryRemainNum", user.draws);
                reply.put("start_time", "2026-01-01 00:00:00");
                return reply;
            case "lottery":
                if (user.draws == 0) {
                    reply.put("lotteryRemainNum", 0);
                    return reply;
                }
                user.draws--;
                reply.put("lotteryRemainNum", user.draws);
                String level = drawPrize();
                reply.put("prize_level", level);
                reply.put("activityListId", user.drawsTotal - user.draws);
                reply.put("dynamic_pic", base + "gif/" + level + ".gif");
                reply.put("static_pic", picture("prize_" + level + ".png"));
                reply.put("activityId", user.uCode);
                return reply;
            case "insertUserFun":
                user.funAccount = form.get("funUserName") + "/" + form.get("gameLoginId");
                return code(reply, "1000", "ok");
            default:
                throw new IllegalArgumentException(method);
        }
    }

    private static Map<String, Object> code(Map<String, Object> reply, String code, String message) {
        reply.put("resultCode", code);
        reply.put("resultMsg", message);
        return reply;
    }

    private String picture(String name) {
        return name.isEmpty() ? "" : base + "pic/" + name;
    }

    private String drawPrize() {
        int total = 0;
        for (JsonElement prize : data.getAsJsonArray("prizes")) {
            total += prize.getAsJsonObject().get("weight").getAsInt();
        }
        int pick = random.nextInt(total);
        for (JsonElement prize : data.getAsJsonArray("prizes")) {
            pick -= prize.getAsJsonObject().get("weight").getAsInt();
            if (pick < 0) {
                return prize.getAsJsonObject().get("level").getAsString();
            }
        }
        throw new IllegalStateException("no prizes");
    }

    /** A solid picture whose colour follows its name. */
    private static BufferedImage image(String name, int shade) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((name.hashCode() + shade) & 0xFFFFFF));
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        return image;
    }

    private static byte[] png(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image(path, 0), "png", bytes);
        return bytes.toByteArray();
    }

    private static byte[] gif(String path) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < GIF_FRAMES; i++) {
                BufferedImage frame = image(path, i * 0x3050);
                IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
                IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", String.valueOf(GIF_DELAY));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.mergeTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }
}
