// Stand-in for the app's SOAP server (the real server is not available): a small HTTP server on
// 127.0.0.1 answering the app's SOAP services from the state it keeps while it runs, the update
// check's version file and package, and the socket that thread.SocketReceiveThread talks to.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServerStandIn {

    /** The pattern the app reads server dates with (DeviceLogPresenterImpl and others). */
    private static final String APP_DATE = "yyyy-MM-dd HH:mm:ss";
    /** The pattern of the records the app uploads (GsonUtils.toJson). */
    private static final String UPLOAD_DATE = "yyyy-MM-dd HH:mm:ss";
    private static SoapServerStandIn shared;

    private int httpPort;
    private int socketPort;
    private HttpServer http;
    private ServerSocket socketServer;

    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Set<String>> boundLocks = new HashMap<>();
    /** Uploaded lock records, actionTime kept as epoch milliseconds. */
    private final List<JsonObject> deviceLogs = new ArrayList<>();
    private final Map<String, JsonObject> fingers = new LinkedHashMap<>();
    private final List<String> crashReports = new ArrayList<>();
    private int offeredVersion;
    private byte[] offeredApk;
    private final Random random = new Random();

    public SoapServerStandIn(int httpPort, int socketPort) {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
    }

    /** One instance per JVM on ephemeral ports, started on first use. */
    public static synchronized SoapServerStandIn shared() {
        if (shared == null) {
            shared = new SoapServerStandIn(0, 0);
            shared.start();
        }
        return shared;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getSocketPort() {
        return socketPort;
    }

    /** Binds both ports (the ones it had before, after a stop); the state is kept. */
    public synchronized void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
            http.createContext("/", this::handle);
            http.start();
            httpPort = http.getAddress().getPort();
            socketServer = new ServerSocket(socketPort, 50, InetAddress.getLoopbackAddress());
            socketPort = socketServer.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(this::acceptClients, "socket-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The server goes down: neither port takes calls until start(). A socket client already
     * connected keeps its connection.
     */
    public synchronized void stop() {
        http.stop(0);
        try {
            socketServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** What earlier phones (earlier tests) left is gone: accounts, codes, bound locks, records, fingers, reports, update. */
    public synchronized void forget() {
        users.clear();
        smsCodes.clear();
        boundLocks.clear();
        deviceLogs.clear();
        fingers.clear();
        crashReports.clear();
        offeredVersion = 0;
        offeredApk = null;
    }

    /** The last code "texted" to number for flag (null when none is pending). */
    public synchronized String smsCode(String number, String flag) {
        return smsCodes.get(number + "/" + flag);
    }

    /** From now on the version file names versionCode and the package file serves apk. */
    public synchronized void offerUpdate(int versionCode, byte[] apk) {
        offeredVersion = versionCode;
        offeredApk = apk;
    }

    /** The crash reports received (user, time, stack trace). */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                synchronized (this) {
                    if (path.equals("version.xml")) {
                        body = ("<version>" + offeredVersion + "</version>").getBytes(StandardCharsets.UTF_8);
                    } else if (path.equals("Lock.apk") && offeredApk != null) {
                        body = offeredApk;
                        type = "application/vnd.android.package-archive";
                    } else {
                        status = 404;
                        body = new byte[0];
                    }
                }
            } else {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
                Element call = children(children(envelope).get("Body")).values().iterator().next();
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, Element> param : children(call).entrySet()) {
                    params.put(param.getKey(), param.getValue().getTextContent());
                }
                String answer = answer(path, call.getLocalName(), params);
                if (answer == null) {
                    status = 500;
                    body = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no method "
                            + call.getLocalName() + " in " + path + "</faultstring></soap:Fault>");
                } else {
                    String ns = call.getNamespaceURI() == null ? "" : " xmlns=\"" + call.getNamespaceURI() + "\"";
                    body = envelope("<" + call.getLocalName() + "Response" + ns + "><return>" + escape(answer)
                            + "</return></" + call.getLocalName() + "Response>");
                }
            }
        } catch (Exception e) {
            status = 500;
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString())
                    + "</faultstring></soap:Fault>");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The reply JSON of one method, built from the state and the parameters; null for an unknown method. */
    private synchronized String answer(String service, String method, Map<String, String> p) throws Exception {
        switch (service + "/" + method) {
            case "ws_appLoginService/loginByPwd": {
                JsonObject user = users.get(p.get("userID"));
                if (user == null) {
                    return result("-1", "用户不存在");
                }
                if (!user.get("password").getAsString().equals(p.get("password"))) {
                    return result("-1", "密码错误");
                }
                return result("0", "登录成功", user);
            }
            case "ws_appLoginService/loginOrRegister": {
                JsonObject user = users.get(p.get("userID"));
                if (user == null) {
                    // A new user has no password yet, written "1".
                    user = new JsonObject();
                    user.addProperty("id", p.get("userID"));
                    user.addProperty("name", p.get("userID"));
                    user.addProperty("password", "1");
                    users.put(p.get("userID"), user);
                    return result("0", "注册成功", user);
                }
                return result("0", "登录成功", user);
            }
            case "ws_appLoginService/resetPassword": {
                JsonObject user = users.get(p.get("userID"));
                if (user == null || !user.get("password").getAsString().equals(p.get("oldPwd"))) {
                    return result("-1", "原密码错误");
                }
                user.addProperty("password", p.get("newPwd"));
                return result("0", "修改成功", user);
            }
            case "ws_appLoginService/setNewPassword":
            case "ws_appLoginService/setNewName": {
                JsonObject user = users.get(p.get("userId"));
                if (user == null) {
                    return result("-1", "用户不存在");
                }
                if (p.containsKey("newCode")) {
                    user.addProperty("password", p.get("newCode"));
                } else {
                    user.addProperty("name", p.get("newName"));
                }
                return result("0", "修改成功", user);
            }
            case "ws_SMSService/sendSMSWithTitle": {
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(p.get("userId") + "/" + p.get("flag"), code);
                System.out.println("SMS to " + p.get("userId") + ": 【" + p.get("title") + "】您的验证码是" + code);
                return result("0", "发送成功");
            }
            case "ws_SMSService/veritySMS": {
                String key = p.get("userId") + "/" + p.get("flag");
                if (p.get("mobileCode").equals(smsCodes.get(key))) {
                    smsCodes.remove(key);
                    return result("0", "验证成功");
                }
                return result("-1", "验证码错误");
            }
            case "ws_appDeviceService/bindUserDevice":
                boolean added = boundLocks.computeIfAbsent(p.get("userid"), k -> new HashSet<>()).add(p.get("deviceid"));
                return result("0", added ? "绑定成功" : "已绑定");
            case "ws_appDeviceService/deleteUserDevice":
                boolean removed = boundLocks.getOrDefault(p.get("userid"), new HashSet<>()).remove(p.get("deviceid"));
                return result("0", removed ? "删除成功" : "未绑定，无需删除");
            case "ws_appDeviceService/getDeviceLog":
                return result("0", "暂无记录", records(p.get("deviceid"), false));
            case "ws_appDeviceService/getDeviceMsg":
                return result("0", "暂无消息", records(p.get("deviceid"), true));
            case "ws_appDeviceService/getDevicePower": {
                JsonElement[] reports = records(p.get("deviceid"), true);
                return reports.length == 0 ? result("-1", "暂无电量信息") : result("0", "获取成功", reports[0]);
            }
            case "ws_DeviceLogService/setDeviceLog": {
                JsonObject record = record(p.get("deviceLogJson"));
                if (!deviceLogs.contains(record)) {
                    deviceLogs.add(record);
                }
                return result("0", "上传成功");
            }
            case "ws_DeviceLogService/checkDeviceLog":
                return deviceLogs.contains(record(p.get("deviceLogJson"))) ? result("0", "记录已存在") : result("-1", "记录不存在");
            case "ws_fingerRegisterService/registerFinger": {
                JsonObject finger = new JsonObject();
                finger.addProperty("id", p.get("deviceId") + p.get("fingerAloneId"));
                finger.addProperty("name", p.get("fingerName"));
                finger.addProperty("deviceId", p.get("deviceId"));
                fingers.put(finger.get("id").getAsString(), finger);
                return result("0", "注册成功", finger);
            }
            case "ws_fingerRegisterService/getFingerListByDeviceId": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject finger : fingers.values()) {
                    if (finger.get("deviceId").getAsString().equals(p.get("deviceId"))) {
                        list.add(finger);
                    }
                }
                return result("0", "获取成功", list.toArray(new JsonElement[0]));
            }
            case "ws_fingerRegisterService/updateFinger": {
                JsonObject finger = fingers.get(p.get("deviceId") + p.get("fingerAloneId"));
                if (finger == null) {
                    return result("-1", "指纹不存在");
                }
                finger.addProperty("name", p.get("newFingerName"));
                return result("0", "修改成功", finger);
            }
            case "ws_fingerRegisterService/deleteFingerByFingerId":
                return fingers.remove(p.get("fingerId")) == null ? result("-1", "指纹不存在") : result("0", "删除成功");
            case "ws_getCrashService/getCrashData":
                crashReports.add(p.get("userId") + " " + p.get("time") + "\n" + p.get("exception"));
                return result("0", "已收到");
            default:
                return null;
        }
    }

    private static String result(String code, String msg, JsonElement... data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        JsonArray array = new JsonArray();
        for (JsonElement element : data) {
            array.add(element);
        }
        result.add("data", array);
        return result.toString();
    }

    /** An uploaded record without the phone's own bookkeeping (row id, upload state). */
    private static JsonObject record(String json) throws java.text.ParseException {
        JsonObject record = new Gson().fromJson(json, JsonObject.class);
        record.remove("id");
        record.remove("uploadState");
        record.addProperty("actionTime", new SimpleDateFormat(UPLOAD_DATE).parse(record.get("actionTime").getAsString()).getTime());
        return record;
    }

    /**
     * A lock's records, newest first, dates in the app's pattern: the battery reports
     * (action 0xE0..0xEA) when reports is true, all records otherwise.
     */
    private JsonElement[] records(String deviceId, boolean reports) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : deviceLogs) {
            int action = record.get("action").getAsInt();
            if (record.get("deviceId").getAsString().equals(deviceId) && (!reports || (action >= 0xE0 && action <= 0xEA))) {
                list.add(record);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("actionTime").getAsLong(), a.get("actionTime").getAsLong()));
        JsonElement[] out = new JsonElement[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).deepCopy();
            ((JsonObject) out[i]).addProperty("actionTime",
                    new SimpleDateFormat(APP_DATE).format(new Date(list.get(i).get("actionTime").getAsLong())));
        }
        return out;
    }

    /** Each line a client sends is answered with a line built from it; the connection stays open. */
    private void acceptClients() {
        ServerSocket server = socketServer;
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                new Thread(() -> {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                        PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                        String line;
                        while ((line = in.readLine()) != null) {
                            out.println("ACK " + line.length() + " " + line);
                        }
                        client.close();
                    } catch (IOException ignored) {
                        // the client went away or the server stopped
                    }
                }).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static Map<String, Element> children(Element parent) {
        Map<String, Element> children = new LinkedHashMap<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.put(node.getLocalName(), (Element) node);
            }
        }
        return children;
    }

    private static byte[] envelope(String content) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Runs the stand-in alone: ports from the arguments, else 18080 (HTTP) and 18081 (socket). */
    public static void main(String[] args) {
        SoapServerStandIn server = new SoapServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        server.start();
        System.out.println("SOAP server stand-in on http://127.0.0.1:" + server.getHttpPort()
                + "/, socket on 127.0.0.1:" + server.getSocketPort());
    }
}
