/*
 * Small working replacement for the course backend, a server that can't be had here. It runs on
 * this machine (okhttp's MockWebServer does the HTTP work), answers every call of
 * com.garvanex.rest.core.HttpService from the data it is given, in memory, and records the
 * joinClass and leaveClass calls it receives. The watch permission and the prepay are a purchase
 * check and billing: they answer unpaid until a test's own call to markPaid.
 */
package com.garvanex.backend;

import com.garvanex.live.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CourseBackend extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Map<Long, JsonObject> lessons = new ConcurrentHashMap<>();
    private final Map<Long, String> courseOf = new ConcurrentHashMap<>();
    private final Map<Long, String> sources = new ConcurrentHashMap<>();
    private final Map<String, Long> orders = new ConcurrentHashMap<>();
    private final Set<Long> paid = ConcurrentHashMap.newKeySet();
    private final List<Map.Entry<Long, String>> talks = new CopyOnWriteArrayList<>();
    private volatile int lessonStatus;
    private volatile JsonObject version;
    private volatile byte[] apk;
    private volatile JsonObject faceVerifyInfo;
    private final String merchantId;
    private final String signKey = UUID.randomUUID().toString();

    /** The bodies of the joinClass calls received, and the lesson ids of the leaveClass calls. */
    public final List<JsonObject> joins = new CopyOnWriteArrayList<>();
    public final List<Long> leaves = new CopyOnWriteArrayList<>();

    public CourseBackend(String merchantId) {
        this.merchantId = merchantId;
    }

    /** Starts the server on this machine and points the app's service url at it. */
    public CourseBackend start() throws IOException {
        server.setDispatcher(this);
        server.start();
        Constants.xxkt_url_release = server.url("/").toString();
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** A lesson of a course; source is the play url or file id that the watch permission answers. */
    public void addLesson(long id, String courseId, int type, int liveStatus, long startTime, int duration,
                          String name, String description, String source) {
        JsonObject lesson = new JsonObject();
        lesson.addProperty("id", id);
        lesson.addProperty("type", type);
        lesson.addProperty("liveStatus", liveStatus);
        lesson.addProperty("startTime", startTime);
        lesson.addProperty("duration", duration);
        lesson.addProperty("name", name);
        lesson.addProperty("description", description);
        lesson.addProperty("image", server.url("/cover/" + id).toString());
        lessons.put(id, lesson);
        courseOf.put(id, courseId);
        sources.put(id, source);
    }

    public void setLessonStatus(int status) {
        lessonStatus = status;
    }

    /** A talk message posted at the given time (epoch millis). */
    public void addTalk(long time, String message) {
        talks.add(new AbstractMap.SimpleEntry<>(time, message));
    }

    public void setVersion(long versionCode, String updateMessage, byte[] apk) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("updateURL", server.url("/app/apk").toString());
        v.addProperty("updateMessage", updateMessage);
        this.apk = apk;
        version = v;
    }

    public void setFaceVerifyInfo(JsonObject info) {
        faceVerifyInfo = info;
    }

    /** An order placed for a lesson; its prepay is answered once the lesson is paid. */
    public void addOrder(String orderNumber, long lessonId) {
        orders.put(orderNumber, lessonId);
    }

    public void markPaid(long lessonId) {
        paid.add(lessonId);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String[] p = request.getPath().substring(1).split("\\?")[0].split("/");
        String body = request.getBody().readUtf8();
        try {
            switch (p[0]) {
                case "app":
                    if ("apk".equals(p[1]) && apk != null) {
                        return new MockResponse().setBody(new Buffer().write(apk));
                    }
                    return version == null ? fail(404, "没有新版本") : ok(version);
                case "pay":
                    return prepay(gson.fromJson(body, JsonObject.class).get("orderNumber").getAsString());
                case "face":
                    return faceVerifyInfo == null ? fail(404, "没有人脸信息") : ok(faceVerifyInfo);
                case "talk":
                    return talk(gson.fromJson(body, JsonObject.class).get("lastGetDate").getAsString());
                case "cover":
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(cover()));
                case "course":
                    return lastLesson(p[1]);
                case "lesson":
                    return lesson(p, body);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (RuntimeException | IOException | ParseException e) {
            return fail(400, String.valueOf(e.getMessage()));
        }
    }

    private MockResponse lesson(String[] p, String body) {
        if ("join".equals(p[1])) {
            joins.add(gson.fromJson(body, JsonObject.class));
            return ok(null);
        }
        if ("status".equals(p[1])) return ok(lessonStatus);
        long id = Long.parseLong(p[1]);
        if (!lessons.containsKey(id)) return fail(404, "课程不存在");
        if (p.length == 2) return ok(withCountdown(lessons.get(id)));
        if ("leave".equals(p[2])) {
            leaves.add(id);
            return ok(null);
        }
        return paid.contains(id) ? ok(sources.get(id)) : fail(402, "未购买该课程");
    }

    private MockResponse lastLesson(String courseId) {
        JsonObject last = null;
        for (Map.Entry<Long, String> e : courseOf.entrySet()) {
            JsonObject lesson = lessons.get(e.getKey());
            if (e.getValue().equals(courseId) && (last == null
                    || lesson.get("startTime").getAsLong() > last.get("startTime").getAsLong())) {
                last = lesson;
            }
        }
        return last == null ? fail(404, "课程不存在") : ok(withCountdown(last));
    }

    /** The seconds left until the lesson starts, as of now. */
    private JsonObject withCountdown(JsonObject lesson) {
        JsonObject copy = lesson.deepCopy();
        long left = (lesson.get("startTime").getAsLong() - System.currentTimeMillis()) / 1000;
        copy.addProperty("countdown", Math.max(0, left));
        return copy;
    }

    /** The talk messages posted after lastGetDate, a GMT time as yyyy-MM-ddTHH:mm:ss. */
    private MockResponse talk(String lastGetDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long since = format.parse(lastGetDate).getTime();
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : talks) {
            if (e.getKey() > since) list.add(Collections.singletonMap("message", e.getValue()));
        }
        return ok(Collections.singletonMap("talkList", list));
    }

    private MockResponse prepay(String orderNumber) {
        Long lessonId = orders.get(orderNumber);
        if (lessonId == null || !paid.contains(lessonId)) return fail(402, "未支付");
        Map<String, String> fields = new TreeMap<>();
        fields.put("partnerid", merchantId);
        fields.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        fields.put("sign", md5(signed.append("key=").append(signKey).toString()));
        return ok(fields);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cover() throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private MockResponse ok(Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        result.add("data", gson.toJsonTree(data));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(result));
    }

    private MockResponse fail(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(result));
    }
}
