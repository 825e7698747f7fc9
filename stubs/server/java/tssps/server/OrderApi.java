// Replacement backend, orders: the order list, detail, the delivery workflow (accept, pick up, receipt code, complete,
// cancel) and the history (statistics and finished orders).
package tssps.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static tssps.server.Server.*;

class OrderApi {
    private final Server s;
    private final Data d;

    OrderApi(Server s) {
        this.s = s;
        this.d = s.data();
        s.on("delivery/mainIndex", this::mainIndex);
        s.on("delivery/findIsDirect", r -> {
            Data.Courier c = s.me(r);
            boolean open = false, direct = false;
            for (Data.Order o : mine(c, "4", "5")) { open = true; direct |= "1".equals(o.isDirectSend); }
            return ok(map("isOrders", open ? "1" : "2", "isDirect", direct ? "1" : "2"));
        });
        s.on("order/sendOrderDetail", r -> {
            Data.Courier c = s.me(r);
            return ok(detail(order(r), position(c, r), r));
        });
        s.on("order/updateOrderState", this::updateState);
        s.on("order/sendOrderMssCode", r -> {
            Data.Order o = own(s.me(r), order(r), "5");
            o.receiptCode = s.sms(o.userPhone);
            return ok("收货码发送成功！", null);
        });
        s.on("order/sendUserCancel", r -> {
            Data.Courier c = s.me(r);
            Data.Order o = own(c, order(r), "4");
            o.orderState = "3";
            o.courierId = null;
            o.receiveTime = o.passTime = "";
            c.credit -= d.rules.cancelScore;
            return ok("订单已取消，扣除信用积分" + d.rules.cancelScore + "分", null);
        });
        s.on("order/orderManage", r -> {
            Data.Courier c = s.me(r);
            Map<String, Object> m = map();
            String[] keys = {"sumOrder", "monthOrder", "weekOrder", "dayOrder", "kfOrder", "kqOrder"};
            for (int t = 1; t <= 6; t++) m.put(keys[t - 1], history(c, t, "", "").size());
            return ok(m);
        });
        s.on("order/sendOrderList", r -> {
            List<Object> rows = new ArrayList<>();
            for (Data.Order o : history(s.me(r), r.pi("type", 1), r.p("beginTime"), r.p("endTime")))
                rows.add(map("id", o.id, "orderCode", o.orderCode, "commission", o.commission, "address", o.address, "arriveTime", o.arriveTime));
            return ok(page("orderList", rows, r));
        });
    }

    private Data.Order order(Req r) {
        for (Data.Order o : d.orders) if (o.id.equals(r.p("orderId"))) return o;
        throw fail("订单不存在");
    }

    private List<Data.Order> mine(Data.Courier c, String... states) {
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order o : d.orders)
            if (c.id.equals(o.courierId)) for (String st : states) if (st.equals(o.orderState)) list.add(o);
        return list;
    }

    /** The order if it is this courier's and in the given state. */
    private Data.Order own(Data.Courier c, Data.Order o, String state) {
        if (!c.id.equals(o.courierId)) throw fail("这不是您的订单");
        if (!state.equals(o.orderState)) throw fail("订单状态已变更，请刷新");
        return o;
    }

    /** The position sent with the request, else the courier's last uploaded one; null when neither is known. */
    private static double[] position(Data.Courier c, Req r) {
        try {
            double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
            if (lat != 0 || lng != 0) return new double[]{lat, lng};
        } catch (NumberFormatException ignored) {
        }
        return c.latitude != 0 || c.longitude != 0 ? new double[]{c.latitude, c.longitude} : null;
    }

    /** Distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String km(double metres) { return String.format("%.2f", metres / 1000); }

    private static String toPickup(Data.Order o, double[] pos) {
        return pos == null ? "" : km(distance(pos[0], pos[1], o.latitudeJi, o.longitudeJi));
    }

    private Reply mainIndex(Req r) {
        Data.Courier c = s.me(r);
        String tab = r.p("orderState");
        double[] pos = position(c, r);
        List<Data.Order> list = new ArrayList<>();
        String notice;
        if ("2".equals(tab) || "3".equals(tab)) {
            list = mine(c, "2".equals(tab) ? "4" : "5");
            notice = "2".equals(tab) ? "您有" + list.size() + "个订单待取件" : "您有" + list.size() + "个订单配送中";
        } else {
            String tools = r.p("toolsId");
            List<String> types = new ArrayList<>();
            if (!tools.isEmpty()) types.add(tools);
            else for (Data.Registration g : VehicleApi.approved(d, c)) types.add(g.toolsId);
            for (Data.Order o : d.orders) if ("3".equals(o.orderState) && types.contains(o.toolsId)) list.add(o);
            Data.Tool t = s.tool(tools);
            notice = (c.workType == 1 ? "" : "您当前处于收工状态，开工后才能接单。") + "当前有" + list.size() + "个"
                    + (t == null ? "" : t.name) + "订单可接";
        }
        Comparator<Data.Order> byTime = Comparator.comparing((Data.Order o) -> o.createTime).reversed();
        if ("1".equals(tab) && "2".equals(r.p("sortType")) && pos != null)
            list.sort(Comparator.comparingDouble(o -> distance(pos[0], pos[1], o.latitudeJi, o.longitudeJi)));
        else list.sort(byTime);
        List<Object> rows = new ArrayList<>();
        for (Data.Order o : list) {
            Data.Tool t = s.tool(o.toolsId);
            rows.add(map("id", o.id, "orderType", o.orderType, "createTime", o.createTime, "disToolsName", t == null ? "" : t.name,
                    "sendUserName", o.sendUserName, "sendUserPhone", o.sendUserPhone, "sendAddress", o.sendAddress,
                    "userName", o.userName, "userPhone", o.userPhone, "address", o.address,
                    "activeDistance", toPickup(o, pos), "instance", km(distance(o.latitudeJi, o.longitudeJi, o.latitudeShou, o.longitudeShou)),
                    "postAmount", o.postAmount, "commission", o.commission, "tip", o.tip, "isTip", number(o.tip, "") > 0 ? 1 : 0,
                    "badWeather", o.badWeather, "isDirectSend", o.isDirectSend, "directSendAmount", o.directSend,
                    "remarks", o.remarks, "isNowSend", o.isNowSend, "sendTime", o.sendTime));
        }
        Map<String, Object> m = page("isOrderList", rows, r);
        m.put("mssContext", notice);
        return ok(m);
    }

    private Map<String, Object> detail(Data.Order o, double[] pos, Req r) {
        Data.Tool t = s.tool(o.toolsId);
        List<Object> products = new ArrayList<>();
        for (Data.Product p : o.products)
            products.add(map("productName", p.productName, "productNum", p.productNum, "picture", p.picture,
                    "productSpec", p.productSpec, "amount", p.amount, "isNewRecord", false));
        return map("id", o.id, "orderCode", o.orderCode, "orderType", o.orderType, "orderState", o.orderState,
                "sendUserName", o.sendUserName, "sendUserPhone", o.sendUserPhone, "sendAddress", o.sendAddress,
                "latitudeJi", String.valueOf(o.latitudeJi), "longitudeJi", String.valueOf(o.longitudeJi),
                "userName", o.userName, "userPhone", o.userPhone, "address", o.address,
                "latitudeShou", String.valueOf(o.latitudeShou), "longitudeShou", String.valueOf(o.longitudeShou),
                "activeDistance", toPickup(o, pos), "instance", km(distance(o.latitudeJi, o.longitudeJi, o.latitudeShou, o.longitudeShou)),
                "disToolsName", t == null ? "" : t.name, "weight", o.weight, "commoditiesType", o.commoditiesType, "remarks", o.remarks,
                "isNowSend", o.isNowSend, "sendTime", o.sendTime, "isDirectSend", o.isDirectSend, "directSend", o.directSend,
                "tip", o.tip, "tipType", o.tipType, "badWeather", o.badWeather, "commission", o.commission, "amount", o.postAmount,
                "takeGetTime", o.takeGetTime, "takeArriveTime", o.takeArriveTime,
                "createTime", o.createTime, "receiveTime", o.receiveTime, "postTime", o.postTime, "arriveTime", o.arriveTime, "passTime", o.passTime,
                "deducScoreReceive", o.deducScoreReceive, "deducScoreSend", o.deducScoreSend,
                "deducMoneyReceive", o.deducMoneyReceive, "deducMoneySend", o.deducMoneySend, "productList", products);
    }

    /** orderFlag 1: accept (3->4), 2: picked up (4->5), 3: delivered with the receipt code (5->6). */
    private Reply updateState(Req r) {
        Data.Courier c = s.me(r);
        Data.Order o = order(r);
        LocalDateTime now = LocalDateTime.now();
        switch (r.p("orderFlag")) {
            case "1": {
                if (!"3".equals(o.orderState)) throw fail(o.courierId != null ? "该订单已被抢" : "订单状态已变更，请刷新");
                if (c.attestation != 4) throw fail("请先完成实名认证！");
                if (c.workType != 1) throw fail("请开工后再进行操作");
                boolean has = false;
                for (Data.Registration g : VehicleApi.approved(d, c)) has |= g.toolsId.equals(o.toolsId);
                if (!has) throw fail("您没有该订单所需的交通工具");
                List<Data.Order> open = mine(c, "4", "5");
                for (Data.Order x : open) if ("1".equals(x.isDirectSend)) throw fail("已接直拿直送订单，请完成订单后再接单！");
                if (!open.isEmpty() && "1".equals(o.isDirectSend)) throw fail("当前有未完成订单，不能接直拿直送订单！");
                o.orderState = "4";
                o.courierId = c.id;
                o.receiveTime = now.format(Data.TIME);
                o.passTime = now.plusMinutes(o.takeGetTime).format(Data.TIME);
                return ok("抢单成功", map("takeTime", o.takeGetTime));
            }
            case "2": {
                own(c, o, "4");
                if (late(o, now)) penalise(c, o, true);
                o.orderState = "5";
                o.postTime = now.format(Data.TIME);
                o.passTime = now.plusMinutes(o.takeArriveTime).format(Data.TIME);
                return ok("开始配送", map("takeTime", o.takeArriveTime));
            }
            case "3": {
                own(c, o, "5");
                if (o.receiptCode == null) throw fail("请先发送收货码");
                if (!o.receiptCode.equals(r.p("orderMessageCode").trim())) throw fail("收货码错误");
                if (late(o, now)) penalise(c, o, false);
                o.orderState = "6";
                o.arriveTime = now.format(Data.TIME);
                o.receiptCode = null;
                pay(c, o);
                return ok("订单已完成！", null);
            }
            default:
                throw fail("操作类型错误");
        }
    }

    private static boolean late(Data.Order o, LocalDateTime now) {
        return !o.passTime.isEmpty() && now.isAfter(LocalDateTime.parse(o.passTime, Data.TIME));
    }

    /** Late pick-up or delivery: part-time couriers lose credit points, full-time couriers pay money. */
    private void penalise(Data.Courier c, Data.Order o, boolean pickup) {
        if ("4".equals(c.userType)) {
            String m = money(d.rules.lateMoney);
            if (pickup) o.deducMoneyReceive = m; else o.deducMoneySend = m;
            c.balance -= d.rules.lateMoney;
            d.flows.add(new Data.Flow(c.id, 2, pickup ? "超时取件扣款" : "超时送达扣款", -d.rules.lateMoney));
        } else {
            String p = String.valueOf(d.rules.lateScore);
            if (pickup) o.deducScoreReceive = p; else o.deducScoreSend = p;
            c.credit -= d.rules.lateScore;
        }
    }

    /** Earnings of a finished order: part-time couriers get the commission and extras, everyone gets the tip. */
    private void pay(Data.Courier c, Data.Order o) {
        double tip = number(o.tip, "小费错误");
        double earned = 0;
        if ("3".equals(c.userType)) {
            earned = o.commission + number(o.badWeather.isEmpty() ? "0" : o.badWeather, "")
                    + ("1".equals(o.isDirectSend) ? number(o.directSend, "") : 0);
        }
        if (o.tipType == 2) earned += tip;
        if (earned > 0) {
            c.balance += earned;
            d.flows.add(new Data.Flow(c.id, 2, "订单收入 " + o.orderCode, earned));
        }
        if (o.tipType == 1 && tip > 0) {
            c.ssMoney += tip;
            d.flows.add(new Data.Flow(c.id, 1, "订单小费 " + o.orderCode, tip));
        }
    }

    /** Finished orders of a courier, newest first: type 1 all, 2 this month, 3 this week, 4 today, 5 point-deducted,
     *  6 money-deducted; begin and end ("yyyy-M-d", "" = open) bound the arrive date, both inclusive. */
    private List<Data.Order> history(Data.Courier c, int type, String begin, String end) {
        LocalDate today = LocalDate.now();
        LocalDate from = begin.trim().isEmpty() ? null : date(begin), to = end.trim().isEmpty() ? null : date(end);
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order o : mine(c, "6")) {
            LocalDate day = LocalDateTime.parse(o.arriveTime, Data.TIME).toLocalDate();
            boolean in;
            switch (type) {
                case 2: in = !day.isBefore(today.withDayOfMonth(1)); break;
                case 3: in = !day.isBefore(today.with(DayOfWeek.MONDAY)); break;
                case 4: in = day.equals(today); break;
                case 5: in = !o.deducScoreReceive.isEmpty() || !o.deducScoreSend.isEmpty(); break;
                case 6: in = !o.deducMoneyReceive.isEmpty() || !o.deducMoneySend.isEmpty(); break;
                default: in = true;
            }
            if (in && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) list.add(o);
        }
        list.sort(Comparator.comparing((Data.Order o) -> o.arriveTime).reversed());
        return list;
    }

    private static LocalDate date(String s) {
        String[] p = s.trim().split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            throw fail("日期格式错误");
        }
    }
}
