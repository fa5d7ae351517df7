// Stand-in for the shop-portal PHP API (archives, blood, history, doctor, children, security and
// map endpoints), which cannot be had here. A small in-memory HTTP server on 127.0.0.1, seeded
// from /portal/seed.json; it stores what it is sent and answers from what it holds.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PortalServer {

    private static final int PAGE_SIZE = 10;
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private static final String[] ARCHIVE_FIELDS = {"name", "sex", "birthday", "card", "nation", "tel", "degree",
            "work_unit", "work", "marital_status", "blood_type", "RH", "medicine_type"};

    // re_id -> fields of that kind; the first one is the time field that must not be empty
    private static final Map<String, String[]> BLOOD_FIELDS = new HashMap<String, String[]>();
    // hist_id -> fields of that kind
    private static final Map<String, String[]> HISTORY_FIELDS = new HashMap<String, String[]>();

    static {
        BLOOD_FIELDS.put("1", new String[]{"measurement_time", "systolic_pressure", "diastolic_pressure", "heart_rate", "beizhu"});
        BLOOD_FIELDS.put("2", new String[]{"sugar_time", "measurement_section", "sugar_value", "beizhu"});
        BLOOD_FIELDS.put("3", new String[]{"motion_time", "movement_mode", "ydsc", "beizhu"});
        BLOOD_FIELDS.put("4", new String[]{"celiang_time", "sleep_time", "wake_frequency", "dream_frequency", "beizhu"});
        HISTORY_FIELDS.put("1", new String[]{"name", "beizhu"});
        HISTORY_FIELDS.put("2", new String[]{"name", "beizhu"});
        HISTORY_FIELDS.put("3", new String[]{"name", "date_time", "hospital", "beizhu"});
        HISTORY_FIELDS.put("4", new String[]{"name", "date_time", "hospital", "beizhu"});
        HISTORY_FIELDS.put("5", new String[]{"blood_transfusion", "date_time", "blood_amount", "beizhu"});
        HISTORY_FIELDS.put("6", new String[]{"relationship", "name", "beizhu"});
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static String host;

    private static Map<String, User> users;
    private static Side doctor;
    private static Side children;
    private static List<Pharmacy> pharmacies;
    private static final Map<String, Map<String, String>> archives = new HashMap<String, Map<String, String>>();
    // "username#kind" -> records, newest first for blood, in saved order for history
    private static final Map<String, List<Map<String, String>>> blood = new HashMap<String, List<Map<String, String>>>();
    private static final Map<String, List<Map<String, String>>> history = new HashMap<String, List<Map<String, String>>>();
    private static final List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();
    private static final Map<String, Sms> outbox = new HashMap<String, Sms>();
    private static int nextGmId = 1;

    static class User {
        String user_name;
        String password;
        String mobile_phone;
        String surplus_password;
    }

    static class Side {
        List<Map<String, String>> depart_data;
        List<Map<String, Object>> data;
    }

    static class Pharmacy {
        String name;
        String address;
        double lat;
        double lng;
    }

    static class Seed {
        List<User> users;
        Side doctor;
        Side children;
        List<Pharmacy> pharmacies;
    }

    static class Sms {
        String code;
        long time;
        boolean used;
    }

    /**
     * Starts the server once per JVM (per class loader) on a free port of 127.0.0.1, points
     * "yifuli.host" at it and returns that host.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                InputStream in = PortalServer.class.getResourceAsStream("/portal/seed.json");
                Seed seed = GSON.fromJson(new InputStreamReader(in, "UTF-8"), Seed.class);
                in.close();
                users = new LinkedHashMap<String, User>();
                for (User user : seed.users) {
                    users.put(user.user_name, user);
                }
                doctor = seed.doctor;
                children = seed.children;
                pharmacies = seed.pharmacies;

                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        reply(exchange);
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "portal-server");
                        thread.setDaemon(true);
                        return thread;
                    }
                }));
                // started from a daemon thread, so that the dispatcher thread it makes is a daemon too
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                host = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("yifuli.host", host);
        return host;
    }

    /** The last code the stand-in's SMS outbox sent to that phone, or null. */
    public static synchronized String lastSms(String phone) {
        Sms sms = outbox.get(phone);
        return sms == null ? null : sms.code;
    }

    /** The bookings the stand-in has stored (doctor and children), oldest first. */
    public static synchronized List<Map<String, String>> bookings() {
        return new ArrayList<Map<String, String>>(bookings);
    }

    private static void reply(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            answer = answer(exchange.getRequestURI().getPath(), query.get("act"), form);
            if (answer == null) {
                code = 404;
                answer = result(false, "接口不存在");
            }
        } catch (RuntimeException e) {
            answer = result(false, "请求有误");
        }
        byte[] bytes = GSON.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static synchronized Object answer(String path, String act, Map<String, String> f) {
        String endpoint = path + "?act=" + act;
        if (endpoint.equals("/mobile/archives_api.php?act=get_archives")) {
            Map<String, String> archive = archives.get(value(f, "username"));
            Map<String, Object> answer = result(true, "读取成功");
            answer.put("data", archive != null ? archive : pick(new HashMap<String, String>(), ARCHIVE_FIELDS));
            return answer;
        } else if (endpoint.equals("/mobile/archives_api.php?act=get_data")) {
            if (value(f, "username").isEmpty()) {
                return result(false, "请先登录");
            }
            if (value(f, "name").isEmpty()) {
                return result(false, "请填写姓名");
            }
            archives.put(value(f, "username"), pick(f, ARCHIVE_FIELDS));
            return result(true, "保存成功");
        } else if (endpoint.equals("/mobile/blood_api.php?act=get_blood")) {
            String[] fields = BLOOD_FIELDS.get(value(f, "re_id"));
            if (fields == null) {
                return result(false, "记录类型有误");
            }
            if (value(f, fields[0]).isEmpty()) {
                return result(false, "请选择测量时间");
            }
            records(blood, value(f, "username") + "#" + value(f, "re_id")).add(0, pick(f, fields));
            return result(true, "添加成功");
        } else if (endpoint.equals("/mobile/blood_api.php?act=get_record")) {
            Map<String, Object> answer = result(true, "读取成功");
            answer.put("data", records(blood, value(f, "username") + "#" + value(f, "re_id")));
            return answer;
        } else if (endpoint.equals("/mobile/history_api.php?act=get_history")) {
            String[] fields = HISTORY_FIELDS.get(value(f, "hist_id"));
            if (fields == null) {
                return result(false, "记录类型有误");
            }
            boolean transfusion = value(f, "hist_id").equals("5");
            if (value(f, transfusion ? "blood_transfusion" : "name").isEmpty()) {
                return result(false, transfusion ? "请填写输血原因" : "请填写名称");
            }
            Map<String, String> record = new LinkedHashMap<String, String>();
            record.put("gm_id", String.valueOf(nextGmId++));
            record.putAll(pick(f, fields));
            records(history, value(f, "username") + "#" + value(f, "hist_id")).add(record);
            return result(true, "添加成功");
        } else if (endpoint.equals("/mobile/history_api.php?act=get_record")) {
            List<Map<String, String>> list = history.get(value(f, "username") + "#" + value(f, "hist_id"));
            if (list == null || list.isEmpty()) {
                return result(false, "暂无记录");
            }
            Map<String, Object> answer = result(true, "读取成功");
            answer.put("data", list);
            return answer;
        } else if (endpoint.equals("/mobile/history_api.php?act=get_del")) {
            for (Map.Entry<String, List<Map<String, String>>> entry : history.entrySet()) {
                if (!entry.getKey().endsWith("#" + value(f, "hist_id"))) {
                    continue;
                }
                for (Map<String, String> record : entry.getValue()) {
                    if (record.get("gm_id").equals(value(f, "gm_id"))) {
                        entry.getValue().remove(record);
                        return result(true, "删除成功");
                    }
                }
            }
            return result(false, "删除失败，记录不存在");
        } else if (endpoint.equals("/doctor_api.php?act=get_data")) {
            return doctors(doctor);
        } else if (endpoint.equals("/children_api.php?act=get_data")) {
            return doctors(children);
        } else if (endpoint.equals("/doctor_api.php?act=get_unit")) {
            String departName = null;
            for (Map<String, String> depart : doctor.depart_data) {
                if (depart.get("depart_id").equals(value(f, "depart_id"))) {
                    departName = depart.get("name");
                }
            }
            return unit(doctor, departName);
        } else if (endpoint.equals("/children_api.php?act=get_unit")) {
            return unit(children, value(f, "depart_name"));
        } else if (endpoint.equals("/doctor_api.php?act=get_appointment")) {
            return appointment(doctor, f);
        } else if (endpoint.equals("/children_api.php?act=get_appointment")) {
            return appointment(children, f);
        } else if (endpoint.equals("/security_api.php?act=get_data")) {
            User user = users.get(value(f, "user_name"));
            if (user == null) {
                return result(false, "用户不存在");
            }
            if (!user.password.equals(value(f, "old_password"))) {
                return result(false, "原密码错误");
            }
            if (value(f, "password").isEmpty()) {
                return result(false, "新密码不能为空");
            }
            if (!value(f, "password").equals(value(f, "confirm_password"))) {
                return result(false, "两次输入的密码不一致");
            }
            user.password = value(f, "password");
            return result(true, "密码修改成功");
        } else if (endpoint.equals("/security_api.php?act=get_mobile")) {
            User user = users.get(value(f, "user_name"));
            if (user == null) {
                return result(false, "用户不存在");
            }
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("mobile_phone", user.mobile_phone);
            Map<String, Object> answer = result(true, "读取成功");
            answer.put("data", data);
            return answer;
        } else if (endpoint.equals("/security_api.php?act=get_code")) {
            String phone = value(f, "mobile_phone");
            if (!phone.matches("\\d{11}")) {
                return result(false, "手机号码格式不正确");
            }
            Sms sms = new Sms();
            sms.code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            sms.time = System.currentTimeMillis();
            outbox.put(phone, sms);
            System.out.println("[portal] SMS to " + phone + ": 验证码 " + sms.code);
            return result(true, "验证码已发送");
        } else if (endpoint.equals("/security_api.php?act=get_mobilecode")) {
            User user = users.get(value(f, "user_name"));
            if (user == null) {
                return result(false, "用户不存在");
            }
            Sms sms = outbox.get(value(f, "mobile_phone"));
            if (sms == null || sms.used || !sms.code.equals(value(f, "mobile_code"))) {
                return result(false, "验证码错误");
            }
            if (System.currentTimeMillis() - sms.time > CODE_LIFETIME) {
                return result(false, "验证码已过期");
            }
            sms.used = true;
            user.mobile_phone = value(f, "mobile_phone");
            return result(true, "手机号绑定成功");
        } else if (endpoint.equals("/security_api.php?act=get_spassword")) {
            User user = users.get(value(f, "user_name"));
            if (user == null) {
                return result(false, "用户不存在");
            }
            if (!user.password.equals(value(f, "password"))) {
                return result(false, "登录密码错误");
            }
            if (value(f, "surplus_password").isEmpty()) {
                return result(false, "支付密码不能为空");
            }
            if (!value(f, "surplus_password").equals(value(f, "confirm_surplus"))) {
                return result(false, "两次输入的支付密码不一致");
            }
            user.surplus_password = value(f, "surplus_password");
            return result(true, "支付密码设置成功");
        } else if (endpoint.equals("/map.php?act=get_data")) {
            return nearby(Double.parseDouble(value(f, "lat")), Double.parseDouble(value(f, "lng")),
                    value(f, "find_name"), Integer.parseInt(value(f, "page")));
        }
        return null;
    }

    private static Map<String, Object> doctors(Side side) {
        Map<String, Object> answer = result(true, "读取成功");
        answer.put("data", side.data);
        answer.put("depart_data", side.depart_data);
        return answer;
    }

    private static Map<String, Object> unit(Side side, String departName) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> doc : side.data) {
            if (doc.get("depart_name").equals(departName)) {
                list.add(doc);
            }
        }
        Map<String, Object> answer = result(true, "读取成功");
        answer.put("data", list);
        return answer;
    }

    private static Map<String, Object> appointment(Side side, Map<String, String> f) {
        boolean found = false;
        for (Map<String, Object> doc : side.data) {
            found |= doc.get("doc_id").equals(value(f, "doc_id"));
        }
        if (!found) {
            return result(false, "预约失败，医生不存在");
        }
        if (value(f, "mobile").isEmpty() || value(f, "patient_name").isEmpty()) {
            return result(false, "请填写完整的预约信息");
        }
        String time = value(f, "yy_time");
        if (time.contains("null") || !(time.endsWith("上午") || time.endsWith("下午"))) {
            return result(false, "请选择预约时间");
        }
        bookings.add(pick(f, new String[]{"username", "doc_id", "mobile", "yy_time", "card", "patient_name"}));
        return result(true, "预约成功");
    }

    private static Map<String, Object> nearby(final double lat, final double lng, String findName, int page) {
        final Map<Pharmacy, Double> distance = new HashMap<Pharmacy, Double>();
        List<Pharmacy> found = new ArrayList<Pharmacy>();
        for (Pharmacy pharmacy : pharmacies) {
            if (pharmacy.name.contains(findName)) {
                distance.put(pharmacy, kilometres(lat, lng, pharmacy.lat, pharmacy.lng));
                found.add(pharmacy);
            }
        }
        Collections.sort(found, new Comparator<Pharmacy>() {
            @Override
            public int compare(Pharmacy a, Pharmacy b) {
                return Double.compare(distance.get(a), distance.get(b));
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = page * PAGE_SIZE; i < found.size() && i < (page + 1) * PAGE_SIZE; i++) {
            Pharmacy pharmacy = found.get(i);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("name", pharmacy.name);
            row.put("address", pharmacy.address);
            row.put("distance", String.format(Locale.US, "%.2f", distance.get(pharmacy)));
            row.put("lat", pharmacy.lat);
            row.put("lng", pharmacy.lng);
            rows.add(row);
        }
        Map<String, Object> answer = result(true, "读取成功");
        answer.put("data", rows);
        return answer;
    }

    private static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", success ? "success" : "fail");
        answer.put("message", message);
        return answer;
    }

    private static List<Map<String, String>> records(Map<String, List<Map<String, String>>> store, String key) {
        List<Map<String, String>> list = store.get(key);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            store.put(key, list);
        }
        return list;
    }

    private static Map<String, String> pick(Map<String, String> f, String[] fields) {
        Map<String, String> picked = new LinkedHashMap<String, String>();
        for (String field : fields) {
            picked.put(field, value(f, field));
        }
        return picked;
    }

    private static String value(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String val = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return form;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
