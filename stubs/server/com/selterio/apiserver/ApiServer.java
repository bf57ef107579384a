/*
 * Stands in for the app's API server (the /DoApi/<Name> endpoints of NetHelpers.BASE_URL): users, SMS codes,
 * sessions, addresses, orders, payments, coupons, balance and bank cards kept in memory, with the fixed catalog
 * (cities, service options, prices, banks, banners, share text) read from data.json. /notify/<type> takes the
 * billing service's notice of a third-party payment.
 */
package com.selterio.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * All request handling runs inside answer(), which holds this object's lock, and the hooks below
 * are synchronized too, so the maps and counters need no other guard. State lives only in memory
 * and is lost on stop.
 */
public class ApiServer {
    /**
     * Names that must carry a valid SessionID. A withUser() endpoint missing here is answered 404,
     * since answer() only reaches withUser() for these names. open() is tried first, so a name it
     * handles never needs a session.
     */
    private static final Set<String> SESSION = Set.of("GetUserCenterInfo", "GetUserInfo", "UpdateUserInfo",
            "UpdateUserHeadImg", "Feedback", "ChangePassword", "GetUserAddress", "AddUserAddress", "ModifyUserAddress",
            "DeleteUserAddress", "SetDefaultAddress", "GetUserAmount", "UserRecharge", "UserWithdrawCash",
            "UserPersonalBankList", "UserPersonalBankAdd", "DeleteBank", "UserKimsVolumeList", "AppointmentConfirm",
            "KVuserBind", "AddToCart2", "GetUserOrderList", "GetUserOrderDetail", "ConfirmPay", "ToChargeAgain",
            "SendCodeByMobilePay", "AfterCheckOut", "OrderCompleted", "CancelOrder", "Comment", "GetStockTimes");
    /**
     * Accepted PaymentTypeDefEN and ThirdPartPaymentType values. The same value becomes the last
     * path part of notifyUrl.
     */
    private static final Set<String> PAY_TYPES = Set.of("Alipay", "Weixin", "ChinaPay");
    /** States of the Finish tab; all others are in the Book tab. */
    private static final Set<String> FINISHED = Set.of("已完成", "用户取消", "订单取消", "已过期");
    /** The staff's steps after payment. */
    private static final List<String> STEPS = List.of("已支付", "已接单", "已派单", "确认完成");
    /**
     * CancelOrder accepts only these. After payment it gives the account part back and returns the
     * coupons to Unused.
     */
    private static final Set<String> CANCELABLE = Set.of("待支付", "已支付", "已接单", "已派单");

    public static class User {
        public String id, mobile, name, realName, gender, birthday, headImage, password;
        public BigDecimal amount = BigDecimal.ZERO, frozenAmount = BigDecimal.ZERO;
        public final List<Address> addresses = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
    }

    public static class Address {
        @SerializedName("AddressID") public String id;
        @SerializedName("ContactName") public String contactName;
        @SerializedName("ContactPhone") public String contactPhone;
        @SerializedName("Province") public String province;
        @SerializedName("ProvinceID") public String provinceId;
        @SerializedName("City") public String city;
        @SerializedName("Area") public String area;
        @SerializedName("Street") public String street;
        @SerializedName("Alias") public String alias;
        @SerializedName("IsDefault") public boolean isDefault;
        @SerializedName("Latitude") public Double latitude;
        @SerializedName("Longitude") public Double longitude;
    }

    public static class Card {
        @SerializedName("PersonalBankID") public String id;
        @SerializedName("pbBank") public String bank;
        @SerializedName("pbnumber") public String number;
        @SerializedName("Pbname") public String owner;
        @SerializedName("pbWhere") public String where;
        @SerializedName("pbcity") public String city;
        @SerializedName("pbdef") public boolean isDefault;
        @SerializedName("bankLogo") public String logo;
    }

    public static class Coupon {
        @SerializedName("KimsVolumeID") public String id;
        @SerializedName("kvAmount") public BigDecimal amount;
        @SerializedName("kvbdTimeSta") public String start;
        @SerializedName("kvbdTimeEnd") public String end;
        /** Unused, Used or Expired. */
        @SerializedName("kvstate") public String state;
        @SerializedName("kvuserBak") public String note;
        /**
         * transient, so Gson leaves code and endTime out of replies. code is the bound redemption
         * key and endTime the expiry in epoch millis.
         */
        public transient String code;
        public transient long endTime;
    }

    public static class Order {
        @SerializedName("OrderNo") public String no;
        @SerializedName("OrderStatusDefCN") public String state;
        @SerializedName("OrderContent") public String content;
        @SerializedName("OrderAmount") public BigDecimal amount;
        @SerializedName("KvAmount") public BigDecimal couponAmount = BigDecimal.ZERO;
        @SerializedName("UserAccountAmount") public BigDecimal paidAmount;
        @SerializedName("Quantity") public int quantity;
        @SerializedName("ServerTypeOptionID") public String optionId;
        @SerializedName("ServiceDate") public String serviceDate;
        @SerializedName("CreateDate") public String createDate;
        @SerializedName("ContactName") public String contactName;
        @SerializedName("ContactPhone") public String contactPhone;
        @SerializedName("Privince") public String province;
        @SerializedName("City") public String city;
        @SerializedName("Area") public String area;
        @SerializedName("Street") public String street;
        @SerializedName("FromArea") public String fromArea;
        @SerializedName("FromStreet") public String fromStreet;
        @SerializedName("ToArea") public String toArea;
        @SerializedName("ToStreet") public String toStreet;
        @SerializedName("Memo") public String memo;
        @SerializedName("ServerName") public String worker;
        @SerializedName("ServerCellPhone") public String workerPhone;
        @SerializedName("HasComment") public boolean hasComment;
        @SerializedName("OverallRating") public int overallRating;
        @SerializedName("ServiceRating") public int serviceRating;
        @SerializedName("ResponseRating") public int responseRating;
        @SerializedName("CommentContent") public String comment;
        /**
         * transient keeps the owner's mobile and the Pay out of replies. pay also points back to
         * this order through Pay.order, so serializing it would recurse without end.
         */
        public transient String mobile;
        public transient Pay pay;
    }

    /** A payment waiting for its SMS code or for the third party; order is null for a recharge. */
    public static class Pay {
        public String no, type;
        public User user;
        public Order order;
        public List<Coupon> coupons;
        public BigDecimal account, third;
        /**
         * settle() sets this first, so a notice or AfterCheckOut for the same pay is refused once
         * it is true.
         */
        public boolean done;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Pay> pays = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    /**
     * One counter is shared by address, card and coupon IDs and by head image names, so no two of
     * them get the same number.
     */
    private int seq;
    /**
     * Round-robin index into data.json's workers, advanced at each dispatch.
     */
    private int workerTurn;
    /**
     * Endpoint names whose next call answers 500. Each name fails once and is then removed.
     */
    private final Set<String> failing = new HashSet<>();

    private ApiServer(int port) throws IOException {
        // The server is bound before data.json is read. base() asks it for the port, and when port
        // 0 is given the port is only known after binding.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data = JsonParser.parseString(dataText().replace("{base}", base())).getAsJsonObject();
        http.createContext("/DoApi/", this::api);
        http.createContext("/img/", this::image);
        http.createContext("/notify/", this::notice);
        // Daemon threads, so a running server does not keep the JVM alive after main ends.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free one). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress.
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The LocalTransationNo of the user's last payment, which the billing service's notice names; or null. */
    public synchronized String lastPay(String mobile) {
        String no = null;
        // pays keeps insertion order, so the last match is the newest pay.
        for (Pay p : pays.values()) {
            no = p.user.mobile.equals(mobile) ? p.no : no;
        }
        return no;
    }

    /** Moves a paid order to its next state as the staff would; answers the new state, or null if none. */
    public synchronized String advance(String orderNo) {
        Order o = orders.get(orderNo);
        // This is -1 when the order is unknown or not yet paid, since 待支付 and the finished states
        // are not steps.
        int i = o == null ? -1 : STEPS.indexOf(o.state);
        if (i < 0 || i == STEPS.size() - 1) {
            return null;
        }
        o.state = STEPS.get(i + 1);
        // Each dispatch takes the next worker in turn: with three workers the turns go 0, 1, 2, 0.
        // An empty workers array makes the modulo throw.
        if (o.state.equals("已派单")) {
            JsonObject w = data.getAsJsonArray("workers").get(workerTurn++ % data.getAsJsonArray("workers").size())
                    .getAsJsonObject();
            o.worker = str(w, "name");
            o.workerPhone = str(w, "phone");
        }
        return o.state;
    }

    /** Makes the endpoint's next call answer HTTP 500, as a failing server would. */
    public synchronized void failNext(String name) {
        failing.add(name);
    }

    public synchronized User user(String mobile) {
        return users.get(mobile);
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    /** Feedback texts received, as "mobile: text". */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> orders(String mobile) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.mobile.equals(mobile)) {
                l.add(0, o);
            }
        }
        return l;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at http://127.0.0.1:" + s.port() + "/DoApi/"
                + " (commands: advance <orderNo>, code <mobile>, quit)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Ends on quit or when standard input closes. Unknown lines and commands without an
        // argument are ignored.
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("quit")) {
                s.stop();
                return;
            } else if (w.length > 1 && w[0].equals("advance")) {
                System.out.println(w[1] + " -> " + s.advance(w[1]));
            } else if (w.length > 1 && w[0].equals("code")) {
                System.out.println(w[1] + " code " + s.lastCode(w[1]));
            }
        }
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static String dataText() throws IOException {
        // Looked up beside the class on the classpath first, then at the source path relative to
        // the working directory.
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        try (InputStream i = in != null ? in : new FileInputStream("stubs/server/com/selterio/apiserver/data.json")) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        // The path is percent-decoded and trimmed, so an encoded or padded name still finds its
        // endpoint.
        String name = decode(ex.getRequestURI().getRawPath().substring("/DoApi/".length())).trim();
        JsonObject r;
        synchronized (this) {
            // Checked before the body is read. The failure is used up by this call.
            if (failing.remove(name)) {
                send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        try {
            // Any RuntimeException from a handler, such as a form value Gson cannot read, becomes
            // a 200 reply with status false rather than a server error.
            r = answer(name, params(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = fail("请求参数有误");
        }
        // This is null only when no endpoint handles the name.
        if (r == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange ex) throws IOException {
        // getPath() is already decoded here, unlike the raw path in api().
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] img;
        synchronized (this) {
            img = images.get(name);
        }
        // Any unknown name gets a placeholder, so image URLs never answer 404.
        if (img == null) {
            img = placeholder(name);
        }
        // Only a JPEG starts with 0xFF here. Uploads are PNG or JPEG, and placeholders are PNG.
        send(ex, 200, img[0] == (byte) 0xFF ? "image/jpeg" : "image/png", img);
    }

    /** The billing service's server-side notice of a third-party payment: settles the pay named by LocalTransationNo once. */
    private void notice(HttpExchange ex) throws IOException {
        String no = params(ex).get("LocalTransationNo");
        JsonObject r;
        synchronized (this) {
            Pay pay = pays.get(no);
            // Only pays with a third-party part settle here. An account-only pay needs its SMS
            // code through AfterCheckOut. The reply is 200 either way.
            if (pay == null || pay.done || pay.third.signum() <= 0) {
                r = fail("支付信息不存在");
            } else if (pay.order != null && !pay.order.state.equals("待支付")) {
                r = fail("该订单不需要支付");
            } else {
                settle(pay);
                r = ok("ok");
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpServer takes the length up front. A zero length would switch it to chunked transfer.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Query string and form body together; empty pieces (Volley ends its body with '&') are skipped. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        // Body pairs come after query pairs, so a key in both takes the body's value. A piece with
        // no '=' maps its key to an empty string: "a=1&&b" gives a="1" and b="".
        for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = s.indexOf('=');
            if (!s.isEmpty()) {
                p.put(decode(eq < 0 ? s : s.substring(0, eq)), eq < 0 ? "" : decode(s.substring(eq + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            // Form decoding also turns '+' into a space, which UpdateUserHeadImg undoes for Base64
            // text.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Malformed escapes such as a lone '%' leave the text undecoded rather than failing
            // the request.
            return s;
        }
    }

    /** A solid PNG whose colour follows the name. */
    private static byte[] placeholder(String name) throws IOException {
        // OR-ing 0x80 into each channel and masking the hash to 7 bits keeps every channel in
        // 128..255, a light colour. Each scanline is one filter byte (0, none) plus 3 bytes per
        // pixel. That is 1 + 320 * 3 = 961 bytes per row, 153,760 for 160 rows.
        int w = 320, h = 160, rgb = 0x808080 | (name.hashCode() & 0x7f7f7f), row = 1 + w * 3;
        byte[] raw = new byte[h * row];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                raw[y * row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[y * row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[y * row + 3 + x * 3] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib stream that IDAT needs. Closing it flushes the last
        // block before z is read.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height are big-endian, bit depth is 8 and colour type is 2 (RGB). The last
        // three bytes stay zero: default compression and filter, no interlace.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data, not the length field.
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        // ByteBuffer is big-endian by default, as PNG requires.
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- answers ----

    private JsonObject result(boolean status, String msg, Object... kv) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        // kv holds name, value pairs. An odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            r.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        }
        return r;
    }

    private JsonObject ok(String msg, Object... kv) {
        return result(true, msg, kv);
    }

    private JsonObject fail(String msg) {
        return result(false, msg);
    }

    /** Adds the fields of o at the top level of r. */
    private JsonObject flat(JsonObject r, Object o) {
        // Later keys win, so a field named status or msg in o would replace the result's own.
        for (Map.Entry<String, JsonElement> e : gson.toJsonTree(o).getAsJsonObject().entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    private JsonObject page(List<?> all, Map<String, String> p, String key) {
        // PageIndex counts from 0 and PageSize is at least 1. With 25 items, PageSize 10 and
        // PageIndex 2 give items 20 to 24, and a page past the end is empty. totalcount is always
        // the full size.
        int size = Math.max(1, intParam(p, "PageSize", 10));
        int from = Math.min(all.size(), Math.max(0, intParam(p, "PageIndex", 0)) * size);
        JsonObject r = ok("ok", key, all.subList(from, Math.min(all.size(), from + size)));
        r.addProperty("totalcount", all.size());
        return r;
    }

    private synchronized JsonObject answer(String name, Map<String, String> p) {
        JsonObject r = open(name, p);
        if (r != null || !SESSION.contains(name)) {
            return r;
        }
        // Sessions never expire, and any number of them may point to one user.
        User u = sessions.get(p.get("SessionID"));
        return u == null ? fail("请先登录") : withUser(name, p, u);
    }

    /** Endpoints that need no session; null for any other name. */
    private JsonObject open(String name, Map<String, String> p) {
        switch (name) {
        case "SendCodeByMobileLogin":
            return sendCode(p.get("Mobile"));
        case "SendCodeByMobileRegister":
            return users.containsKey(p.get("Mobile")) ? fail("该手机号已注册") : sendCode(p.get("Mobile"));
        case "MobileLogin": {
            String mobile = p.get("Mobile");
            // A code is used up only when it matches. An unknown mobile is then registered without
            // a password.
            if (!checkCode(mobile, p.get("Code"))) {
                return fail("验证码错误");
            }
            User u = users.get(mobile);
            return ok(u == null ? "注册成功" : "ok", "SessionID", session(u == null ? newUser(mobile, null) : u));
        }
        case "MobileRegister": {
            String mobile = p.get("Mobile");
            // The code is checked last, so a request refused for a taken mobile or a missing
            // password does not use it up.
            if (users.containsKey(mobile)) {
                return fail("该手机号已注册");
            } else if (empty(p.get("PassWord"))) {
                return fail("请输入密码");
            } else if (!checkCode(mobile, p.get("Code"))) {
                return fail("验证码错误");
            }
            return ok("注册成功", "SessionID", session(newUser(mobile, md5(p.get("PassWord")))));
        }
        case "EncryptString":
            return empty(p.get("PassWord")) ? fail("请输入密码") : ok("ok", "Md5PassWord", md5(p.get("PassWord")));
        case "GetCityIDByCityName":
            for (JsonObject a : areas(null)) {
                // The area must also be an opened city. The first such match is answered with its
                // fields at the top level.
                if (str(a, "AddressName").equals(p.get("CityName")) && cityServices().has(str(a, "AddressLibraryID"))) {
                    return flat(ok("ok"), a);
                }
            }
            return fail("该城市暂未开通服务");
        case "GetOpeningCity": {
            List<JsonObject> l = new ArrayList<>();
            for (String id : cityServices().keySet()) {
                // area() gives null for an ID that is missing from areas.
                l.add(area(id));
            }
            return ok("ok", "OppenCityList", l);
        }
        case "GetProvinceCityArea":
            return ok("ok", "PCASList", areas(p.get("ParentID")));
        case "GetServerTypeByCity":
            // The value is the city's comma-separated list of server type IDs, sent whole.
            return cityServices().has(p.get("CityID"))
                    ? ok("ok", "ServerTypeID", cityServices().get(p.get("CityID")).getAsString())
                    : fail("该城市暂未开通服务");
        case "GetServerAreaByServerType": {
            JsonObject o = option(p.get("ServerTypeOptionID"));
            if (o == null || !isOpen(p.get("CityID"), str(o, "ParentID"))) {
                return fail("该地区暂未开通该服务");
            }
            List<JsonObject> l = new ArrayList<>();
            // An option's own ServerAreas take precedence. Otherwise every area under the city is
            // offered.
            if (o.has("ServerAreas")) {
                o.getAsJsonArray("ServerAreas").forEach(a -> l.add(serverArea(a.getAsString())));
            } else {
                areas(p.get("CityID")).forEach(a -> l.add(serverArea(str(a, "AddressName"))));
            }
            return ok("ok", "ServerArea", l);
        }
        case "GetServerTypeOption":
            return isOpen(p.get("CityID"), p.get("ServerTypeID"))
                    ? ok("ok", "ServerTypeOption", options(p.get("ServerTypeID")))
                    : fail("该地区暂未开通该服务");
        case "GetServerTypeChildOption":
            return ok("ok", "ServerTypeOption", options(p.get("ParentID")));
        case "GetBanner":
            return ok("ok", "Banner", data.get("banners"));
        case "GetSharePara":
            return flat(ok("ok"), data.get("share"));
        case "GetBankList":
            return ok("ok", "BankList", data.get("banks"));
        case "GetStockByDate": {
            // day() needs the first 10 characters to be a full date, else the request is refused.
            String day = day(p.get("ServiceDate"));
            return day == null ? fail("请选择服务日期")
                    : ok("ok", "Stock", stock(day, p.get("ServerTypeOptionID"), p.get("Area")));
        }
        default:
            return null;
        }
    }

    /** Endpoints bound to a logged-in user. */
    private JsonObject withUser(String name, Map<String, String> p, User u) {
        switch (name) {
        case "GetUserCenterInfo":
        case "GetUserInfo": {
            // Counts Unused coupons after coupons() has expired the outdated ones.
            int unused = 0;
            for (Coupon c : coupons(u)) {
                unused += c.state.equals("Unused") ? 1 : 0;
            }
            return ok("ok", "UserID", u.id, "UserName", u.name, "RealName", u.realName, "Gender", u.gender,
                    "Birthday", u.birthday, "CellPhone", u.mobile, "HeadImagePath", u.headImage,
                    "AccountAmount", u.amount, "BindingCarNum", unused);
        }
        case "UpdateUserInfo": {
            // A field that is absent keeps its value, but one sent empty sets it to empty.
            u.name = p.getOrDefault("UserName", u.name);
            u.realName = p.getOrDefault("RealName", u.realName);
            // Gender changes only to 男 or 女. Birthday changes only when it starts with a full
            // date, and is stored as yyyy-MM-dd.
            if (Set.of("男", "女").contains(p.getOrDefault("Gender", ""))) {
                u.gender = p.get("Gender");
            }
            if (day(p.get("Birthday")) != null) {
                u.birthday = day(p.get("Birthday"));
            }
            return ok("修改成功");
        }
        case "UpdateUserHeadImg": {
            byte[] img;
            try {
                // The MIME decoder skips line breaks. Spaces go back to '+' because form decoding
                // turned each '+' into a space.
                img = Base64.getMimeDecoder().decode(p.getOrDefault("HeadImage", "").replace(' ', '+'));
            } catch (IllegalArgumentException e) {
                img = new byte[0];
            }
            // The image is accepted only with the start of the PNG signature or the JPEG marker FF
            // D8. Anything else fails, including text that did not decode.
            boolean png = img.length > 8 && img[0] == (byte) 0x89 && img[1] == 'P';
            if (!png && !(img.length > 2 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8)) {
                return result(false, "头像上传失败", "HeadImagePath", "头像上传失败");
            }
            // seq makes every upload a new file and URL. Older images stay in the map.
            String file = "head_" + u.id + "_" + (++seq) + (png ? ".png" : ".jpg");
            images.put(file, img);
            u.headImage = base() + "/img/" + file;
            return ok("ok", "HeadImagePath", u.headImage);
        }
        case "Feedback":
            if (empty(p.get("Opinion"))) {
                return fail("请输入反馈内容");
            }
            feedback.add(u.mobile + ": " + p.get("Opinion"));
            return ok("感谢您的反馈");
        case "ChangePassword": {
            String np = p.get("NewPassword");
            // A user made by SMS login has no password, so no old one is asked for.
            if (u.password != null && !u.password.equals(md5(p.getOrDefault("OldPassword", "")))) {
                return fail("原密码错误");
            } else if (empty(np) || !np.equals(p.get("AgainPassword"))) {
                return fail("两次输入的新密码不一致");
            }
            u.password = np;
            return ok("密码修改成功");
        }
        case "GetUserAddress": {
            List<Address> l = new ArrayList<>(u.addresses);
            // List.sort is stable, so the default comes first and the rest keep their order.
            l.sort((a, b) -> Boolean.compare(b.isDefault, a.isDefault));
            return ok("ok", "AddressList", l);
        }
        case "AddUserAddress":
        case "ModifyUserAddress": {
            // Only non-empty form fields named as in Address are read. A modify replaces the whole
            // address, so a field not sent becomes null or false.
            Address a = fill(p, Address.class);
            if (name.equals("AddUserAddress")) {
                // Any AddressID sent with an add is overwritten.
                a.id = String.valueOf(++seq);
                u.addresses.add(a);
            } else if (address(u, a.id) != null) {
                u.addresses.set(u.addresses.indexOf(address(u, a.id)), a);
            } else {
                return fail("地址不存在");
            }
            // With no default chosen, the first address becomes default only if none is.
            setDefault(u.addresses, a.isDefault ? a : null);
            return ok(name.equals("AddUserAddress") ? "添加成功" : "修改成功");
        }
        case "DeleteUserAddress":
        case "SetDefaultAddress": {
            Address a = address(u, p.get("AddressID"));
            if (a == null) {
                return fail("地址不存在");
            } else if (name.equals("DeleteUserAddress")) {
                u.addresses.remove(a);
                // Passing null after a delete makes the first remaining address default when the
                // deleted one was.
                a = null;
            }
            setDefault(u.addresses, a);
            return ok(name.equals("DeleteUserAddress") ? "删除成功" : "设置成功");
        }
        case "GetUserAmount":
            return ok("ok", "Amount", u.amount, "FrozenAmount", u.frozenAmount);
        case "UserRecharge": {
            BigDecimal m = money(p.get("Money"));
            if (m == null || m.signum() <= 0) {
                return fail("请输入正确的充值金额");
            } else if (!PAY_TYPES.contains(p.getOrDefault("PaymentTypeDefEN", ""))) {
                return fail("不支持的支付方式");
            }
            // A recharge has no order and no account part. The whole sum waits for the billing
            // notice.
            Pay pay = pay(u, null, new ArrayList<>(), BigDecimal.ZERO, m, p.get("PaymentTypeDefEN"));
            return thirdParty(pay, "账户充值");
        }
        case "UserWithdrawCash": {
            BigDecimal m = money(p.get("Money"));
            if (card(u, p.get("PersonalBankID")) == null) {
                return fail("请选择银行卡");
            } else if (m == null || m.signum() <= 0) {
                return fail("请输入正确的提现金额");
            } else if (m.compareTo(usable(u)) > 0) {
                return fail("余额不足");
            }
            u.amount = u.amount.subtract(m);
            return ok("提现成功");
        }
        case "UserPersonalBankList": {
            List<Card> l = new ArrayList<>(u.cards);
            l.sort((a, b) -> Boolean.compare(b.isDefault, a.isDefault));
            return page(l, p, "PersonalBank");
        }
        case "UserPersonalBankAdd": {
            Card c = fill(p, Card.class);
            // The card number must be 15 to 19 digits and nothing else.
            if (c.number == null || !c.number.matches("\\d{15,19}")) {
                return fail("请输入正确的银行卡号");
            }
            c.id = String.valueOf(++seq);
            for (JsonElement b : data.getAsJsonArray("banks")) {
                // A logo given in the form is kept. Otherwise it comes from the first bank of that
                // name.
                if (c.logo == null && str(b.getAsJsonObject(), "bank_name").equals(c.bank)) {
                    c.logo = str(b.getAsJsonObject(), "bank_logo");
                }
            }
            u.cards.add(c);
            // The first card, or one marked default, becomes the only default.
            if (c.isDefault || u.cards.size() == 1) {
                u.cards.forEach(x -> x.isDefault = x == c);
            }
            return ok("添加成功");
        }
        case "DeleteBank": {
            Card c = card(u, p.get("PersonalBankID"));
            if (c == null) {
                return fail("银行卡不存在");
            }
            u.cards.remove(c);
            // The first remaining card inherits the default.
            if (c.isDefault && !u.cards.isEmpty()) {
                u.cards.get(0).isDefault = true;
            }
            return ok("银行卡删除成功");
        }
        case "UserKimsVolumeList": {
            String type = p.getOrDefault("KVType", "All");
            // An unknown KVType maps to an empty state that no coupon has, so it lists nothing.
            // Invalid lists Used and Expired together.
            String state = Map.of("Unused", "Unused", "HaveBeenUsed", "Used", "HasExpired", "Expired")
                    .getOrDefault(type, "");
            List<Coupon> l = new ArrayList<>();
            for (Coupon c : coupons(u)) {
                if (type.equals("All") || c.state.equals(state)
                        || type.equals("Invalid") && !c.state.equals("Unused")) {
                    l.add(c);
                }
            }
            return page(l, p, "KimsVolume");
        }
        case "AppointmentConfirm": {
            // Only checks that the order is the user's. Every Unused coupon is offered whatever
            // its amount.
            if (order(u, p.get("OrderNo")) == null) {
                return fail("订单不存在");
            }
            List<Coupon> l = new ArrayList<>();
            for (Coupon c : coupons(u)) {
                if (c.state.equals("Unused")) {
                    l.add(c);
                }
            }
            return ok("ok", "KimsVolume", l);
        }
        case "KVuserBind":
            return bindCoupon(u, p.getOrDefault("KVkey", "").trim());
        case "AddToCart2":
            return addOrder(u, p);
        case "GetUserOrderList": {
            String type = p.get("OrderType");
            List<Order> l = new ArrayList<>();
            for (Order o : orders(u.mobile)) {
                // OrderType Finish lists the finished states and any other value lists the rest.
                // With no OrderType at all, every order is listed.
                if (type == null || FINISHED.contains(o.state) == type.equals("Finish")) {
                    l.add(o);
                }
            }
            return page(l, p, "OrderList");
        }
        case "GetUserOrderDetail": {
            Order o = order(u, p.get("OrderNo"));
            return o == null ? fail("订单不存在") : flat(ok("ok"), o);
        }
        case "ConfirmPay":
        case "ToChargeAgain":
            return confirmPay(u, p);
        case "SendCodeByMobilePay":
            return sendCode(u.mobile);
        case "AfterCheckOut": {
            Pay pay = pays.get(p.get("LocalTransationNo"));
            // Only account-only order pays (third part zero) come here. Third-party ones settle by
            // notice.
            if (pay == null || pay.user != u || pay.done || pay.order == null || pay.third.signum() > 0) {
                return fail("支付信息不存在");
            } else if (!checkCode(u.mobile, p.get("Code"))) {
                return fail("验证码错误");
            } else if (!pay.order.state.equals("待支付")) {
                return fail("该订单不需要支付");
            } else if (pay.account.compareTo(usable(u)) > 0) {
                return fail("账户余额不足");
            }
            // Marks expired coupons before their states are checked. The returned list is not
            // needed.
            coupons(u);
            for (Coupon c : pay.coupons) {
                if (!c.state.equals("Unused")) {
                    return fail("优惠券不可用");
                }
            }
            settle(pay);
            return ok("支付成功");
        }
        case "CancelOrder": {
            Order o = order(u, p.get("OrderNo"));
            if (o == null || !CANCELABLE.contains(o.state)) {
                return fail("当前订单不能取消");
            }
            if (o.pay != null) {
                // The account part goes back to the balance and the coupons to Unused. A coupon
                // past its end turns Expired again on its next read.
                u.amount = u.amount.add(o.pay.account);
                o.pay.coupons.forEach(c -> c.state = "Unused");
            }
            o.state = "订单取消";
            return ok("订单取消成功");
        }
        case "OrderCompleted": {
            Order o = order(u, p.get("OrderNo"));
            if (o == null || !Set.of("确认完成", "申请取消").contains(o.state)) {
                return fail("订单尚未完成服务");
            }
            o.state = "已完成";
            return ok("确认成功");
        }
        case "Comment": {
            Order o = order(u, p.get("OrderNo"));
            int overall = intParam(p, "OverallRating", 0), service = intParam(p, "ServiceRating", 0);
            int response = intParam(p, "ResponseRating", 0);
            if (o == null || !o.state.equals("已完成") || o.hasComment) {
                return fail("该订单不能评价");
            } else if (Math.min(overall, Math.min(service, response)) < 1
                    || Math.max(overall, Math.max(service, response)) > 5) {
                return fail("请为服务评分");
            } else if (empty(p.get("CommentContent"))) {
                return fail("请填写评价内容");
            }
            o.overallRating = overall;
            o.serviceRating = service;
            o.responseRating = response;
            o.comment = p.get("CommentContent");
            o.hasComment = true;
            return ok("评价成功");
        }
        case "GetStockTimes":
            // No option ID is given, so no order matches. Each slot shows full stock unless it
            // starts within the hour.
            return ok("ok", "StockTimes", stock(format("yyyy-MM-dd", new Date()), null, null));
        default:
            return null;
        }
    }

    // ---- users, codes, coupons ----

    private JsonObject sendCode(String mobile) {
        // The mobile must be 11 digits starting with 1. This is also what lets newUser() cut the
        // mobile by position.
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        // Six digits, zero-padded, so 42 becomes 000042. A new code replaces the earlier one.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": code " + code);
        return ok("验证码已发送");
    }

    private boolean checkCode(String mobile, String code) {
        // A wrong code leaves the stored one usable. A right one is used up, so each code logs in
        // or pays once.
        if (code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        // IDs follow the count of users, so the first is U00001.
        u.id = String.format("U%05d", users.size() + 1);
        u.mobile = mobile;
        // Masks the middle four of the 11 digits: the first 3, then ****, then the last 4.
        u.name = mobile.substring(0, 3) + "****" + mobile.substring(7);
        u.password = password;
        users.put(mobile, u);
        return u;
    }

    private String session(User u) {
        // Up to 32 hex digits. toHexString drops leading zeros, so the length varies.
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(id, u);
        return id;
    }

    /** The user's coupons, with those past their end marked Expired. */
    private List<Coupon> coupons(User u) {
        for (Coupon c : u.coupons) {
            // Expiry is applied only when coupons are read, so every state check must call this
            // first.
            if (c.state.equals("Unused") && c.endTime < System.currentTimeMillis()) {
                c.state = "Expired";
            }
        }
        return u.coupons;
    }

    private JsonObject bindCoupon(User u, String key) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "code").equals(key)) {
                for (Coupon c : u.coupons) {
                    // Each redemption key binds once per user. The same key can still bind for
                    // another user.
                    if (c.code.equals(key)) {
                        return fail("该兑换码已使用");
                    }
                }
                Coupon c = new Coupon();
                c.id = String.valueOf(++seq);
                c.code = key;
                c.amount = d.get("amount").getAsBigDecimal();
                // days is read as a long before multiplying, so the product does not overflow int.
                // 7 days add 604,800,000 ms.
                c.endTime = System.currentTimeMillis() + d.get("days").getAsLong() * 24 * 3600 * 1000;
                c.start = format("yyyy-MM-dd HH:mm", new Date());
                c.end = format("yyyy-MM-dd HH:mm", new Date(c.endTime));
                c.state = "Unused";
                c.note = str(d, "note");
                // Newest first.
                u.coupons.add(0, c);
                return ok("绑定成功");
            }
        }
        return fail("兑换码无效");
    }

    private static BigDecimal usable(User u) {
        return u.amount.subtract(u.frozenAmount);
    }

    // ---- orders and payments ----

    private JsonObject addOrder(User u, Map<String, String> p) {
        // Every check runs before the order is stored, so a refused request leaves nothing behind.
        JsonObject top = option(p.get("ServerTypeOptionID"));
        if (top == null) {
            return fail("请选择服务项目");
        }
        Order o = new Order();
        o.amount = BigDecimal.ZERO;
        StringBuilder content = new StringBuilder(str(top, "ServerTypeOptionDefCN"));
        // Items are read from index 0 until the first missing index, so a gap ends the list.
        for (int i = 0; p.containsKey("OrderItems[" + i + "].ServerTypeOptionID"); i++) {
            JsonObject item = option(p.get("OrderItems[" + i + "].ServerTypeOptionID"));
            int q = intParam(p, "OrderItems[" + i + "].Quantity", 1);
            if (item == null || q < 1) {
                return fail("服务项目有误");
            } else if (item.has("Weekend") && item.get("Weekend").getAsBoolean() != weekend(p.get("ServiceDate"))) {
                return fail("服务时间与价格不符，请重新选择");
            } else if (!"false".equals(p.get("OrderItems[" + i + "].Selected"))) {
                // Price 50 with Quantity 2 adds 100.
                o.amount = o.amount.add(item.get("Price").getAsBigDecimal().multiply(BigDecimal.valueOf(q)));
                o.quantity += q;
                // The top option already heads the content.
                if (item != top) {
                    content.append(' ').append(str(item, "ServerTypeOptionDefCN")).append('×').append(q);
                }
            }
        }
        BigDecimal price = money(p.get("Price"));
        if (o.quantity == 0) {
            return fail("请选择服务项目");
        } else if (price != null && price.compareTo(o.amount) != 0) {
            return fail("订单金额有误，请重新下单");
        } else if (time(p.get("ServiceDate")) < 0) {
            return fail("请选择服务时间");
        }
        if (top.has("UseStock")) {
            String day = day(p.get("ServiceDate"));
            boolean free = false;
            // The slot must begin at the exact minute asked for and still have stock. Area narrows
            // the count to orders with that area.
            for (JsonObject s : stock(day, str(top, "ServerTypeOptionID"), p.get("Area"))) {
                free |= time(str(s, "BeginTime")) == time(p.get("ServiceDate"))
                        && s.get("StockOverCount").getAsInt() > 0;
            }
            if (!free) {
                return fail("该时段已约满，请重新选择时间");
            }
        }
        // A moving order names its own from and to places. Its city comes from the parent of the
        // last area named FromArea.
        if (!empty(p.get("FromArea"))) {
            o.fromArea = p.get("FromArea");
            o.fromStreet = p.get("FromStreet");
            o.toArea = p.get("ToArea");
            o.toStreet = p.get("ToStreet");
            JsonObject district = null;
            for (JsonObject a : areas(null)) {
                district = str(a, "AddressName").equals(o.fromArea) ? a : district;
            }
            o.city = district == null ? null : str(area(str(district, "AddressLibraryParentID")), "AddressName");
        } else {
            Address a = address(u, p.get("AddressID"));
            if (a == null) {
                return fail("请选择服务地址");
            }
            o.contactName = a.contactName;
            o.contactPhone = a.contactPhone;
            o.province = a.province;
            o.city = a.city;
            o.area = a.area;
            o.street = a.street;
        }
        if (!empty(p.get("ContactPhone"))) {
            o.contactPhone = p.get("ContactPhone");
        }
        // The number is the day plus a 4-digit count of all orders so far, so it stays unique
        // within a run: yyyyMMdd0001, yyyyMMdd0002 and so on.
        o.no = format("yyyyMMdd", new Date()) + String.format("%04d", orders.size() + 1);
        o.state = "待支付";
        o.content = content.toString();
        o.optionId = str(top, "ServerTypeOptionID");
        o.serviceDate = p.get("ServiceDate");
        o.createDate = format("yyyy-MM-dd HH:mm", new Date());
        o.memo = p.get("Memo");
        o.mobile = u.mobile;
        orders.put(o.no, o);
        return ok("ok", "OrderNo", o.no);
    }

    private JsonObject confirmPay(User u, Map<String, String> p) {
        Order o = order(u, p.get("OrderNo"));
        if (o == null) {
            return fail("订单不存在");
        } else if (!o.state.equals("待支付")) {
            return fail("该订单不需要支付");
        }
        List<Coupon> used = new ArrayList<>();
        BigDecimal off = BigDecimal.ZERO;
        coupons(u);
        // Coupon IDs are read from CouponIdList[0] until the first missing index. An unknown,
        // used, expired or repeated one refuses the pay.
        for (int i = 0; p.containsKey("CouponIdList[" + i + "]"); i++) {
            Coupon c = null;
            for (Coupon x : u.coupons) {
                c = x.id.equals(p.get("CouponIdList[" + i + "]")) ? x : c;
            }
            if (c == null || !c.state.equals("Unused") || used.contains(c)) {
                return fail("优惠券不可用");
            }
            used.add(c);
            off = off.add(c.amount);
        }
        // Coupons worth more than the order bring due to zero, not below. With amount 100 and
        // coupons of 30, due is 70, paid for example as account 20 plus third 50.
        BigDecimal due = o.amount.subtract(off).max(BigDecimal.ZERO);
        BigDecimal account = "true".equals(p.get("IsPayByAccount")) ? orZero(money(p.get("UserAccountAmount")))
                : BigDecimal.ZERO;
        BigDecimal third = orZero(money(p.get("ThirdPartPaymentAmount")));
        String type = p.getOrDefault("ThirdPartPaymentType", "");
        // The parts must add up to exactly due.
        if (account.signum() < 0 || third.signum() < 0 || account.add(third).compareTo(due) != 0) {
            return fail("支付金额有误");
        } else if (account.compareTo(usable(u)) > 0) {
            return fail("账户余额不足");
        } else if (third.signum() > 0 && !PAY_TYPES.contains(type)) {
            return fail("不支持的支付方式");
        }
        // Nothing is deducted or frozen here. The money moves only in settle().
        Pay pay = pay(u, o, used, account, third, type);
        // A third-party part waits for the notice, and an account-only pay waits for the SMS code
        // through AfterCheckOut. A pay fully covered by coupons settles at once.
        if (third.signum() > 0) {
            return thirdParty(pay, o.content);
        } else if (account.signum() > 0) {
            return ok("ok", "needMessageVerify", true, "LocalTransationNo", pay.no, "TotalAmount", o.amount,
                    "OrderContent", o.content, "MaskPhone", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7));
        }
        settle(pay);
        return ok("支付成功", "LocalTransationNo", pay.no, "TotalAmount", o.amount, "OrderContent", o.content);
    }

    private Pay pay(User u, Order o, List<Coupon> used, BigDecimal account, BigDecimal third, String type) {
        Pay pay = new Pay();
        // T, then the day, then a 4-digit count of all pays so far.
        pay.no = "T" + format("yyyyMMdd", new Date()) + String.format("%04d", pays.size() + 1);
        pay.user = u;
        pay.order = o;
        pay.coupons = used;
        pay.account = account;
        pay.third = third;
        pay.type = type;
        pays.put(pay.no, pay);
        return pay;
    }

    /** What the app hands to the third party; the pay settles when the billing service's notice reaches notifyUrl. */
    private JsonObject thirdParty(Pay pay, String subject) {
        // paymentNo and tn repeat LocalTransationNo. notice() reads only LocalTransationNo, so the
        // type in notifyUrl's path is not checked. A recharge's TotalAmount is its third-party
        // sum.
        return ok("ok", "needThirdPartPay", true, "paymentType", pay.type, "LocalTransationNo", pay.no,
                "paymentNo", pay.no, "tn", pay.no, "amount", pay.third, "subject", subject, "body", subject,
                "notifyUrl", base() + "/notify/" + pay.type,
                "TotalAmount", pay.order == null ? pay.third : pay.order.amount,
                "OrderContent", pay.order == null ? subject : pay.order.content);
    }

    private void settle(Pay pay) {
        pay.done = true;
        // A recharge has account zero, so its balance only grows by the third-party sum.
        pay.user.amount = pay.user.amount.subtract(pay.account);
        if (pay.order == null) { // a recharge
            pay.user.amount = pay.user.amount.add(pay.third);
            return;
        }
        BigDecimal off = BigDecimal.ZERO;
        for (Coupon c : pay.coupons) {
            c.state = "Used";
            off = off.add(c.amount);
        }
        pay.order.state = "已支付";
        pay.order.couponAmount = off;
        // paidAmount excludes the coupons, which are kept apart in couponAmount.
        pay.order.paidAmount = pay.account.add(pay.third);
        pay.order.pay = pay;
    }

    /** Slots of the day (yyyy-MM-dd) with what is left of each, counting the live orders of the option. */
    private List<JsonObject> stock(String day, String optionId, String area) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stockSlots")) {
            JsonObject s = e.getAsJsonObject();
            String begin = day + " " + str(s, "begin");
            // Each slot starts from stockPerSlot, less the live orders of the option at that exact
            // minute, and in that area when one is given. 3 less 2 orders leaves 1.
            int left = data.get("stockPerSlot").getAsInt();
            for (Order o : orders.values()) {
                if (o.optionId.equals(optionId) && time(o.serviceDate) == time(begin) && !FINISHED.contains(o.state)
                        && (empty(area) || area.equals(o.area))) {
                    left--;
                }
            }
            // Slots starting within the next hour, or in the past, are full.
            if (time(begin) < System.currentTimeMillis() + 3600 * 1000) {
                left = 0;
            }
            JsonObject r = new JsonObject();
            r.addProperty("StockTimesName", str(s, "name"));
            r.addProperty("BeginTime", begin);
            r.addProperty("EndTime", day + " " + str(s, "end"));
            // Never below zero when orders outnumber the stock.
            r.addProperty("StockOverCount", Math.max(0, left));
            l.add(r);
        }
        return l;
    }

    private Order order(User u, String no) {
        Order o = orders.get(no);
        // Another user's order reads as missing.
        return o != null && o.mobile.equals(u.mobile) ? o : null;
    }

    private static Address address(User u, String id) {
        for (Address a : u.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Makes a the default, or keeps one default (the first) when a is null. */
    private static void setDefault(List<Address> l, Address a) {
        if (a != null) {
            l.forEach(x -> x.isDefault = x == a);
        } else if (!l.isEmpty() && l.stream().noneMatch(x -> x.isDefault)) {
            l.get(0).isDefault = true;
        }
    }

    private static Card card(User u, String id) {
        for (Card c : u.cards) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ---- fixed data ----

    private JsonObject cityServices() {
        return data.getAsJsonObject("cityServices");
    }

    private boolean isOpen(String cityId, String serverTypeId) {
        // The match must be exact within the comma-separated list: "1,12" opens 1 and 12 but not
        // 2.
        return cityId != null && cityServices().has(cityId)
                && Arrays.asList(cityServices().get(cityId).getAsString().split(",")).contains(serverTypeId);
    }

    /** Areas under the parent, or all of them when parent is null. */
    private List<JsonObject> areas(String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            if (parent == null || parent.equals(str(e.getAsJsonObject(), "AddressLibraryParentID"))) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private JsonObject area(String id) {
        for (JsonObject a : areas(null)) {
            if (str(a, "AddressLibraryID").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject serverArea(String name) {
        JsonObject a = new JsonObject();
        a.addProperty("AreaName", name);
        a.addProperty("Memo", "");
        return a;
    }

    private List<JsonObject> options(String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("options")) {
            // An option without ParentID reads as "", so options("") gives the top level and
            // options(null) gives nothing.
            if (str(e.getAsJsonObject(), "ParentID").equals(parent)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private JsonObject option(String id) {
        for (JsonElement e : data.getAsJsonArray("options")) {
            if (str(e.getAsJsonObject(), "ServerTypeOptionID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- small helpers ----

    /** Reads the form fields named by the @SerializedName of type. */
    private <T> T fill(Map<String, String> p, Class<T> type) {
        JsonObject o = new JsonObject();
        p.forEach((k, v) -> {
            // Empty values are dropped so Gson keeps the field defaults. Form text such as "true"
            // or "1.5" is read into boolean and Double fields, and keys with no matching name are
            // ignored.
            if (!v.isEmpty()) {
                o.addProperty(k, v);
            }
        });
        return gson.fromJson(o, type);
    }

    private static String str(JsonObject o, String key) {
        // A missing key reads as "", never null.
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            // Missing or non-numeric values give def.
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static BigDecimal money(String s) {
        try {
            // Gives null for a missing or malformed sum. The scale sent is kept.
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BigDecimal orZero(BigDecimal d) {
        return d == null ? BigDecimal.ZERO : d;
    }

    private static String format(String pattern, Date d) {
        // A new formatter is made each time, since SimpleDateFormat is not thread-safe. It uses
        // the default time zone.
        return new SimpleDateFormat(pattern).format(d);
    }

    /** Millis of "yyyy/MM/dd HH:mm" or "yyyy-MM-dd HH:mm", or -1. */
    private static long time(String s) {
        try {
            // Slashes become dashes first. parse reads only the leading date and time, so trailing
            // text such as seconds is ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.trim().replace('/', '-')).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /** Whether the date text falls on a Saturday or Sunday. */
    private static boolean weekend(String s) {
        Calendar c = Calendar.getInstance();
        // An unparseable date gives -1, one millisecond before the epoch. That is a Wednesday or
        // Thursday depending on time zone, so it is never a weekend.
        c.setTimeInMillis(time(s));
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /** The yyyy-MM-dd day at the start of a date text (slashes or dashes), or null. */
    private static String day(String s) {
        // Only the first 10 characters count, so a date with an unpadded month or day fails the
        // pattern and gives null.
        String d = s == null || s.trim().length() < 10 ? "" : s.trim().substring(0, 10).replace('/', '-');
        return d.matches("\\d{4}-\\d{2}-\\d{2}") ? d : null;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // 32 lowercase hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
