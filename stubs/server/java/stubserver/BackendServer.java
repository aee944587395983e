/*
 * Backend stand-in for tests and the start command: an in-memory server for the app's
 * POST api/<method> calls (form fields, header "token"; uploadImgs is multipart files[]),
 * answering {"code":1,"msg":...,"data":...}. Its store is loaded from data.json beside it, where
 * {base} becomes http://127.0.0.1:<port>, {date:N} today+N days, {week:N} the Nth day counted
 * from this Monday (1 = Monday) and {ym} the current yyyy-MM.
 * Start: java -cp <classes>:gson-2.8.9.jar stubserver.BackendServer [port] [data file]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {
    static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private JsonObject db;
    private final Map<String, Integer> nextId = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Api> api = new HashMap<>();

    interface Api {
        Object call(Req r);
    }

    /** A service error: answered with code 0 and this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    static final class Req {
        final Map<String, String> p;
        final List<Object[]> files;
        JsonObject me;
        String msg = "成功";

        Req(Map<String, String> p, List<Object[]> files) {
            this.p = p;
            this.files = files;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String msg) {
            if (s(k).isEmpty()) throw new Fail(msg);
            return s(k);
        }

        int i(String k) {
            return toInt(need(k, "缺少参数：" + k), k);
        }

        int page() {
            return s("page").isEmpty() ? 1 : Math.max(1, i("page"));
        }

        int id() {
            return me.get("id").getAsInt();
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        routes();
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer s = new BackendServer(port);
        s.load(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("Backend stand-in at " + s.baseUrl());
    }

    // ---- store ----

    private void load(String text) {
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
        text = text.replace("{base}", "http://127.0.0.1:" + port()).replace("{ym}", YearMonth.now().toString());
        Matcher m = Pattern.compile("\\{(date|week):(-?\\d+)}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            m.appendReplacement(sb, (m.group(1).equals("date") ? today.plusDays(n) : monday.plusDays(n - 1)).toString());
        }
        db = JsonParser.parseString(m.appendTail(sb).toString()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (e.getValue().isJsonArray()) {
                nextId.put(e.getKey(), all(e.getKey()).stream().mapToInt(o -> num(o, "id")).max().orElse(0) + 1);
            }
        }
    }

    List<JsonObject> all(String c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(c)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String c, Predicate<JsonObject> f) {
        return all(c).stream().filter(f).collect(Collectors.toList());
    }

    JsonObject find(String c, int id, String msg) {
        return all(c).stream().filter(eq("id", id)).findFirst().orElseThrow(() -> new Fail(msg));
    }

    JsonObject insert(String c, JsonObject o) {
        int id = nextId.merge(c, 1, Integer::sum) - 1;
        o.addProperty("id", id);
        if (!o.has("createtime")) o.addProperty("createtime", now());
        db.getAsJsonArray(c).add(o);
        return o;
    }

    int remove(String c, Predicate<JsonObject> f) {
        int n = 0;
        for (Iterator<JsonElement> it = db.getAsJsonArray(c).iterator(); it.hasNext(); ) {
            if (f.test(it.next().getAsJsonObject())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Matches when the field's text equals v's text (so 1 matches "1"); an empty v matches all. */
    static Predicate<JsonObject> eq(String k, Object v) {
        String s = String.valueOf(v);
        return o -> s.isEmpty() || o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsString().equals(s);
    }

    static int toInt(String v, String k) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误：" + k);
        }
    }

    static int num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    static JsonArray split(String s) {
        JsonArray a = new JsonArray();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) a.add(x.trim());
        return a;
    }

    static JsonArray jsonList(String s, String msg) {
        try {
            return JsonParser.parseString(s.isEmpty() ? "[]" : s).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(msg);
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static int star(Req r, String k) {
        int n = r.i(k);
        if (n < 1 || n > 5) throw new Fail("评分只能为1-5分");
        return n;
    }

    JsonObject page(List<JsonObject> rows, Req r) {
        int p = r.page(), last = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<JsonObject> sub = rows.subList(Math.min(rows.size(), (p - 1) * PAGE_SIZE), Math.min(rows.size(), p * PAGE_SIZE));
        return obj("data", sub, "total", rows.size(), "per_page", PAGE_SIZE, "current_page", p, "last_page", last);
    }

    JsonObject user(int id) {
        return pick(find("users", id, "用户不存在"), "id", "nickname", "username", "avatar", "mobile", "type");
    }

    /** A copy of a record with its user_id's user joined as "user" (and nickname, avatar, mobile beside). */
    JsonObject withUser(JsonObject o) {
        JsonObject c = o.deepCopy(), u = user(num(o, "user_id"));
        c.add("user", u);
        for (String k : new String[]{"nickname", "avatar", "mobile"}) c.add(k, u.get(k));
        return c;
    }

    List<JsonObject> mine(String c, Req r, String key, Predicate<JsonObject> f) {
        return where(c, eq(key, r.id()).and(f)).stream().map(this::withUser).collect(Collectors.toList());
    }

    static JsonObject publicUser(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("token");
        c.remove("password");
        return c;
    }

    static void copy(Req r, JsonObject to, String... keys) {
        for (String k : keys) if (r.p.containsKey(k)) to.addProperty(k, r.s(k));
    }

    // ---- endpoints: one entry per method; add one with api.put("name", r -> ...) ----

    private void routes() {
        // the signed-in doctor's own account
        api.put("getUserInfo", r -> {
            JsonObject u = publicUser(r.me);
            u.addProperty("doctorArticle", ofMe("articles", r).size());
            u.addProperty("coupon", where("coupons", eq("user_id", r.id()).and(eq("is_receive", 1))).size());
            return obj("list", u);
        });
        api.put("getUserDoctorsInfo", r -> obj("info", publicUser(r.me)));
        api.put("setDoctorsInfo", r -> {
            r.need("username", "请输入用户名称");
            r.need("position", "请输入职务职称");
            copy(r, r.me, "username", "position", "introduction", "areas_of_expertise");
            if (r.p.containsKey("publicity_images")) r.me.add("publicity_images", split(r.s("publicity_images")));
            return done(r, "保存成功");
        });
        api.put("setRealName", r -> {
            r.need("username", "请输入真实姓名");
            if (!r.need("id_card", "请输入身份证号").matches("\\d{17}[\\dXx]")) throw new Fail("请输入正确的身份证号码");
            if (!r.s("hospital_id").isEmpty() && r.i("hospital_id") != 0) {
                JsonObject h = find("hospitals", r.i("hospital_id"), "医院不存在"), d = find("departments", r.i("department_id2"), "科室不存在");
                if (num(d, "hospital_id") != num(h, "id")) throw new Fail("科室不存在");
                r.me.addProperty("hospital_name", str(h, "name"));
                r.me.addProperty("department_name2", str(d, "department_name2"));
                copy(r, r.me, "hospital_id", "department_id2");
            }
            r.me.addProperty("real_name", r.s("username"));
            r.me.addProperty("id_card", r.s("id_card"));
            if (r.p.containsKey("material_images")) r.me.add("material_images", split(r.s("material_images")));
            r.me.addProperty("real_status", 1);
            return done(r, "提交成功，请等待审核");
        });
        api.put("updateImage", r -> {
            r.me.addProperty("avatar", r.need("image", "请上传头像"));
            return done(r, "修改成功");
        });
        api.put("setInquiry", r -> {
            String key = r.p.containsKey("inquiry") ? "inquiry" : "advisory", label = key.equals("inquiry") ? "问诊费" : "咨询费";
            double fee;
            try {
                fee = Double.parseDouble(r.need(key, "请输入" + label));
            } catch (NumberFormatException e) {
                fee = -1;
            }
            if (fee < 0) throw new Fail("请输入正确的" + label);
            r.me.addProperty(key, String.format(Locale.ROOT, "%.2f", fee));
            return done(r, "设置成功");
        });
        api.put("setAutograph", r -> set(r, "autograph", "请上传签名", ".+"));
        api.put("setMobile", r -> set(r, "mobile", "请输入正确的手机号", "1\\d{10}"));
        api.put("setBankCard", r -> set(r, "bank_card", "请输入正确的银行卡号", "\\d{12,19}"));
        api.put("setAlipay", r -> set(r, "alipay", "请输入支付宝账号", ".+"));
        api.put("setPassword", r -> {
            if (!r.s("old_password").equals(str(r.me, "password"))) throw new Fail("原密码错误");
            if (r.s("password").length() < 6) throw new Fail("新密码至少6位");
            r.me.addProperty("password", r.s("password"));
            return done(r, "修改成功");
        });
        api.put("feedback", r -> {
            insert("feedback", obj("user_id", r.id(), "content", r.need("content", "请输入反馈内容")));
            return done(r, "提交成功");
        });
        api.put("delAccount", r -> {
            remove("users", eq("id", r.id()));
            return done(r, "注销成功");
        });
        api.put("getService", r -> db.getAsJsonObject("settings").deepCopy());
        api.put("txySgin", r -> {
            long expire = System.currentTimeMillis() / 1000 + 86400;
            // The usersig here is only Base64 of "id:expiry" and sdkappid is fixed at 0, unlike
            // Tencent Cloud IM, where a UserSig is signed with the app's secret key and the
            // SDKAppID is the app's own non-zero number, so the real service would refuse these
            // values.
            String sig = Base64.getEncoder().encodeToString((r.id() + ":" + expire).getBytes(StandardCharsets.UTF_8));
            return obj("sdkappid", 0, "user_id", String.valueOf(r.id()), "usersig", sig, "expire", expire);
        });
        api.put("uploadImgs", r -> {
            if (r.files.isEmpty()) throw new Fail("请选择图片");
            List<String> urls = new ArrayList<>();
            for (Object[] f : r.files) {
                String name = (uploads.size() + 1) + "_" + ((String) f[0]).replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(name, (byte[]) f[1]);
                urls.add(baseUrl() + "uploads/" + name);
            }
            r.msg = "上传成功";
            return obj("url", String.join(",", urls), "imgs", urls);
        });

        // wallet, points, sign-in, coupons, invoices, addresses
        api.put("getMoneyList", r -> obj("list", newest(ofMe("money_log", r))));
        api.put("getUserScoreLog", r -> obj("list", newest(ofMe("score_log", r))));
        api.put("getWithoutList", r -> page(newest(ofMe("withdrawals", r)), r));
        api.put("getCouponList", r -> obj("list", ofMe("coupons", r)));
        api.put("getInvoiceList", r -> obj("list", newest(ofMe("invoices", r))));
        api.put("getAddressList", r -> ofMe("addresses", r));
        api.put("getSignList", r -> ofMe("sign_log", r).stream().map(o -> str(o, "date")).sorted(Comparator.reverseOrder()).collect(Collectors.toList()));
        api.put("userSign", r -> {
            String today = LocalDate.now().toString();
            if (!where("sign_log", eq("user_id", r.id()).and(eq("date", today))).isEmpty()) throw new Fail("今日已签到");
            insert("sign_log", obj("user_id", r.id(), "date", today, "score", 5));
            insert("score_log", obj("user_id", r.id(), "type", 1, "memo", "每日签到", "score", 5));
            r.me.addProperty("score", num(r.me, "score") + 5);
            return done(r, "签到成功");
        });

        // home feed, notices, activities, courses
        api.put("getBannerList", r -> obj("list", where("banners", eq("type", r.s("type")))));
        api.put("getIndexList", r -> {
            List<JsonObject> notices = newest(all("notices"));
            return obj("topInfo", notices.isEmpty() ? null : notices.get(0), "noticeList", notices, "doingsList", newest(all("activities")),
                    "collegeList", all("courses"), "goodsList", goodsRows(where("goods", eq("is_index", 1))));
        });
        api.put("getNoticeList", r -> page(newest(all("notices")), r));
        api.put("getDoingsList", r -> page(newest(all("activities")), r));
        api.put("getCollegeList", r -> all("courses"));
        api.put("getCollegeInfo", r -> find("courses", r.i("id"), "课程不存在"));
        api.put("getCollegeComment", r -> page(newest(where("course_comments", eq("course_id", num(find("courses", r.i("id"), "课程不存在"), "id"))))
                .stream().map(c -> comment(c, str(c, "createtime"))).collect(Collectors.toList()), r));

        // catalogue and common goods (is_checking 2 drug / 1 check)
        api.put("getCatListWeb", r -> obj("list", where("categories", eq("pid", 0).and(eq("is_checking", r.s("is_checking"))))
                .stream().map(c -> {
                    JsonObject o = c.deepCopy();
                    o.addProperty("select", false);
                    o.add("list", GSON.toJsonTree(where("categories", eq("pid", num(c, "id")))));
                    return o;
                }).collect(Collectors.toList())));
        api.put("getGoodsList", r -> {
            String kind = r.s("is_checking").equals("-1") ? "" : r.s("is_checking"), kw = r.s("keyword");
            int first = r.s("first_classification_id").isEmpty() ? 0 : r.i("first_classification_id");
            int second = r.s("second_classification_id").isEmpty() ? 0 : r.i("second_classification_id");
            return page(goodsRows(where("goods", eq("is_checking", kind).and(g -> str(g, "name").contains(kw))
                    .and(g -> second == 0 || num(g, "category_id") == second)
                    .and(g -> first == 0 || num(find("categories", num(g, "category_id"), "分类不存在"), "pid") == first))), r);
        });
        api.put("getGoodsInfo", r -> {
            JsonObject g = goods(r).deepCopy();
            g.addProperty("sku_stock", where("skus", eq("goods_id", num(g, "id"))).stream().mapToInt(s -> num(s, "sku_stock")).sum());
            g.add("couponList", GSON.toJsonTree(ofMe("coupons", r)));
            return g;
        });
        api.put("getGoodsAttr", r -> obj("info", where("skus", eq("goods_id", num(goods(r), "id")).and(eq("sku_data", r.need("sku_data", "请选择规格"))))
                .stream().findFirst().orElseThrow(() -> new Fail("该规格暂无库存"))));
        api.put("getGoodsComment", r -> newest(where("comments", eq("goods_id", num(goods(r), "id")))).stream().map(this::withUser).collect(Collectors.toList()));
        api.put("selShopGoods", r -> obj("shop_ids", where("shop_goods", eq("goods_id", num(goods(r), "id"))).stream().map(sg -> {
            JsonObject o = sg.deepCopy();
            o.add("nickname", find("shops", num(sg, "shop_id"), "商家不存在").get("nickname"));
            return o;
        }).collect(Collectors.toList())));
        api.put("getGoodsCollectList", r -> page(goodsRows(ofMe("goods_collects", r).stream()
                .map(c -> find("goods", num(c, "goods_id"), "商品不存在")).collect(Collectors.toList())), r));
        api.put("getUsedGoodsNotPageList", r -> {
            JsonArray checks = new JsonArray(), drugs = new JsonArray();
            for (JsonObject u : ofMe("used_goods", r)) {
                JsonObject g = find("goods", num(u, "goods_id"), "商品不存在");
                (num(g, "is_checking") == 1 ? checks : drugs).add(obj("id", num(u, "id"), "goods_id", num(u, "goods_id"),
                        "goods", pick(g, "id", "name", "thumbnailimage", "min_price", "is_checking")));
            }
            return obj("list1", checks, "list2", drugs);
        });
        api.put("delUsedGoods", r -> {
            List<String> ids = Arrays.asList(r.need("ids", "请选择要删除的商品").split(","));
            if (remove("used_goods", eq("user_id", r.id()).and(o -> ids.contains(str(o, "goods_id")))) == 0) throw new Fail("所选商品不在常用列表中");
            return done(r, "删除成功");
        });

        // clinic reservations (type 1 online / 2 offline; site 0 not started, 1 in progress, 2 done)
        api.put("getConsultationRoomList", r -> page(mine("reservations", r, "doctor_id",
                eq("type", r.s("type")).and(eq("appointment_date", r.s("date")))), r));
        api.put("userReservation", r -> pick(reservation(r, "id"), "id", "status", "room_id", "site"));
        api.put("getDoctorsReservationInfo", r -> {
            JsonObject info = withUser(reservation(r, "id"));
            JsonElement advice = info.get("advice");
            info.add("advicePrescription", advice == null || advice.isJsonNull() ? new JsonArray() : advice.getAsJsonObject().get("goodslist"));
            return obj("info", info);
        });
        api.put("userCaseAdvisoryRemark", r -> {
            reservation(r, "id").addProperty("remark", r.s("remark"));
            return done(r, "备注成功");
        });
        api.put("setDoctorsAdvice", r -> {
            JsonObject res = reservation(r, "user_case_advisory_id");
            JsonArray goods = jsonList(r.s("goods"), "药品数据格式错误");
            for (JsonElement g : goods) find("goods", num(g.getAsJsonObject(), "goods_id"), "药品不存在");
            res.add("advice", obj("diagnosis", r.need("diagnosis", "请输入诊断结果"), "advice", r.need("advice", "请输入医嘱"),
                    "goodslist", goods, "createtime", now()));
            return done(r, "提交成功");
        });
        api.put("doctorsStar", r -> {
            JsonObject res = reservation(r, "user_reservation_id");
            if (num(res, "site") != 2) throw new Fail("问诊未完成，暂不能评价");
            if (num(res, "is_doctors_star") == 1) throw new Fail("已评价，不能重复评价");
            res.addProperty("doctors_star", star(r, "doctors_star"));
            res.addProperty("doctors_star_desc", r.s("doctors_star_desc"));
            res.addProperty("is_doctors_star", 1);
            res.addProperty("star_time", now());
            return done(r, "评价成功");
        });

        // text consultations (status 1 ongoing / 2 done / 3 timed out; is_shift 1 = transferred to me)
        api.put("getDoctorsAdvisoryList", r -> page(mine("advisories", r, "doctor_id",
                eq("status", r.s("status")).and(eq("is_shift", r.s("is_shift")))), r));
        api.put("getDoctorsAdvisoryInfo", r -> obj("info", withUser(own("advisories", r, "id", "咨询不存在"))));
        api.put("setDoctorsAdvisory", r -> {
            JsonObject a = own("advisories", r, "id", "咨询不存在");
            if (num(a, "user_id") == r.id()) throw new Fail("不能回复自己的咨询");
            if (num(a, "status") != 1) throw new Fail(num(a, "status") == 2 ? "该咨询已回复" : "该咨询已超时");
            a.addProperty("diagnosis", r.need("diagnosis", "医生诊断不能为空"));
            a.addProperty("status", 2);
            a.addProperty("replytime", now());
            return done(r, "回复成功");
        });
        api.put("shiftDoctorsAdvisory", r -> {
            JsonObject a = own("advisories", r, "id", "咨询不存在");
            int to = num(doctor(r.i("doctor_id")), "id");
            if (to == r.id()) throw new Fail("不能转给自己");
            if (num(a, "status") != 1) throw new Fail("只能转诊进行中的咨询");
            a.addProperty("shift_from", r.id());
            a.addProperty("doctor_id", to);
            a.addProperty("is_shift", 1);
            return done(r, "转诊成功");
        });

        // prescriptions (type 0 pending / 1 done; status 1 approved / 2 rejected)
        api.put("getPrescriptionList", r -> page(mine("prescriptions", r, "doctor_id", eq("type", r.s("type"))), r));
        api.put("getPrescriptionInfo", r -> withUser(own("prescriptions", r, "id", "处方不存在")));
        api.put("setPrescription", r -> {
            JsonObject p = own("prescriptions", r, "id", "处方不存在");
            String status = r.need("status", "缺少参数：status");
            if (!status.equals("1") && !status.equals("2")) throw new Fail("参数错误：status");
            if (num(p, "type") != 0) throw new Fail("该处方已处理");
            String reason = status.equals("2") ? r.need("msg", "请输入驳回理由") : "";
            Map<JsonObject, JsonElement> doses = new HashMap<>();
            for (JsonElement e : jsonList(r.s("goodsAttr"), "药品数据格式错误")) {
                JsonObject g = e.getAsJsonObject();
                doses.put(item(p.getAsJsonArray("goodslist"), "id", num(g, "id")).orElseThrow(() -> new Fail("处方中没有该药品")), g.get("dose"));
            }
            doses.forEach((item, dose) -> item.add("dose", dose == null ? item.get("dose") : dose));
            p.addProperty("msg", reason);
            p.addProperty("status", Integer.parseInt(status));
            p.addProperty("type", 1);
            p.addProperty("checktime", now());
            return done(r, status.equals("1") ? "开方成功" : "驳回成功");
        });

        // patients' check results (is_diagnose 1 diagnosed / 2 not yet); data is the bare page list
        api.put("orderCheckingList", r -> page(mine("checks", r, "doctor_id",
                o -> str(o, "diagnosis").isEmpty() != (r.i("is_diagnose") == 1)), r).get("data"));
        api.put("orderCheckingDiagnosis", r -> {
            JsonObject c = own("checks", r, "id", "检查单不存在");
            if (!str(c, "diagnosis").isEmpty()) throw new Fail("该检查单已诊断");
            c.addProperty("diagnosis", r.need("diagnosis", "请输入诊断结果"));
            c.addProperty("diagnosetime", now());
            return done(r, "提交成功");
        });

        // team consultations: doctor_id invites other_id; type 1 = I invited, 2 = I am invited
        api.put("userConsultationList", r -> {
            int type = r.s("type").isEmpty() ? 0 : r.i("type");
            return page(all("teams").stream().filter(t -> teamType(t, r) != 0 && (type == 0 || teamType(t, r) == type)).map(t -> {
                JsonObject c = withUser(t);
                c.addProperty("type", teamType(t, r));
                c.add("doctor", user(num(t, teamType(t, r) == 1 ? "other_id" : "doctor_id")));
                return c;
            }).collect(Collectors.toList()), r);
        });
        api.put("userConsultationListInfo", r -> withUser(team(r)));
        api.put("userConsultationadd", r -> {
            JsonObject t = team(r);
            if (teamType(t, r) != 2) throw new Fail("只能为邀请您的会诊填写诊断");
            if (!str(t, "diagnosis").isEmpty()) throw new Fail("该会诊已诊断");
            t.addProperty("diagnosis", r.need("diagnosis", "请输入会诊意见"));
            t.addProperty("status", 2);
            return done(r, "提交成功");
        });
        api.put("userConsultationInvite", r -> {
            JsonObject res = reservation(r, "user_case_advisory_id");
            List<JsonObject> doctors = new ArrayList<>();
            for (JsonElement id : split(r.need("user_ids", "请选择医生"))) {
                JsonObject d = doctor(toInt(id.getAsString(), "user_ids"));
                if (num(d, "id") == r.id()) throw new Fail("不能邀请自己");
                if (!where("teams", eq("reservation_id", num(res, "id")).and(eq("other_id", num(d, "id")))).isEmpty()) throw new Fail("已邀请" + str(d, "username"));
                doctors.add(d);
            }
            for (JsonObject d : doctors) {
                JsonObject t = pick(res, "user_id", "chief_complaint", "history_of_present_illness", "past_history", "remark", "material");
                t.addProperty("doctor_id", r.id());
                t.addProperty("other_id", num(d, "id"));
                t.addProperty("reservation_id", num(res, "id"));
                t.addProperty("status", 1);
                t.addProperty("diagnosis", "");
                insert("teams", t);
            }
            return done(r, "邀请成功");
        });

        // clinic hours: week = day 1..14 counted from this Monday; slots of the day from "slots"
        api.put("getDoctorsReserveUserList", r -> {
            String date = dayOf(r), type = r.need("type", "缺少参数：type");
            JsonObject out = new JsonObject();
            for (String half : new String[]{"morning", "afternoon"}) {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonObject("slots").getAsJsonArray(half)) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("is_check", where("schedule", slot(r, type, date, str(s, "starTime"))).isEmpty() ? 0 : 1);
                    a.add(s);
                }
                out.add(half, a);
            }
            out.addProperty("date", date);
            return out;
        });
        api.put("setDoctorsReserveUser", r -> {
            String date = dayOf(r), type = r.need("type", "缺少参数：type");
            if (r.i("week") <= 7) throw new Fail("本周诊疗时间已锁定，只能设置下周");
            List<String> known = new ArrayList<>();
            for (String half : new String[]{"morning", "afternoon"}) {
                db.getAsJsonObject("slots").getAsJsonArray(half).forEach(e -> known.add(str(e.getAsJsonObject(), "starTime")));
            }
            JsonArray times = split(r.need("set_ids", "请选择诊疗时间"));
            for (JsonElement t : times) if (!known.contains(t.getAsString())) throw new Fail("时间段不存在：" + t.getAsString());
            for (JsonElement t : times) {
                if (where("schedule", slot(r, type, date, t.getAsString())).isEmpty()) {
                    insert("schedule", obj("doctor_id", r.id(), "type", r.i("type"), "date", date, "starTime", t.getAsString()));
                }
            }
            return done(r, "设置成功");
        });

        // fans, articles, doctors
        api.put("getFans", r -> {
            List<JsonObject> fans = mine("fans", r, "doctor_id", o -> true);
            fans.sort(Comparator.comparingLong((JsonObject o) -> o.get("createtime").getAsLong()).reversed());
            long doctors = fans.stream().filter(f -> num(f.getAsJsonObject("user"), "type") == 2).count();
            return obj("zong_num", fans.size(), "user_num", fans.size() - doctors, "doctors_num", doctors, "list", page(fans, r));
        });
        api.put("getArticleList", r -> page(newest(ofMe("articles", r)), r));
        api.put("getUserArticleList", r -> page(newest(where("articles", eq("user_id", num(doctor(r.i("doctor_id")), "id")))), r));
        api.put("getArticleInfo", r -> {
            JsonObject a = find("articles", r.i("id"), "文章不存在");
            a.addProperty("number", num(a, "number") + 1);
            return a;
        });
        api.put("sendArticle", r -> {
            insert("articles", obj("user_id", r.id(), "title", r.need("title", "请输入发布动态名称"), "content", r.need("content", "请输入内容"),
                    "image", split(r.s("image")), "type", r.s("type").isEmpty() ? "1" : r.s("type"), "number", 0, "article_like", 0));
            return done(r, "发布成功");
        });
        api.put("delArticle", r -> {
            if (num(find("articles", r.i("id"), "文章不存在"), "user_id") != r.id()) throw new Fail("只能删除自己的文章");
            remove("articles", eq("id", r.i("id")));
            return done(r, "删除成功");
        });
        api.put("getDoctorsInfo", r -> {
            JsonObject d = doctor(r.i("id")), info = publicUser(d);
            info.addProperty("is_collect", collected(r, num(d, "id")) ? 1 : 0);
            info.add("scroll_images", d.has("publicity_images") ? d.get("publicity_images") : new JsonArray());
            return obj("info", info);
        });
        api.put("doctorCollect", r -> {
            int id = num(doctor(r.i("doctor_id")), "id");
            boolean was = collected(r, id);
            if (was) remove("collects", eq("user_id", r.id()).and(eq("doctor_id", id)));
            else insert("collects", obj("user_id", r.id(), "doctor_id", id));
            r.msg = was ? "取消收藏" : "收藏成功";
            return obj("is_collect", was ? 0 : 1);
        });
        api.put("getDoctorsCommentList", r -> page(newest(where("reservations", eq("doctor_id", num(doctor(r.i("doctor_id")), "id"))
                .and(eq("is_doctors_star", 1))), "star_time").stream().map(c -> comment(c, str(c, "star_time"))).collect(Collectors.toList()), r));
        api.put("getHospitalDepartment", r -> obj("list", all("hospitals").stream().map(h -> obj("id", num(h, "id"), "hospital_name", str(h, "name"),
                "next", where("departments", eq("hospital_id", num(h, "id")).and(d -> num(d, "pid") != 0)))).collect(Collectors.toList())));
        api.put("getDoctorsList", r -> obj("data", doctorRows(r, false), "last_page", 1));
        api.put("getDepartmentDoctors", r -> obj("list", doctorRows(r, true)));
        api.put("searchDoctors", r -> obj("doctors", where("users", eq("type", 2).and(u -> num(u, "id") != r.id())
                .and(u -> str(u, "username").contains(r.s("keyword")))).stream().map(u -> {
                    JsonObject o = doctorRow(u);
                    o.add("user", pick(u, "avatar"));
                    return o;
                }).collect(Collectors.toList())));

        // my orders (status "1".."7": 4 done, 5 awaiting review; is_checking 1 = check orders)
        api.put("getOrderList", r -> page(newest(where("orders", eq("user_id", r.id()).and(eq("is_checking", 0))
                .and(eq("status", r.s("status").equals("0") ? "" : r.s("status"))))), r));
        api.put("orderCheckingUserList", r -> page(newest(where("orders", eq("user_id", r.id()).and(eq("is_checking", 1)))), r));
        api.put("orderEvaluation", r -> {
            JsonObject o = find("orders", r.i("order_id"), "订单不存在");
            if (num(o, "user_id") != r.id()) throw new Fail("订单不存在");
            if (!str(o, "status").equals("4") && !str(o, "status").equals("5")) throw new Fail("订单未完成，暂不能评价");
            int goodsId = r.i("goods_id");
            JsonObject line = item(o.getAsJsonArray("order_goods"), "goods_id", goodsId).orElseThrow(() -> new Fail("该商品不在此订单中"));
            if (!where("comments", eq("order_id", num(o, "id")).and(eq("goods_id", goodsId))).isEmpty()) throw new Fail("该商品已评价");
            insert("comments", obj("order_id", num(o, "id"), "goods_id", goodsId, "sku_id", r.s("sku_id"), "user_id", r.id(),
                    "goods_sku_name", str(line, "sku_name"), "star", star(r, "star"), "shop_star", star(r, "shop_star"), "note", r.s("note"),
                    "commentimages", split(r.s("commentimages"))));
            o.addProperty("status", "4");
            o.addProperty("is_comment", 1);
            return done(r, "评价成功");
        });
    }

    private static Object done(Req r, String msg) {
        r.msg = msg;
        return null;
    }

    private static Object set(Req r, String key, String msg, String pattern) {
        if (!r.s(key).matches(pattern)) throw new Fail(msg);
        r.me.addProperty(key, r.s(key));
        return done(r, "修改成功");
    }

    private List<JsonObject> ofMe(String c, Req r) {
        return where(c, eq("user_id", r.id()));
    }

    private static List<JsonObject> newest(List<JsonObject> l) {
        return newest(l, "createtime");
    }

    private static List<JsonObject> newest(List<JsonObject> l, String timeKey) {
        l.sort(Comparator.comparing((JsonObject o) -> str(o, timeKey)).thenComparing(o -> num(o, "id")).reversed());
        return l;
    }

    private JsonObject own(String c, Req r, String key, String msg) {
        JsonObject o = find(c, r.i(key), msg);
        if (num(o, "doctor_id") != r.id()) throw new Fail(msg);
        return o;
    }

    private JsonObject reservation(Req r, String key) {
        return own("reservations", r, key, "预约不存在");
    }

    private JsonObject goods(Req r) {
        return find("goods", r.i("goods_id"), "商品不存在");
    }

    private static List<JsonObject> goodsRows(List<JsonObject> goods) {
        return goods.stream().map(g -> {
            JsonObject o = pick(g, "id", "name", "min_price", "sell_real", "thumbnailimage", "is_checking");
            o.add("sell_num", g.get("sell_real"));
            return o;
        }).collect(Collectors.toList());
    }

    private JsonObject doctor(int id) {
        JsonObject d = find("users", id, "医生不存在");
        if (num(d, "type") != 2) throw new Fail("医生不存在");
        return d;
    }

    private static JsonObject doctorRow(JsonObject u) {
        return pick(u, "id", "username", "position", "introduction", "avatar", "is_confirm", "label", "hospital_name", "department_name2");
    }

    private List<JsonObject> doctorRows(Req r, boolean notMe) {
        return where("users", eq("type", 2).and(eq("department_id2", r.need("department_id2", "请选择科室")))
                .and(u -> !notMe || num(u, "id") != r.id())).stream().map(BackendServer::doctorRow).collect(Collectors.toList());
    }

    /** A rating row as the comment lists show it: {user, startime, star_desc, is_star, star}. */
    private JsonObject comment(JsonObject c, String time) {
        int star = c.has("star") ? num(c, "star") : num(c, "doctors_star");
        return obj("user", user(num(c, "user_id")), "startime", time, "star_desc", c.has("star_desc") ? str(c, "star_desc") : str(c, "doctors_star_desc"),
                "is_star", star > 0 ? 1 : 0, "star", star);
    }

    private boolean collected(Req r, int doctorId) {
        return !where("collects", eq("user_id", r.id()).and(eq("doctor_id", doctorId))).isEmpty();
    }

    private static int teamType(JsonObject t, Req r) {
        return num(t, "doctor_id") == r.id() ? 1 : num(t, "other_id") == r.id() ? 2 : 0;
    }

    private JsonObject team(Req r) {
        JsonObject t = find("teams", r.i("id"), "会诊不存在");
        if (teamType(t, r) == 0) throw new Fail("会诊不存在");
        return t;
    }

    private static Predicate<JsonObject> slot(Req r, String type, String date, String start) {
        return eq("doctor_id", r.id()).and(eq("type", type)).and(eq("date", date)).and(eq("starTime", start));
    }

    private static String dayOf(Req r) {
        int week = r.i("week");
        if (week < 1 || week > 14) throw new Fail("日期不正确");
        return LocalDate.now().with(DayOfWeek.MONDAY).plusDays(week - 1).toString();
    }

    /** The element of a record's list whose key equals id. */
    private static Optional<JsonObject> item(JsonArray a, String key, int id) {
        for (JsonElement e : a) if (eq(key, id).test(e.getAsJsonObject())) return Optional.of(e.getAsJsonObject());
        return Optional.empty();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/uploads/") || path.startsWith("/static/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] b = uploads.get(name);
            send(ex, 200, b == null || name.endsWith(".png") ? "image/png" : "image/jpeg", b != null ? b : png(name));
            return;
        }
        if (path.equals("/h5")) {
            String html = h5(form(String.valueOf(ex.getRequestURI().getRawQuery())));
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(html).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.startsWith("/api/") || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Req r = ct.startsWith("multipart/") ? multipart(body, ct) : new Req(form(new String(body, StandardCharsets.UTF_8)), new ArrayList<>());
        JsonObject out = new JsonObject();
        synchronized (this) {
            try {
                Api a = api.get(path.substring(5));
                if (a == null) throw new Fail("接口不存在");
                String token = ex.getRequestHeaders().getFirst("token");
                if (token == null || token.isEmpty()) token = r.s("token");
                String t = token;
                r.me = where("users", o -> !t.isEmpty() && t.equals(str(o, "token"))).stream().findFirst()
                        .orElseThrow(() -> new Fail("登录已过期，请重新登录"));
                Object data = a.call(r);
                out.addProperty("code", 1);
                out.addProperty("msg", r.msg);
                out.add("data", data == null ? new JsonObject() : GSON.toJsonTree(data));
            } catch (Fail f) {
                out.addProperty("code", 0);
                out.addProperty("msg", f.getMessage());
                out.add("data", JsonNull.INSTANCE);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** The web page H5UrlActivity shows: type 2 an activity (id), type 4 the about page. */
    private synchronized String h5(Map<String, String> q) {
        String title, image = "", text;
        if ("4".equals(q.get("type"))) {
            title = "关于我们";
            text = str(db.getAsJsonObject("settings"), "about");
        } else if ("2".equals(q.get("type"))) {
            List<JsonObject> a = where("activities", eq("id", String.valueOf(q.get("id"))));
            if (a.isEmpty()) return null;
            title = str(a.get(0), "name");
            image = "<img style=\"width:100%\" src=\"" + str(a.get(0), "image") + "\">";
            text = str(a.get(0), "introduce");
        } else {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + image + "<p>" + text + "</p></body></html>";
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Parts with a filename become files ({filename, bytes}); other parts become fields. */
    private static Req multipart(byte[] body, String ct) {
        Req r = new Req(new HashMap<>(), new ArrayList<>());
        byte[] delim = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int head = pos + delim.length + 2, data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (data < 0) break;
            String h = new String(body, head, data - head, StandardCharsets.UTF_8);
            int end = indexOf(body, delim, data + 4);
            if (end < 0) break;
            byte[] content = Arrays.copyOfRange(body, data + 4, end - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
            if (file.find()) r.files.add(new Object[]{file.group(1), content});
            else if (name.find()) r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            pos = end;
        }
        return r;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A small solid-colour PNG whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
