/*
 * Stand-in for the loan API server, which is not here: a small working replacement on
 * com.sun.net.httpserver, for the tests and the start command. It stores users, SMS codes, tokens
 * and loans in memory, answers every endpoint of Constants.URL, and reads its car, city,
 * franchisee and bank lists from the data files beside it (stubs/loanapi/data). The SMS gateway is
 * a plain stand-in: it prints each code, and lastCode gives it to a run. Loans are reviewed by
 * review, the stand-in's back office.
 */
package com.fenronor.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Every request goes through handle, which merges the query string and a form-encoded body into
 * one parameter map, with body values winning on a repeated name. It then drops or answers the
 * request as failWith set, serves a 64 KB placeholder for the APK path, or hands the part after
 * the last "/chedai/" to route. handle wraps route's {error_code, error_message, data} as JSON
 * {status: {error_code, error_message}, data}; an unknown endpoint gives 404 and any
 * RuntimeException gives a 9001 answer. The endpoints and the back-office methods share the same
 * in-memory maps, and the loan calls need a token from login, register or refresh.
 */
public class LoanApiServer {

    private static LoanApiServer instance;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private volatile Object[] failure; // {HTTP status, body} while failWith is in force
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>(); // by phone
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // phone -> SMS code
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> phone
    private final List<Map<String, String>> loans = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> brands = data("brands"), series = data("series"), models = data("models"),
            cities = data("cities"), franchisees = data("franchisees"), banks = data("banks");

    /**
     * Starts the one server of this process on a free port of 127.0.0.1 (once) and points the
     * app's settings, carloan.base_url and carloan.apk_url, at it.
     */
    public static synchronized LoanApiServer start() throws Exception {
        if (instance == null) {
            instance = new LoanApiServer();
            System.setProperty("carloan.base_url", instance.baseUrl());
            System.setProperty("carloan.apk_url", instance.baseUrl() + "download/app-release.apk");
        }
        return instance;
    }

    private LoanApiServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The public key that passwords are encrypted with, as X.509 Base64 text. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The last SMS code sent to phone. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Back office: gives a loan a status ("1" passed, "2" not passed) and the reviewer's opinion. */
    public void review(String loanId, String status, String opinion) {
        Map<String, String> loan = findLoan(loanId);
        loan.put("loan_status", status);
        loan.put("opinion", opinion);
        loan.put("check_time", String.valueOf(now()));
    }

    /**
     * Back office: while httpStatus is not 0, every request is answered with it and body, as a
     * failing server answers, or, with no body, dropped unanswered, as a failing network does; 0
     * ends that.
     */
    public void failWith(int httpStatus, String body) {
        failure = httpStatus == 0 ? null : new Object[] { httpStatus, body };
    }

    /** The loans of the user with this phone, newest first. */
    public List<Map<String, String>> loansOf(String phone) {
        List<Map<String, String>> own = new ArrayList<>();
        synchronized (loans) {
            for (Map<String, String> loan : loans) {
                if (phone.equals(loan.get("loan_user"))) {
                    own.add(0, loan);
                }
            }
        }
        return own;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            parse(body.hasNext() ? body.next() : "", p);
        }
        String path = exchange.getRequestURI().getPath();
        Object[] failing = failure;
        if (failing != null && failing[1] == null) {
            exchange.close();
            return;
        } else if (failing != null) {
            send(exchange, (Integer) failing[0], "text/plain", ((String) failing[1]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/download/app-release.apk")) {
            byte[] apk = new byte[64 * 1024];
            byte[] word = "placeholder apk of the stand-in server\n".getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < apk.length; i++) {
                apk[i] = word[i % word.length];
            }
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        Object[] answer;
        try {
            answer = route(path.substring(path.lastIndexOf("/chedai/") + 8), p);
        } catch (RuntimeException e) {
            answer = new Object[] { "9001", String.valueOf(e.getMessage()), new LinkedHashMap<>() };
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("error_code", answer[0]);
        status.put("error_message", answer[1]);
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", status);
        envelope.put("data", answer[2]);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    /** {error_code, error_message, data} for an endpoint path below chedai/, null when unknown. */
    private Object[] route(String endpoint, Map<String, String> p) {
        Object none = new LinkedHashMap<>();
        switch (endpoint) {
        case "user/phone":
            if (!validPhone(p.get("phone"))) {
                return answer("8004", "手机号格式错误", none);
            }
            return users.containsKey(p.get("phone")) ? answer("8003", "手机号已注册", none) : answer("8002", "手机号未注册", none);
        case "user/sendmsg":
            if (!validPhone(p.get("phone"))) {
                return answer("9001", "发送失败", none);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(p.get("phone"), code);
            System.out.println("[SMS stand-in] code for " + p.get("phone") + ": " + code);
            return answer("9002", "验证码已发送", none);
        case "user/register":
            return register(p);
        case "user/login":
            return login(p);
        case "user/setpass":
            Map<String, String> user = users.get(String.valueOf(p.get("phone")));
            if (user == null) {
                return answer("9001", "用户不存在", none);
            }
            if (!useCode(p)) {
                return answer("8005", "验证码错误", none);
            }
            String password = decrypt(p.get("password"));
            if (password == null) {
                return answer("8006", "密码格式错误", none);
            }
            user.put("password", password);
            return answer("0", "密码修改成功", none);
        case "user/refresh":
            String phone = tokens.remove(String.valueOf(p.get("token")));
            if (phone == null) {
                return answer("9001", "未登录", none);
            }
            return answer("0", "刷新成功", token(newToken(phone)));
        case "user/logout":
            return tokens.remove(String.valueOf(p.get("token"))) == null ? answer("8001", "未登录", none)
                    : answer("9001", "退出成功", none);
        case "loan/check":
            return luhn(p.get("card")) ? answer("0", "银行卡号有效", none) : answer("9001", "银行卡号无效,请核对", none);
        case "loan/apply":
        case "loan/modify":
            return saveLoan(endpoint.endsWith("apply"), p);
        case "loan/list":
            return loanList(p);
        case "loan/info":
            String owner = tokens.get(String.valueOf(p.get("token")));
            Map<String, String> loan = findLoan(p.get("loanid"));
            if (owner == null || loan == null || !owner.equals(loan.get("loan_user"))) {
                return answer("9001", "贷款不存在", none);
            }
            return answer("0", "成功", new ArrayList<>(Arrays.asList(loan)));
        case "loan/bank":
            return answer("0", "成功", banks);
        case "join/list":
            return answer("0", "成功", franchisees);
        case "info/getallcity":
            return answer("0", "成功", cities);
        case "info/getcarbrandlist":
            return answer("0", "成功", brands);
        case "info/getcarserieslist":
            return answer("0", "成功", select(series, "brand_id", p.get("brandId")));
        case "info/getcarmodellist":
            return answer("0", "成功", select(models, "series_id", p.get("seriesId")));
        case "info/getusedcarprice":
            return price(p);
        default:
            return null;
        }
    }

    private Object[] register(Map<String, String> p) {
        Object none = new LinkedHashMap<>();
        String phone = p.get("phone");
        if (!validPhone(phone)) {
            return answer("8004", "手机号格式错误", none);
        }
        if (!useCode(p)) {
            return answer("8005", "验证码错误", none);
        }
        if (users.containsKey(phone)) {
            return answer("8006", "手机号已注册", none);
        }
        String password = decrypt(p.get("password"));
        if (password == null || password.length() < 6) {
            return answer("8007", "密码格式错误", none);
        }
        if (select(franchisees, "id", p.get("franchisee_id")).isEmpty()) {
            return answer("8008", "加盟商不存在", none);
        }
        return answer("0", "注册成功", profile(addUser(phone, password, p.get("real_name"), p.get("idcard"),
                p.get("franchisee_id"))));
    }

    /** Back office: a user as registration stores one. */
    public Map<String, String> addUser(String phone, String password, String realName, String idcard, String franchiseeId) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(users.size() + 1));
        user.put("user_name", realName);
        user.put("real_name", realName);
        user.put("user_phone", phone);
        user.put("idcard", idcard);
        user.put("franchisee_id", franchiseeId);
        user.put("user_type", "1");
        user.put("is_ban", "0");
        user.put("reg_time", String.valueOf(now()));
        user.put("password", password);
        users.put(phone, user);
        return user;
    }

    private Object[] login(Map<String, String> p) {
        Map<String, String> user = users.get(String.valueOf(p.get("phone")));
        if (user == null) {
            return answer("9001", "用户不存在", new LinkedHashMap<>());
        }
        String password = decrypt(p.get("password"));
        if (password == null) {
            return answer("8006", "密码格式错误", new LinkedHashMap<>());
        }
        if (!password.equals(user.get("password"))) {
            return answer("8004", "密码错误", new LinkedHashMap<>());
        }
        return answer("0", "登录成功", profile(user));
    }

    /** The profile as the app stores it, with a new token. */
    private Map<String, String> profile(Map<String, String> user) {
        user.put("last_log_time", String.valueOf(now()));
        Map<String, String> profile = new LinkedHashMap<>(user);
        profile.remove("password");
        profile.put("last_log_ip", "127.0.0.1");
        profile.put("token", newToken(user.get("user_phone")));
        return profile;
    }

    private static Map<String, String> token(String token) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("token", token);
        return data;
    }

    private String newToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    private static final String[] LOAN_FIELDS = { "car_brand", "car_series", "car_models", "city", "license_plate",
            "staging_type", "loaner_real_name", "loaner_phone", "loaner_idcard", "loaner_bankcard", "loan_money" };

    /** A new loan (in review, "0"), or a change to one of the user's loans, which goes back to review. */
    private Object[] saveLoan(boolean isNew, Map<String, String> p) {
        Object none = new LinkedHashMap<>();
        String phone = tokens.get(String.valueOf(p.get("token")));
        if (phone == null) {
            return answer("9001", "未登录", none);
        }
        Map<String, String> loan = isNew ? new LinkedHashMap<>() : findLoan(p.get("loan_id"));
        if (loan == null || !isNew && !phone.equals(loan.get("loan_user"))) {
            return answer("9003", "贷款不存在", none);
        }
        if (!String.valueOf(p.get("car_mileage")).matches("[0-9.]+")) {
            return answer("9003", "里程格式错误", none);
        }
        Map<String, String> changed = new LinkedHashMap<>();
        for (String field : LOAN_FIELDS) {
            if (isBlank(p.get(field))) {
                return answer("9003", "信息不完整", none);
            }
            changed.put(field, p.get(field));
        }
        try {
            changed.put("car_time", epoch(p.get("car_time")));
            changed.put("yearly_inspection", epoch(p.get("yearly_inspection")));
            changed.put("deadline", epoch(p.get("repaytime")));
            changed.put("car_mileage", p.get("car_mileage"));
        } catch (ParseException | NullPointerException e) {
            return answer("9003", "日期格式错误", none);
        }
        synchronized (loans) {
            loan.putAll(changed);
            loan.put("loan_status", "0");
            loan.put("opinion", "审核中");
            if (isNew) {
                String id = String.valueOf(loans.size() + 1);
                loan.put("id", id);
                loan.put("loan_id", id);
                loan.put("loan_user", phone);
                loan.put("loan_phone", phone);
                loan.put("brokers", users.get(phone).get("real_name"));
                loan.put("add_time", String.valueOf(now()));
                loan.put("reference_price", String.valueOf(p.get("reference_price")));
                loans.add(loan);
            }
        }
        return answer("9002", "提交成功", none);
    }

    private Object[] loanList(Map<String, String> p) {
        String phone = tokens.get(String.valueOf(p.get("token")));
        if (phone == null) {
            return answer("9001", "未登录", new ArrayList<>());
        }
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> loan : loansOf(phone)) {
            if (loan.get("loan_status").equals(p.get("status"))) {
                own.add(loan);
            }
        }
        int size = Integer.parseInt(p.get("pagesize"));
        int from = (Integer.parseInt(p.get("page")) - 1) * size;
        return answer("0", "成功", new ArrayList<>(own.subList(Math.min(from, own.size()), Math.min(from + size, own.size()))));
    }

    /**
     * The estimate: the model's new price loses 15% a year of age and 2% per 10,000 km (at most
     * half), and the six prices spread around that value.
     */
    private Object[] price(Map<String, String> p) {
        List<Map<String, String>> found = select(models, "model_id", p.get("modelId"));
        if (found.isEmpty()) {
            return answer("1001", "车型不存在", new LinkedHashMap<>());
        }
        Map<String, String> model = found.get(0);
        double age;
        double mile;
        try {
            age = Math.max(0, (now() - Long.parseLong(epoch(p.get("regDate")))) / (365.25 * 24 * 3600));
            mile = Double.parseDouble(p.get("mile"));
        } catch (ParseException | NumberFormatException | NullPointerException e) {
            return answer("1002", "上牌时间或里程有误", new LinkedHashMap<>());
        }
        double value = Double.parseDouble(model.get("model_price")) * Math.pow(0.85, age) * Math.max(0.5, 1 - 0.02 * mile);
        Map<String, String> series = select(this.series, "series_id", model.get("series_id")).get(0);
        Map<String, String> brand = select(brands, "brand_id", series.get("brand_id")).get(0);
        Map<String, String> estimate = new LinkedHashMap<>();
        estimate.put("title", brand.get("brand_name") + " " + model.get("model_name"));
        estimate.put("car_logo_url", "");
        estimate.put("discharge_standard", model.get("discharge_standard"));
        estimate.put("eval_price", money(value));
        estimate.put("low_price", money(value * 0.92));
        estimate.put("good_price", money(value));
        estimate.put("high_price", money(value * 1.08));
        estimate.put("dealer_buy_price", money(value * 0.9));
        estimate.put("individual_price", money(value * 0.97));
        estimate.put("dealer_price", money(value * 1.05));
        return answer("0", "成功", estimate);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private Map<String, String> findLoan(String id) {
        synchronized (loans) {
            for (Map<String, String> loan : loans) {
                if (loan.get("loan_id").equals(id)) {
                    return loan;
                }
            }
        }
        return null;
    }

    private boolean useCode(Map<String, String> p) {
        String code = codes.get(String.valueOf(p.get("phone")));
        return code != null && code.equals(p.get("msgcode")) && codes.remove(p.get("phone")) != null;
    }

    /** The password the app encrypted with publicKey, or null when it is not such a text. */
    private String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 16 to 19 digits whose Luhn sum is a multiple of 10. */
    static boolean luhn(String card) {
        if (card == null || !card.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int digit = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A date as the app shows it (yyyy-MM-dd) in epoch seconds, the way loans keep dates. */
    private static String epoch(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return String.valueOf(format.parse(date.trim()).getTime() / 1000);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static Object[] answer(String code, String message, Object data) {
        return new Object[] { code, message, data };
    }

    private static List<Map<String, String>> select(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private List<Map<String, String>> data(String name) {
        return gson.fromJson(new InputStreamReader(LoanApiServer.class.getResourceAsStream("/loanapi/" + name + ".json"),
                StandardCharsets.UTF_8), new TypeToken<List<Map<String, String>>>() { }.getType());
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
