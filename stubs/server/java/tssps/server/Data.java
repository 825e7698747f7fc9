// State of the replacement courier backend: loaded by Gson from stubs/server/data.json, changed by the handlers.
package tssps.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public String appKey;
    public int registerOpen;             // 1: registration open
    public String agreement = "";
    public String contactPhone = "";
    public String activityRule = "";
    public String weatherRule = "";
    public Ad ad = new Ad();
    public Version version = new Version();
    public Money money = new Money();
    public Rules rules = new Rules();
    public List<City> cities = new ArrayList<>();
    public List<Tool> tools = new ArrayList<>();
    public List<Level> levels = new ArrayList<>();
    public List<Courier> couriers = new ArrayList<>();
    public List<Registration> registrations = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Evaluation> evaluations = new ArrayList<>();
    public List<Flow> flows = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();

    public static class Ad { public String image = ""; public String url = ""; }

    /** The newest app: a client whose versionCode is lower gets the URL of {@code file} under /files/. */
    public static class Version { public int versionCode; public String versionName = ""; public String file = ""; public String versionType = "1"; }

    /** Money settings: withdrawal fee rate, coin to yuan rate, least coins converted, bond of new couriers. */
    public static class Money { public String percent = "0.006"; public double percentage = 0.1; public String minAmount = "10"; public double bondMoney = 300; }

    /** Penalties (late pick-up/delivery: points for part-time, yuan for full-time couriers; cancel: points) and real-name tries. */
    public static class Rules { public int lateScore = 2; public double lateMoney = 5; public int cancelScore = 1; public int attestationTries = 3; }

    public static class City { public String cityId; public String cityName; }

    /** A vehicle type; motorbike types need only the person-with-vehicle photo. */
    public static class Tool { public String id; public String name; public String pic; public String describing = ""; public boolean motorbike; }

    public static class Level { public String level; public int ordersCount; public String ordersMoney; }

    public static class Courier {
        public String id, phone, password, token, pushId = "";
        public String imei = "";               // device code sent with the last login
        public String userType = "3";          // "3" part-time, "4" full-time
        public int attestation = 1;            // 1 none, 2 in review, 3 failed, 4 certified
        public int failedTries;                // failed real-name attempts
        public String realName = "", idNumber = "", cityId = "", cityName = "";
        public Map<String, String> idPhotos = new HashMap<>();
        public String invitationCode, inviterId, createDate;
        public double balance, ssMoney, bondMoney, credit = 100;
        public String activitiesIsRead = "0";  // "1" once the award rules were read
        public String avatar = "";             // path under the service URL, e.g. files/avatar1.png
        public int workType = 2;               // 1 working, 2 off
        public double latitude, longitude;
        public Map<String, Account> accounts = new HashMap<>();  // saved withdrawal accounts by method "1"/"2"
    }

    public static class Account { public String name = "", code = "", url = ""; }

    /** A courier's vehicle registration. auditingState "1" in review, "2" approved, "3" refused; isValid "2" = taken offline. */
    public static class Registration {
        public String id, userId, toolsId;
        public String userCarPic = "", drivLicencePic1 = "", drivLicencePic2 = "", traveLicencePic = "";
        public String auditingState = "1", auditingResult = "", isValid = "1";
    }

    public static class Order {
        public String id, orderCode, toolsId, courierId;
        public String orderType = "1";         // 1 send, 2 pick-up, 3 mall
        public String orderState = "3";        // 3 open, 4 accepted, 5 delivering, 6 done, 7 cancelled
        public String sendUserName = "", sendUserPhone = "", sendAddress = "";
        public double latitudeJi, longitudeJi;
        public String userName = "", userPhone = "", address = "";
        public double latitudeShou, longitudeShou;
        public String weight = "", commoditiesType = "5", remarks = "";
        public String isNowSend = "1", sendTime = "", isDirectSend = "2", directSend = "0.00";
        public String tip = "0.00", badWeather = "0.00", postAmount = "0.00";
        public int tipType = 2;                // 1 coins, 2 yuan
        public double commission;
        public int takeGetTime = 30, takeArriveTime = 60;  // minutes allowed for pick-up / delivery
        public String createTime = "", receiveTime = "", postTime = "", arriveTime = "", passTime = "";
        public String deducScoreReceive = "", deducScoreSend = "", deducMoneyReceive = "", deducMoneySend = "";
        public String receiptCode;             // issued by order/sendOrderMssCode
        public List<Product> products = new ArrayList<>();
    }

    public static class Product { public String productName, productNum, picture, productSpec = "", amount; }

    public static class Evaluation { public String userId, orderCode; public int speed, server, clear; }

    /** A flow record: moneyType 2 balance (yuan), 1 coins. */
    public static class Flow {
        public String userId, type, time;
        public int moneyType;
        public double amount;
        public Flow() {}
        Flow(String userId, int moneyType, String type, double amount) {
            this.userId = userId; this.moneyType = moneyType; this.type = type; this.amount = amount; this.time = now();
        }
    }

    public static class Withdrawal {
        public String userId, method, name, code, url, state = "待审核", time;
        public double money, fee, feeCoins;
    }

    public static String now() { return LocalDateTime.now().format(TIME); }

    public static Data load(Path file) throws IOException {
        Data d = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Data.class);
        for (Order o : d.orders) {
            resolveTimes(o);
            if (!o.arriveTime.isEmpty() && o.createTime.isEmpty()) {  // a finished order given by its arrive time only
                LocalDateTime a = LocalDateTime.parse(o.arriveTime, TIME);
                o.createTime = a.minusMinutes(50).format(TIME);
                o.receiveTime = a.minusMinutes(45).format(TIME);
                o.postTime = a.minusMinutes(30).format(TIME);
                if (o.passTime.isEmpty()) o.passTime = a.minusMinutes(30).plusMinutes(o.takeArriveTime).format(TIME);
            }
        }
        for (Courier c : d.couriers) c.createDate = when(c.createDate);
        for (Flow f : d.flows) f.time = when(f.time);
        for (Withdrawal w : d.withdrawals) w.time = when(w.time);
        return d;
    }

    private static void resolveTimes(Object o) {
        for (Field f : o.getClass().getFields())
            if (f.getType() == String.class && f.getName().endsWith("Time")) {
                try { f.set(o, when((String) f.get(o))); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            }
    }

    /**
     * Times in the data file may be relative to the start: "@-45m", "@+2h", "@-3d" (from now), or a bucket of the
     * history lists, "@day:N", "@week:N", "@month:N", "@old:N": a time N steps back that lies today, this week (before
     * today), this month (before this week) and before this month, where the calendar allows. Others stay as written.
     */
    static String when(String s) {
        if (s == null || !s.startsWith("@")) return s;
        LocalDateTime now = LocalDateTime.now();
        String v = s.substring(1);
        if (v.startsWith("-") || v.startsWith("+")) {
            long n = Long.parseLong(v.substring(0, v.length() - 1));
            char unit = v.charAt(v.length() - 1);
            return (unit == 'm' ? now.plusMinutes(n) : unit == 'h' ? now.plusHours(n) : now.plusDays(n)).format(TIME);
        }
        String bucket = v.substring(0, v.indexOf(':'));
        int n = Integer.parseInt(v.substring(v.indexOf(':') + 1));
        LocalDateTime day = LocalDate.now().atStartOfDay();
        LocalDateTime week = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay();
        LocalDateTime month = LocalDate.now().withDayOfMonth(1).atStartOfDay();
        LocalDateTime t;
        switch (bucket) {
            case "day": t = later(now.minusMinutes(20L * n), day.plusMinutes(n)); break;
            case "week": t = week.isBefore(day) ? later(day.minusHours(5L * n), week.plusMinutes(n)) : later(now.minusMinutes(25L * n), day.plusMinutes(n)); break;
            case "month": {
                LocalDateTime end = week.isBefore(day) ? week : day;
                t = month.isBefore(end) ? later(end.minusHours(7L * n), month.plusMinutes(n)) : later(now.minusMinutes(30L * n), day.plusMinutes(n));
                break;
            }
            default: t = month.minusDays(n).plusHours(10);
        }
        return t.format(TIME);
    }

    private static LocalDateTime later(LocalDateTime a, LocalDateTime b) { return a.isAfter(b) ? a : b; }
}
