// Replacement backend, account: balance and coins, coin transfer and conversion, cash withdrawal, flow records,
// evaluations and the award rules.
package tssps.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static tssps.server.Server.*;

class AccountApi {
    private final Server s;
    private final Data d;

    AccountApi(Server s) {
        this.s = s;
        this.d = s.data();
        s.on("account/find", r -> {
            Data.Courier c = s.me(r);
            return ok(map("balance", money(c.balance), "ssMoney", coins(c.ssMoney), "percentage", d.money.percentage,
                    "bondMoney", money(c.bondMoney), "percent", d.money.percent, "minAmount", d.money.minAmount));
        });
        s.on("user/ssWithdrawals", this::coinsOut);
        s.on("distribution/presentData", r -> {
            Data.Account a = s.me(r).accounts.get(r.p("withdrawMethod"));
            if (a == null) a = new Data.Account();
            return ok(map("withdrawName", a.name, "withdrawCode", a.code, "withdrawUrl", a.url));
        });
        s.on("distribution/withdrawDeposit", this::withdraw);
        s.on("user/withdrawals", r -> {
            Data.Courier c = s.me(r);
            int type = r.pi("moneyType", 2);
            List<Data.Flow> flows = new ArrayList<>();
            for (int i = d.flows.size() - 1; i >= 0; i--)  // newest first, the later of equal times first
                if (c.id.equals(d.flows.get(i).userId) && d.flows.get(i).moneyType == type) flows.add(d.flows.get(i));
            flows.sort(Comparator.comparing((Data.Flow f) -> f.time).reversed());
            List<Object> rows = new ArrayList<>();
            for (Data.Flow f : flows)
                rows.add(map("turnoverType", f.type, "createTime", f.time,
                        "withdrawMoney", (f.amount > 0 ? "+" : "") + (type == 1 ? coins(f.amount) : money(f.amount))));
            return ok(page("flowRecord", rows, r));
        });
        s.on("distribution/evaList", r -> {
            Data.Courier c = s.me(r);
            List<Object> rows = new ArrayList<>();
            double sum = 0;
            for (Data.Evaluation e : d.evaluations)
                if (c.id.equals(e.userId)) {
                    rows.add(map("orderCode", e.orderCode, "evalSpeed", e.speed, "evalServer", e.server, "evalClear", e.clear));
                    sum += (e.speed + e.server + e.clear) / 3.0;
                }
            var m = page("evaList", rows, r);
            m.put("starLevelS", String.format("%.1f", rows.isEmpty() ? 0 : sum / rows.size()));
            m.put("photoUrl", c.avatar);
            return ok(m);
        });
        s.on("distribution/awardRule", r -> ok(map("activityRule", d.activityRule, "weatherRule", d.weatherRule)));
        s.on("distribution/upActivitiesRead", r -> { s.me(r).activitiesIsRead = "1"; return ok(null); });
    }

    static String coins(double v) {
        return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static void certified(Data.Courier c) {
        if (c.attestation == 2) throw fail("实名认证中，请等待。");
        if (c.attestation != 4) throw fail("请先完成实名认证");
    }

    /** turnoverType 1: give coins to the courier with that phone; 2: convert coins to balance at the rate. */
    private Reply coinsOut(Req r) {
        Data.Courier c = s.me(r);
        certified(c);
        double n = number(r.p("ssTurnoverCount"), "请输入正确的飕飕币数量");
        if (n <= 0) throw fail("飕飕币数量必须大于0");
        if (n > c.ssMoney + 1e-9) throw fail("飕飕币不足");
        if (r.pi("turnoverType", 0) == 1) {
            Data.Courier to = s.byPhone(r.p("phone").trim());
            if (to == null) throw fail("该手机号用户不存在");
            if (to == c) throw fail("不能转让给自己");
            c.ssMoney -= n;
            to.ssMoney += n;
            d.flows.add(new Data.Flow(c.id, 1, "飕飕币转让给" + to.phone, -n));
            d.flows.add(new Data.Flow(to.id, 1, "收到" + c.phone + "转让的飕飕币", n));
            return ok("转让成功", null);
        }
        if (r.pi("turnoverType", 0) != 2) throw fail("操作类型错误");
        if (n < number(d.money.minAmount, "")) throw fail("飕飕币最小提现额为" + d.money.minAmount);
        double yuan = BigDecimal.valueOf(n * d.money.percentage).setScale(2, RoundingMode.HALF_UP).doubleValue();
        c.ssMoney -= n;
        c.balance += yuan;
        d.flows.add(new Data.Flow(c.id, 1, "飕飕币转余额", -n));
        d.flows.add(new Data.Flow(c.id, 2, "飕飕币转入", yuan));
        return ok("转换成功", null);
    }

    /** Multipart: a cash withdrawal to be reviewed. The fee is paid in coins when they suffice, else from the balance. */
    private Reply withdraw(Req r) {
        Data.Courier c = s.me(r);
        certified(c);
        double amount = number(r.p("money"), "请输入正确的提现金额");
        String method = r.p("withdrawMethod");
        if (amount <= 0) throw fail("提现金额不能为0");
        if (!"1".equals(method) && !"2".equals(method)) throw fail("请选择提现方式");
        if (r.p("withdrawName").trim().isEmpty() || r.p("withdrawCode").trim().isEmpty()) throw fail("请填写提现账户");
        double percent = number(d.money.percent, ""), fee = amount * percent, feeCoins = fee / d.money.percentage;
        Data.Withdrawal w = new Data.Withdrawal();
        if (feeCoins <= c.ssMoney) {
            if (amount > c.balance + 1e-9) throw fail("余额不足");
            w.feeCoins = BigDecimal.valueOf(feeCoins).setScale(4, RoundingMode.HALF_UP).doubleValue();
            c.ssMoney -= w.feeCoins;
            c.balance -= amount;
            if (w.feeCoins > 0) d.flows.add(new Data.Flow(c.id, 1, "提现手续费", -w.feeCoins));
        } else {
            w.fee = BigDecimal.valueOf(fee).setScale(2, RoundingMode.HALF_UP).doubleValue();
            if (amount + w.fee > c.balance + 1e-9) throw fail("余额不足");
            c.balance -= amount + w.fee;
            if (w.fee > 0) d.flows.add(new Data.Flow(c.id, 2, "提现手续费", -w.fee));
        }
        d.flows.add(new Data.Flow(c.id, 2, "提现", -amount));
        Data.Account a = new Data.Account();
        a.name = r.p("withdrawName").trim();
        a.code = r.p("withdrawCode").trim();
        a.url = r.files.containsKey("withdrawUrl") ? s.store(r.files.get("withdrawUrl")) : r.p("withdrawUrl2");
        c.accounts.put(method, a);
        w.userId = c.id;
        w.money = amount;
        w.method = method;
        w.name = a.name;
        w.code = a.code;
        w.url = a.url;
        w.time = Data.now();
        d.withdrawals.add(w);
        return ok("提交成功，等待审核", null);
    }
}
