// Stand-in for the face web service used by the examples and tests (not part of the SDK): a small
// HTTP server on 127.0.0.1 (ephemeral port; hand url() to FaceSdk.setServiceUrl) that answers
// /api/liveness/3d, /api/liveness (video upload) and /api/match from what each request carries.
package faceservice;

import com.ralnevio.facesdk.service.Adb;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.BrightRegion;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FaceServiceStandIn {

    // FaceQualityError values the liveness answer uses
    static final int LOW_QUALITY = 231, TRACK_BREAK = 246;
    // service codes of /api/match (1-based, as MatchResponseParser.mapErrorCode reads them)
    static final int IMAGE_EMPTY = 1, FACE_NOT_DETECTED = 2;
    // the face must change its share of the frame width by at least this much between the frames
    static final double ZOOM_CHANGE = 0.1;

    private final List<String> received = new ArrayList<>();
    private HttpServer server;
    private Path videoDir;

    /** Binds 127.0.0.1 on a free port and returns the base URL, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        videoDir = Files.createTempDirectory("faceservice-videos");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** One line per request: what arrived, and the status and body of the answer. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        StringBuilder seen = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " body=" + body.length + "B");
        int status = 200;
        String answer;
        try {
            if (path.equals("/api/liveness/3d")) {
                answer = liveness(body, query, seen).toString();
            } else if (path.equals("/api/liveness")) {
                answer = video(body, query, seen).toString();
            } else if (path.equals("/api/match")) {
                answer = match(body, seen).toString();
            } else {
                status = 404;
                answer = "{\"message\":" + JSONObject.quote("unknown path " + path) + "}";
            }
        } catch (Exception e) { // a body that is not in the expected layout
            status = 400;
            answer = "{\"message\":" + JSONObject.quote("bad request: " + e) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(seen + " -> " + status + " " + answer);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Body (as LivenessTask builds it): XOR with Adb.a(), then [len][JPEG][len][JPEG][len][JSON],
     * lengths little-endian. Answers {"code":0,"results":{"livenessStatus":0|1}} or {"code":231|246}.
     */
    private JSONObject liveness(byte[] body, Map<String, String> query, StringBuilder seen) throws Exception {
        byte[] key = Adb.a().getBytes();
        byte[] plain = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            plain[i] = (byte) (body[i] ^ key[i % key.length]);
        }
        ByteBuffer buffer = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
        byte[] first = part(buffer), second = part(buffer);
        buffer.getInt(); // the JSON's length in chars; the JSON runs to the end of the body
        JSONObject json = new JSONObject(new String(plain, buffer.position(), buffer.remaining(), StandardCharsets.UTF_8));
        String guid = json.getString("guid"), tryId = json.getString("try_id");
        if (!guid.equals(query.get("id")) || !tryId.equals(query.get("try_id"))) {
            throw new IllegalArgumentException("guid/try_id differ from the URL");
        }
        BufferedImage image1 = decode(first), image2 = decode(second);
        seen.append(" guid=").append(guid).append(" try_id=").append(tryId)
                .append(" images=").append(size(image1)).append(',').append(size(image2))
                .append(" landmarks=").append(count(json, "landmarksNormal")).append('/').append(count(json, "landmarksScaled"))
                .append(" metadata=").append(json.optJSONObject("metadata"));
        int[] face1 = face(image1), face2 = face(image2);
        if (face1 == null || face2 == null) {
            return new JSONObject().put("code", LOW_QUALITY); // a frame without a face (or undecodable)
        }
        double width1 = face1[2] - face1[0], width2 = face2[2] - face2[0];
        double dx = (face1[0] + face1[2]) / 2.0 / image1.getWidth() - (face2[0] + face2[2]) / 2.0 / image2.getWidth();
        if (Math.abs(dx) * image1.getWidth() > width1 / 2) {
            return new JSONObject().put("code", TRACK_BREAK); // the face jumped aside between the frames
        }
        double zoom = (width2 / image2.getWidth()) / (width1 / image1.getWidth());
        seen.append(String.format(" zoom=%.2f", zoom));
        int livenessStatus = Math.abs(zoom - 1) >= ZOOM_CHANGE ? 0 : 1;
        return new JSONObject().put("code", 0).put("results", new JSONObject().put("livenessStatus", livenessStatus));
    }

    /** Stores the uploaded video and answers {"code":0,"size":bytes}. */
    private JSONObject video(byte[] body, Map<String, String> query, StringBuilder seen) throws Exception {
        Path file = Files.createTempFile(videoDir, "video-", ".mp4");
        Files.write(file, body);
        seen.append(" tag=").append(query.get("tag")).append(" stored=").append(file);
        return new JSONObject().put("code", 0).put("size", body.length);
    }

    /**
     * Body (RequestJsonBuilder): {"images":[{"index","data"(base64 JPEG),...}],"thumbnails"?,
     * "similarityThreshold",...}. Each image gets a detection (status 0 with its face's roi and
     * landmarks, 1 undecodable, 2 no face); each pair of found faces gets a similarity, and as its
     * "score" the request's threshold (MatchResponseParser reads "score" as the pair's threshold).
     * With no pair to score, code is the first image's failure.
     */
    private JSONObject match(byte[] body, StringBuilder seen) throws Exception {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONArray images = request.getJSONArray("images");
        boolean thumbnails = request.optBoolean("thumbnails");
        double threshold = request.getDouble("similarityThreshold");
        JSONArray detections = new JSONArray(), results = new JSONArray();
        List<Integer> indexes = new ArrayList<>();
        List<BufferedImage> faces = new ArrayList<>();
        int failure = 0;
        seen.append(" images=");
        for (int i = 0; i < images.length(); i++) {
            JSONObject sample = images.getJSONObject(i);
            int index = sample.optInt("index", i);
            BufferedImage image = decode(Base64.getDecoder().decode(sample.optString("data")));
            int[] box = face(image);
            int status = image == null ? IMAGE_EMPTY : box == null ? FACE_NOT_DETECTED : 0;
            seen.append(i == 0 ? "" : ",").append(size(image));
            JSONObject detection = new JSONObject().put("imageIndex", index).put("status", status);
            if (status == 0) {
                BufferedImage crop = image.getSubimage(box[0], box[1], box[2] - box[0], box[3] - box[1]);
                // landmarks (eyes, nose, mouth) where the face-vision stand-in puts them in the box
                JSONArray landmarks = new JSONArray();
                for (double[] at : new double[][]{{0.3, 0.4}, {0.7, 0.4}, {0.5, 0.6}, {0.5, 0.8}}) {
                    landmarks.put(new JSONArray().put(Math.round(box[0] + crop.getWidth() * at[0])).put(Math.round(box[1] + crop.getHeight() * at[1])));
                }
                JSONObject face = new JSONObject().put("faceIndex", 0).put("landmarks", landmarks)
                        .put("roi", new JSONArray().put(box[0]).put(box[1]).put(crop.getWidth()).put(crop.getHeight()));
                if (thumbnails) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    ImageIO.write(crop, "jpg", jpeg);
                    face.put("thumbnail", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
                }
                detection.put("faces", new JSONArray().put(face));
                for (int j = 0; j < faces.size(); j++) {
                    double similarity = Math.max(0, correlation(faces.get(j), crop));
                    results.put(new JSONObject().put("firstIndex", indexes.get(j)).put("firstFaceIndex", 0)
                            .put("secondIndex", index).put("secondFaceIndex", 0).put("similarity", similarity).put("score", threshold));
                }
                indexes.add(index);
                faces.add(crop);
            } else if (failure == 0) {
                failure = status;
            }
            detections.put(detection);
        }
        int code = results.length() == 0 ? failure : 0;
        return new JSONObject().put("code", code).put("detections", detections).put("results", results);
    }

    /**
     * Pearson correlation of the two face crops' luminance, each resampled to 32x32: 1 for the
     * same picture, near 0 for unrelated ones.
     */
    static double correlation(BufferedImage a, BufferedImage b) {
        int n = 32;
        double[] x = new double[n * n], y = new double[n * n];
        double sx = 0, sy = 0;
        for (int i = 0; i < n * n; i++) {
            x[i] = luma(a.getRGB((i % n) * a.getWidth() / n, (i / n) * a.getHeight() / n));
            y[i] = luma(b.getRGB((i % n) * b.getWidth() / n, (i / n) * b.getHeight() / n));
            sx += x[i];
            sy += y[i];
        }
        double xy = 0, xx = 0, yy = 0;
        for (int i = 0; i < n * n; i++) {
            double dx = x[i] - sx / (n * n), dy = y[i] - sy / (n * n);
            xy += dx * dy;
            xx += dx * dx;
            yy += dy * dy;
        }
        return xx == 0 || yy == 0 ? (xx == yy ? 1 : 0) : xy / Math.sqrt(xx * yy);
    }

    /** The face of an image as BrightRegion finds it on its luminance, or null. */
    static int[] face(BufferedImage image) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        byte[] luma = new byte[w * h];
        for (int i = 0; i < w * h; i++) {
            luma[i] = (byte) luma(image.getRGB(i % w, i / w));
        }
        return BrightRegion.bounds(luma, w, h);
    }

    static int luma(int rgb) {
        return (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
    }

    static BufferedImage decode(byte[] jpeg) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    static byte[] part(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] part = new byte[length];
        buffer.get(part);
        return part;
    }

    static String size(BufferedImage image) {
        return image == null ? "undecodable" : image.getWidth() + "x" + image.getHeight();
    }

    static int count(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        return array == null ? 0 : array.length();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
