/*
 * Serves the SDK's JSON actions over loopback HTTP. dispatch checks the path, POST, a JSON-object
 * body, a known appId and its HMAC signature, then runs the action registered for the path; handle
 * turns every outcome into an errCode/errInfo reply. Tokens, faces, members and query results live
 * only in memory maps and are lost when the process stops.
 */
package stubs.openplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the open platform server, for tests: answers the SDK's actions over HTTP on
 * 127.0.0.1 and keeps tokens, faces and query results in memory.
 */
public class OpenPlatformServer {
    static final int TOKEN_SECONDS = 600;

    /** A business or protocol failure, answered as {@code {"errCode", "errInfo"}}. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Failure(int status, String code, String info) {
            super(info);
            this.status = status;
            this.code = code;
        }

        Failure(String code, String info) {
            this(200, code, info);
        }
    }

    private static final class Token {
        final String appId;
        final String customerId;
        final String action;
        final long expiresAt;

        Token(String appId, String customerId, String action, long expiresAt) {
            this.appId = appId;
            this.customerId = customerId;
            this.action = action;
            this.expiresAt = expiresAt;
        }
    }

    private interface Action {
        JSONObject run(String appId, JSONObject body) throws Failure;
    }

    private final HttpServer server;
    private final Map<String, String> apps;
    private final PersonRegister register;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Faces of bind-face/update-face, keyed by appId + "/" + appCustomerId. */
    private final Map<String, double[]> faces = new ConcurrentHashMap<>();
    /** Faces of garden members, keyed by appId + "/" + userId. */
    private final Map<String, double[]> members = new ConcurrentHashMap<>();
    /** Results of match-id-card-and-name, keyed by appId + "/" + queryId. */
    private final Map<String, JSONObject> queries = new ConcurrentHashMap<>();

    public OpenPlatformServer(int port, Map<String, String> apps, Path registerFile) throws IOException {
        this.apps = new HashMap<>(apps);
        this.register = new PersonRegister(registerFile);
        actions.put("session/registerapp", (appId, body) -> ok());
        actions.put("face-recognition/get-token", this::getToken);
        actions.put("face-recognition/bind-face", (appId, body) -> storeFace(appId, body, false));
        actions.put("face-recognition/update-face", (appId, body) -> storeFace(appId, body, true));
        actions.put("face-recognition/identify", this::identify);
        actions.put("face-recognition/match-identify", this::matchIdentify);
        actions.put("face-recognition/match-id-card-and-name", this::matchIdCardAndName);
        actions.put("face-recognition/query-verify-result-for-id-card-match", this::queryResult);
        actions.put("face-recognition/match-id-card-and-pic", this::matchIdCardAndPic);
        actions.put("visual-ai/garden/face/bind", this::gardenBind);
        actions.put("visual-ai/garden/face/unbind", this::gardenUnbind);
        // Port 0 lets the system choose a free port, which port() and url() then report.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            answer = dispatch(ex);
        } catch (Failure f) {
            status = f.status;
            answer = result(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = result("500", "服务器内部错误: " + e);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject dispatch(HttpExchange ex) throws IOException, Failure {
        String uri = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Action action = actions.get(uri);
        if (action == null || !"POST".equals(ex.getRequestMethod())) {
            throw new Failure(404, "404", "接口不存在: " + uri);
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body;
        try {
            body = JSON.parseObject(text);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            throw new Failure(400, "400", "请求体不是JSON对象");
        }
        Headers h = ex.getRequestHeaders();
        String appId = h.getFirst("appId");
        String key = appId == null ? null : apps.get(appId);
        if (key == null) {
            throw new Failure("1001", "应用不存在");
        }
        // registerapp carries timestamp, nonce and signature in its JSON body; every other action
        // carries them as request headers.
        boolean signed = uri.equals("session/registerapp")
                ? signatureOk(appId, key, body.getString("timestamp"), body.getString("nonce"), body.getString("signature"))
                : signatureOk(appId, key, h.getFirst("timestamp"), h.getFirst("nonce"), h.getFirst("signature"));
        if (!signed) {
            throw new Failure(406, "1000", "签名验证失败");
        }
        return action.run(appId, body);
    }

    /** signature = Base64(HMAC-SHA256(key, appId + timestamp + nonce)), all UTF-8. */
    static String sign(String appId, String key, String timestamp, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((appId + timestamp + nonce).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signatureOk(String appId, String key, String timestamp, String nonce, String signature) {
        if (timestamp == null || nonce == null || signature == null) {
            return false;
        }
        byte[] expected = sign(appId, key, timestamp, nonce).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8));
    }

    // ---- actions ----

    private JSONObject getToken(String appId, JSONObject body) throws Failure {
        String customerId = required(body, "appCustomerId");
        String action = required(body, "action");
        return ok().fluentPut("token", newToken(appId, customerId, action))
                .fluentPut("validSecond", String.valueOf(TOKEN_SECONDS));
    }

    /** bind-face (replace = false) and update-face (replace = true). */
    private JSONObject storeFace(String appId, JSONObject body, boolean replace) throws Failure {
        String customerId = body.getString("appCustomerId");
        Token token = body.getString("token") == null ? null : tokens.get(body.getString("token"));
        if (token == null || token.expiresAt < System.currentTimeMillis()
                || !token.appId.equals(appId) || !token.customerId.equals(customerId)) {
            throw new Failure("TOKEN_NO_VALID", "token无效");
        }
        double[] face = picture(body);
        String key = appId + "/" + customerId;
        if (replace && !faces.containsKey(key)) {
            throw new Failure("FACE_NOT_FOUND", "未绑定人脸");
        }
        faces.put(key, face);
        return ok();
    }

    private JSONObject identify(String appId, JSONObject body) throws Failure {
        double[] face = picture(body);
        String prefix = appId + "/";
        String best = null;
        double bestScore = -1;
        for (Map.Entry<String, double[]> e : faces.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                double score = FaceSignature.score(face, e.getValue());
                // Keeps the highest score at or above 80; e.g. scores of 79.5, 85 and 91 for three
                // customers yield the customer scoring 91.
                if (score >= FaceSignature.THRESHOLD && score > bestScore) {
                    best = e.getKey().substring(prefix.length());
                    bestScore = score;
                }
            }
        }
        if (best == null) {
            throw new Failure("FACE_NOT_FOUND", "未识别到用户");
        }
        return ok().fluentPut("token", newToken(appId, best, "identify"));
    }

    private JSONObject matchIdentify(String appId, JSONObject body) throws Failure {
        String customerId = required(body, "appCustomerId");
        double[] face = picture(body);
        double[] stored = faces.get(appId + "/" + customerId);
        if (stored == null) {
            throw new Failure("FACE_NOT_FOUND", "未绑定人脸");
        }
        if (FaceSignature.score(face, stored) < FaceSignature.THRESHOLD) {
            throw new Failure("FACE_NOT_MATCH", "人脸不匹配");
        }
        return ok().fluentPut("token", newToken(appId, customerId, "match-identify"));
    }

    private JSONObject matchIdCardAndName(String appId, JSONObject body) throws Failure {
        String name = required(body, "name");
        String certNo = required(body, "certNo");
        String queryId = required(body, "queryId");
        PersonRegister.Person person = register.find(certNo);
        JSONObject record = person != null && person.name.equals(name)
                ? ok() : result("ID_NOT_MATCH", "姓名与身份证号不匹配");
        record.fluentPut("name", name).fluentPut("certNo", certNo);
        queries.put(appId + "/" + queryId, record);
        // The stored record also keeps name and certNo, while the reply carries only the code,
        // message and queryId; a repeated queryId overwrites the earlier record.
        JSONObject answer = result(record.getString("errCode"), record.getString("errInfo"));
        return answer.fluentPut("queryId", queryId);
    }

    private JSONObject queryResult(String appId, JSONObject body) throws Failure {
        String queryId = required(body, "queryId");
        JSONObject record = queries.get(appId + "/" + queryId);
        if (record == null) {
            throw new Failure("QUERY_NOT_FOUND", "查询记录不存在");
        }
        return result(record.getString("errCode"), record.getString("errInfo")).fluentPut("queryId", queryId);
    }

    private JSONObject matchIdCardAndPic(String appId, JSONObject body) throws Failure {
        String name = required(body, "name");
        String certNo = required(body, "certNo");
        String queryId = required(body, "queryId");
        PersonRegister.Person person = register.find(certNo);
        if (person == null || !person.name.equals(name)) {
            throw new Failure("ID_NOT_MATCH", "姓名与身份证号不匹配");
        }
        // No threshold check here: the reply gives the score with two decimals and the threshold
        // as "80", leaving the decision to the caller.
        double score = FaceSignature.score(picture(body), person.photo);
        return ok().fluentPut("score", String.format(Locale.ROOT, "%.2f", score))
                .fluentPut("threshold", String.valueOf((int) FaceSignature.THRESHOLD))
                .fluentPut("queryId", queryId);
    }

    private JSONObject gardenBind(String appId, JSONObject body) throws Failure {
        String userId = required(body, "userId");
        double[] face = picture(body);
        members.put(bodyAppId(appId, body) + "/" + userId, face);
        return ok();
    }

    private JSONObject gardenUnbind(String appId, JSONObject body) throws Failure {
        String userId = required(body, "appUserId");
        if (members.remove(bodyAppId(appId, body) + "/" + userId) == null) {
            throw new Failure("FACE_NOT_FOUND", "未绑定人脸");
        }
        return ok();
    }

    // ---- helpers ----

    private String newToken(String appId, String customerId, String action) {
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens expire 600 000 ms after issue; storeFace is the only reader of this map, and it
        // compares expiresAt with the current time.
        tokens.put(token, new Token(appId, customerId, action, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        return token;
    }

    /** The grey signature of the body's {@code pic}. */
    private static double[] picture(JSONObject body) throws Failure {
        String pic = required(body, "pic");
        double[] face = FaceSignature.fromBase64(pic);
        if (face == null) {
            throw new Failure("PIC_ERROR", "图片无法解析");
        }
        return face;
    }

    private static String required(JSONObject body, String field) throws Failure {
        String value = body.getString(field);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure("PARAM_ERROR", "缺少参数: " + field);
        }
        return value;
    }

    /** The garden actions carry their own appId in the body; the header's is used when it is absent. */
    private static String bodyAppId(String headerAppId, JSONObject body) {
        String appId = body.getString("appId");
        return appId == null || appId.isEmpty() ? headerAppId : appId;
    }

    private static JSONObject ok() {
        return result("0000", "成功");
    }

    private static JSONObject result(String code, String info) {
        JSONObject json = new JSONObject(true);
        json.put("errCode", code);
        json.put("errInfo", info);
        return json;
    }

    /** Usage: {@code port [appId:key ...] [--register path]}. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: OpenPlatformServer port [appId:key ...] [--register people.csv]");
            System.exit(2);
        }
        Map<String, String> apps = new HashMap<>();
        Path registerFile = Paths.get("stubs/server/data/people.csv");
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--register") && i + 1 < args.length) {
                registerFile = Paths.get(args[++i]);
            } else {
                int colon = args[i].indexOf(':');
                if (colon <= 0) {
                    // colon <= 0 rejects an argument with no colon or with an empty appId; the key
                    // is everything after the first colon.
                    throw new IllegalArgumentException("expected appId:key, got " + args[i]);
                }
                apps.put(args[i].substring(0, colon), args[i].substring(colon + 1));
            }
        }
        OpenPlatformServer server = new OpenPlatformServer(Integer.parseInt(args[0]), apps, registerFile);
        server.start();
        System.out.println("Open platform stand-in listening on " + server.url() + " (register " + registerFile + ")");
        // The server's dispatcher thread is not a daemon, so the JVM keeps running after main returns.
    }
}
