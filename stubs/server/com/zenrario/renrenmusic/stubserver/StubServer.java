package com.zenrario.renrenmusic.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server (the real one is not part of this project). A plain JDK
 * HttpServer on 127.0.0.1 that answers every endpoint the app calls with {code, msg, data}, from
 * state kept in memory per user: a visitor is known by its device ids (device_id, imei_device_id),
 * a logged-in user by the token of its Authorization header. It judges answers, keeps coins (rewardType 1), cash (in fen,
 * sent as yuan), energy, red packets, tasks, sign-in, ranks, withdrawals and invitees, serves the
 * ad configuration, and small files for the music clips, avatars and the upgrade download.
 * Start alone: java -cp <gson.jar>:<classes> com.zenrario.renrenmusic.stubserver.StubServer [port]
 */
public final class StubServer {

    /** What an API request carried: parameters (query and form) and the Authorization header. */
    public static final class Request {
        public final Map<String, String> params;
        public final String authorization;

        Request(Map<String, String> params, String authorization) {
            this.params = params;
            this.authorization = authorization;
        }
    }

    /** The last request to each API path. */
    public static final Map<String, Request> lastRequests = new java.util.concurrent.ConcurrentHashMap<>();

    // AdPlacementType / AdVenderType numbers of the ad union (com.prinotec.cnadunion).
    static final int AD_SPLASH = 1, AD_INTERSTITIAL = 3, AD_REWARD_VIDEO = 4, AD_EXPRESS = 5, VENDOR_TT = 1, VENDOR_QQ = 2;

    static final int MAX_ENERGY = 30, ENERGY_PER_VIDEO = 10, RECOVER_SECONDS = 120;
    static final int TARGET = 5, EXCHANGE_RATE = 10000, SIGN_CARD_TARGET = 5;
    static final int[] SIGN_REWARDS = {100, 200, 300, 400, 500, 600, 1000};
    static final int[] MUSIC_TASKS = {5, 10, 20, 50, 100};
    static final int[] MUSIC_TASK_REWARDS = {200, 300, 500, 1000, 2000};
    static final int[] STORM_COINS = {50, 100, 150, 200, 300, 1000};
    static final int[] TOP_WAIT_SECONDS = {0, 60, 120, 180, 300, 300, 600, 600, 900, 1200};
    static final long[] TOP_REWARD_FEN = {10, 10, 20, 20, 30, 30, 50, 50, 80, 100};
    static final String[] CASH_LIST = {"0.3", "1", "5", "10", "20", "50"};
    static final String[] RANK_BONUS = {"50", "30", "20", "10", "10", "5", "5", "5", "5", "5"};

    /** The questions: clip id, four answers, index of the right one. */
    static final Object[][] SONGS = {
            {101, new String[]{"夏日微风", "远方的灯", "城市夜色", "雨后的街"}, 0},
            {102, new String[]{"星光小路", "海边来信", "春天的信", "山间晨曲"}, 1},
            {103, new String[]{"午后咖啡", "纸飞机", "旧时光", "秋叶飘落"}, 2},
            {104, new String[]{"北方的雪", "南风吹过", "小城故事多", "月亮船"}, 3},
            {105, new String[]{"追光的人", "一起奔跑", "晚安城市", "彩虹糖"}, 1},
            {106, new String[]{"蓝色海岸", "风的方向", "慢慢走", "青草地"}, 2},
    };

    static final class Withdrawal {
        final long createdAt;
        final String payment;
        final int status;

        Withdrawal(long createdAt, String payment, int status) {
            this.createdAt = createdAt;
            this.payment = payment;
            this.status = status;
        }
    }

    static final class User {
        final int id;
        String nickname, avatar, invitationCode;
        int coins;
        long cashFen, withdrawnFen;
        int energy = MAX_ENERGY;
        long energyAt;
        int question, successNum, streak, streakBeforeWrong, answered, todayRight, totalRight;
        int wrongQuestion = -1;
        long day;
        int signedDays;
        long lastSignDay = -1, signCardDay = -1;
        boolean enterRedPacket;
        int stormPassed, videosToday, divideWatched;
        long topStartAt, videoReadyAt, divideReadyAt;
        int divideTenths, divideTodayTenths;
        int lastRewardType;
        long lastReward;
        boolean lastDoubled = true;
        int yesterdayRank = 10000, yesterdayBonusStatus = 2;
        String yesterdayBonus = "0";
        final Set<Integer> musicTasksClaimed = new HashSet<>(), dailyClaimed = new HashSet<>(), topClaimed = new HashSet<>();
        final Set<String> onceCashTaken = new HashSet<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
        User inviter;
        boolean inviteeCashTaken;

        User(int id, String nickname) {
            this.id = id;
            this.nickname = nickname;
            this.invitationCode = "RR" + (100000 + id);
        }
    }

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, User> visitors = new HashMap<>(), accounts = new HashMap<>();
    private final Map<String, String> tokensByCode = new HashMap<>();
    private final List<User> everyone = new ArrayList<>();
    private final byte[] png;
    private int nextId = 10001;

    private StubServer(int port) throws IOException {
        png = solidPng();
        String[] names = {"小鹿", "阿星", "晴天小猪", "大橙子", "木木", "听歌达人", "糖糖", "老王", "可乐"};
        int[] today = {128, 96, 75, 60, 41, 33, 20, 12, 6};
        for (int i = 0; i < names.length; i++) {
            User u = newUser(names[i]);
            u.todayRight = today[i];
            u.totalRight = today[i] * 5;
            u.withdrawnFen = (names.length - i) * 5000L;
            u.yesterdayRank = i + 1;
            u.yesterdayBonus = RANK_BONUS[i];
            u.yesterdayBonusStatus = i == 1 ? 1 : 0;
        }
        // Two of them log in by WeChat: one has yesterday's rank bonus to claim, one has claimed it.
        login("seed-claimed", everyone.get(1));
        login("seed-claimable", everyone.get(2));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1 and returns the port. */
    public static int start() {
        try {
            return new StubServer(0).http.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + server.http.getAddress().getPort());
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/music/")) {
                send(ex, 200, "audio/mpeg", ("ID3 clip " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] bytes = path.endsWith(".png") ? png : ("upgrade package " + path).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            if (path.equals("/api/adConfig")) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(adConfig()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            lastRequests.put(path, new Request(p, auth));
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Object[] answer;
            synchronized (this) {
                answer = api(path, p, auth, host);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> body = map("code", answer[0], "msg", answer[1], "data", answer[2]);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] solidPng() throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, 0xFF7A59);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // State helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Object[] ok(Object data) {
        return new Object[]{0, "", data};
    }

    static Object[] fail(String msg) {
        return new Object[]{1, msg, map()};
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static long fen(String yuan) {
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    private User newUser(String nickname) {
        User u = new User(nextId, nickname == null ? "游客" + nextId : nickname);
        nextId++;
        u.avatar = "/files/avatar" + u.id + ".png";
        u.day = today();
        u.energyAt = now();
        u.topStartAt = now();
        everyone.add(u);
        return u;
    }

    /** Binds a WeChat login code to an account and returns the account's token. */
    private String login(String code, User u) {
        String token = "tk" + Integer.toHexString(code.hashCode()) + u.id;
        tokensByCode.put(code, token);
        accounts.put(token, u);
        return token;
    }

    private User user(Map<String, String> p, String auth) {
        User u;
        if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) {
            String token = auth.substring(7);
            u = accounts.get(token);
            if (u == null) {
                accounts.put(token, u = newUser("微信用户" + nextId));
            }
        } else {
            // The device is known by both of its ids: device_id, and imei_device_id (the IMEI, or
            // the device id where there is none).
            String device = p.get("device_id") + "/" + p.get("imei_device_id");
            u = visitors.get(device);
            if (u == null) {
                visitors.put(device, u = newUser(null));
            }
        }
        rollOver(u);
        recoverEnergy(u);
        return u;
    }

    /** A new day: yesterday's rank is kept, the daily counters start again. */
    private void rollOver(User u) {
        if (u.day == today()) {
            return;
        }
        int rank = rankOf(u);
        u.yesterdayRank = u.todayRight == 0 ? 10000 : rank;
        u.yesterdayBonus = rank <= RANK_BONUS.length && u.todayRight > 0 ? RANK_BONUS[rank - 1] : "0";
        u.yesterdayBonusStatus = u.yesterdayBonus.equals("0") ? 2 : 0;
        if (u.lastSignDay < today() - 1 || u.signedDays == SIGN_REWARDS.length) {
            u.signedDays = 0;
        }
        u.todayRight = 0;
        u.streak = 0;
        u.stormPassed = 0;
        u.topClaimed.clear();
        u.topStartAt = now();
        u.videosToday = 0;
        u.divideWatched = 0;
        u.divideTodayTenths = 0;
        u.dailyClaimed.clear();
        u.day = today();
    }

    private static void recoverEnergy(User u) {
        if (u.energy >= MAX_ENERGY) {
            u.energyAt = now();
            return;
        }
        long steps = (now() - u.energyAt) / (RECOVER_SECONDS * 1000L);
        u.energy = (int) Math.min(MAX_ENERGY, u.energy + steps);
        u.energyAt += steps * RECOVER_SECONDS * 1000L;
    }

    /** Today's players, most songs guessed right first. */
    private List<User> ranked() {
        List<User> list = new ArrayList<>();
        for (User u : everyone) {
            if (u.todayRight > 0) {
                list.add(u);
            }
        }
        Collections.sort(list, (a, b) -> b.todayRight != a.todayRight ? b.todayRight - a.todayRight : a.id - b.id);
        return list;
    }

    private int rankOf(User u) {
        return ranked().indexOf(u) + 1;
    }

    /** Pays a reward (rewardType 1 coins, 2 cash in fen), remembers it for doubling. */
    private Map<String, Object> reward(User u, int type, long amount, String multiple, int isShowVideo) {
        pay(u, type, amount);
        u.lastRewardType = type;
        u.lastReward = amount;
        u.lastDoubled = multiple.isEmpty() || amount == 0;
        return map("rewardType", type, "reward", type == 1 ? String.valueOf(amount) : yuan(amount), "multiple", multiple,
                "userTotalCash", yuan(u.cashFen), "userTotalCoins", u.coins, "isShowVideo", isShowVideo);
    }

    private static void pay(User u, int type, long amount) {
        if (type == 1) {
            u.coins += amount;
        } else {
            u.cashFen += amount;
        }
    }

    private static Map<String, Object> totals(User u) {
        return map("userTotalCash", yuan(u.cashFen), "userTotalCoins", u.coins);
    }

    private static Object[] song(User u) {
        return SONGS[u.question % SONGS.length];
    }

    // ------------------------------------------------------------------------------------------
    // The API. Paths ending in "ByAuth" are the logged-in twins of the visitor paths; both act on
    // the user the request names (token, else device_id).

    private Object[] api(String path, Map<String, String> p, String auth, String host) {
        if (!path.startsWith("/api/")) {
            return null;
        }
        String name = path.endsWith("ByAuth") ? path.substring(0, path.length() - 6) : path;
        if (name.equals("/api/guessmusic/weixinLogin")) {
            String code = p.get("code");
            if (code == null || code.isEmpty()) {
                return new Object[]{1, "登录失败", map("token", "")};
            }
            String token = tokensByCode.get(code);
            return ok(map("token", token != null ? token : login(code, newUser("微信用户" + nextId))));
        }
        User u = user(p, auth);
        switch (name) {
            // ---- user
            case "/api/guessmusic/userInfo":
                return ok(map("id", u.id, "avatar", host + u.avatar, "nickname", u.nickname, "invitation_code", u.invitationCode,
                        "userTotalCoins", u.coins, "coinsToMoneyExchangeRate", EXCHANGE_RATE, "userTotalCash", yuan(u.cashFen),
                        "title1", "金币怎么用？", "title2", "现金怎么提？",
                        "description1", "猜歌、签到、做任务都能得金币\\n金币可按" + EXCHANGE_RATE + "金币=1元兑换成现金",
                        "description2", "现金满0.3元即可提现\\n提现1-3个工作日内到账",
                        "oneMusicIncreaseBonusRate", "10%", "totalMusicIncreaseBonusRate", "100%"));
            case "/api/user/destroy":
                everyone.remove(u);
                accounts.values().remove(u);
                visitors.values().remove(u);
                return ok(map());
            case "/api/guessmusic/user/exchange": {
                // All the coins, paid as the app's alert shows them.
                long fen = fen(String.format(Locale.ROOT, "%.2f", (float) u.coins / EXCHANGE_RATE));
                if (fen <= 0) {
                    return fail("金币不足，继续猜歌赚金币吧~");
                }
                u.coins = 0;
                u.cashFen += fen;
                return ok(totals(u));
            }
            case "/api/feedback/create":
                return p.getOrDefault("content", "").trim().isEmpty() ? fail("请输入反馈内容") : ok(map());
            case "/api/upgrade":
                return ok(map("isNeedUpgrade", 1, "version", "5.10.0", "description", "1. 新增更多歌曲\\n2. 修复已知问题",
                        "apkUrl", host + "/files/guessmusic.apk"));
            case "/api/guessmusic/writeInvitationCode": {
                User inviter = byCode(p.get("invitationCode"));
                if (inviter == null || inviter == u) {
                    return fail("邀请码无效");
                }
                if (u.inviter != null) {
                    return fail("您已经填写过邀请码啦");
                }
                u.inviter = inviter;
                return new Object[]{0, "填写成功", map()};
            }
            case "/api/guessmusic/getInvitorInfo": {
                User inviter = byCode(p.get("invitationCode"));
                return inviter == null || inviter == u ? fail("邀请码不存在")
                        : ok(map("name", inviter.nickname, "avatar", host + inviter.avatar));
            }
            case "/api/guessmusic/getInviteeList":
                return ok(invitees(u, host));
            // ---- withdraw
            case "/api/guessmusic/cashConfig": {
                List<Object> list = new ArrayList<>();
                for (String cash : CASH_LIST) {
                    boolean once = cash.equals(CASH_LIST[0]);
                    list.add(map("cash", cash, "isOnce", once ? 1 : 0, "isCanCash", once && u.onceCashTaken.contains(cash) ? 0 : 1,
                            "cashCardValidSeconds", 0, "isCashCard", 0));
                }
                return ok(map("cash_list", list, "notice", Arrays.asList("用户小鹿成功提现10元", "用户阿星成功提现5元", "用户糖糖成功提现0.3元")));
            }
            case "/api/pay/history": {
                List<Object> list = new ArrayList<>();
                for (Withdrawal w : u.withdrawals) {
                    list.add(map("created_at", String.valueOf(w.createdAt), "payment", w.payment, "status", w.status));
                }
                return ok(list);
            }
            case "/api/guessmusic/pay":
                return withdraw(u, p);
            // ---- share bonus
            case "/api/guessmusic/divideRules":
                return ok(map("titleOne", "什么是分红？", "descriptionOne", "每天拿出一部分收益，平分给解锁进度满100%的用户",
                        "titleTwo", "怎么解锁进度？", "descriptionTwo", "猜对歌曲、观看视频都能提高进度\\n进度满100%即可参与当天分红",
                        "titleThree", "分红何时到账？", "descriptionThree", "次日自动发放到现金余额"));
            case "/api/guessmusic/divideList": {
                long rest = Math.max(0, (u.divideReadyAt - now() + 999) / 1000);
                List<Object> users = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    users.add(map("nickname", everyone.get(i).nickname, "createdAt", LocalDate.now().minusDays(1).toString(), "divideCash", "3.33"));
                }
                return ok(map("divideCash", "100.00", "todayDivideProgressIncr", tenths(u.divideTodayTenths),
                        "divideProgress", tenths(u.divideTenths), "divideUserNum", users.size(), "divideUserList", users,
                        "videoTask", map("watchVideoUpCount", 5, "watchedCount", u.divideWatched, "watchVideoRestTime", rest)));
            }
            case "/api/guessmusic/increaseDivideProgressByWatchVideo":
                if (u.divideWatched >= 5 || now() < u.divideReadyAt) {
                    return fail("稍后再来看视频吧~");
                }
                u.divideWatched++;
                u.divideReadyAt = now() + 60_000;
                addDivide(u, 20);
                return ok(map());
            // ---- tasks
            case "/api/guessmusic/sign": {
                int cp = intParam(p, "checkPoint");
                if (cp != u.signedDays + 1 || u.lastSignDay == today()) {
                    return fail("今天已经签到过啦，明天再来吧~");
                }
                u.signedDays++;
                u.lastSignDay = today();
                return ok(reward(u, 1, SIGN_REWARDS[cp - 1], "2", 0));
            }
            case "/api/guessmusic/getSignTaskList": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < SIGN_REWARDS.length; i++) {
                    int status = i < u.signedDays ? 2 : i == u.signedDays && u.lastSignDay != today() ? 1 : 0;
                    list.add(map("checkPoint", i + 1, "status", status, "reward", SIGN_REWARDS[i], "rewardType", 1,
                            "adType", AD_INTERSTITIAL, "atTime", "第" + (i + 1) + "天"));
                }
                return ok(list);
            }
            case "/api/task/signCreate": {
                int status = signCardStatus(u);
                if (status == 2) {
                    return fail("今天已经签到过啦");
                }
                if (status == 0) {
                    return fail("当天猜对" + SIGN_CARD_TARGET + "首歌，即可签到");
                }
                u.signCardDay = today();
                return new Object[]{0, "签到成功", map()};
            }
            case "/api/task/getSignCardInfo":
                return ok(map("title", "提现签到", "desc", "每天猜对" + SIGN_CARD_TARGET + "首歌即可签到，连续签到可提现",
                        "currentSuccessNum", Math.min(u.todayRight, SIGN_CARD_TARGET), "targetSuccessNum", SIGN_CARD_TARGET, "status", signCardStatus(u)));
            case "/api/guessmusic/musicTask/fetchReward": {
                int i = Arrays.binarySearch(MUSIC_TASKS, intParam(p, "musicPosition"));
                if (i < 0 || u.totalRight < MUSIC_TASKS[i] || u.musicTasksClaimed.contains(i)) {
                    return fail("任务还没有完成哦~");
                }
                u.musicTasksClaimed.add(i);
                return ok(reward(u, 1, MUSIC_TASK_REWARDS[i], "2", 0));
            }
            case "/api/guessmusic/musicTaskList": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < MUSIC_TASKS.length; i++) {
                    int status = u.musicTasksClaimed.contains(i) ? 2 : u.totalRight >= MUSIC_TASKS[i] ? 1 : 0;
                    list.add(map("musicPosition", MUSIC_TASKS[i], "reward", String.valueOf(MUSIC_TASK_REWARDS[i]), "rewardType", 1,
                            "title", "累计猜对" + MUSIC_TASKS[i] + "首歌", "downMusicNum", Math.min(u.totalRight, MUSIC_TASKS[i]),
                            "upMusicNum", MUSIC_TASKS[i], "status", status, "type", 15));
                }
                return ok(list);
            }
            case "/api/guessmusic/fetchEnterRedPackage":
                if (u.enterRedPacket) {
                    return fail("已经领取过红包啦~");
                }
                u.enterRedPacket = true;
                u.cashFen += 30;
                return ok(map("reward", yuan(30), "userTotalCash", yuan(u.cashFen), "userTotalCoins", u.coins));
            case "/api/isRedPackageFetched":
                return ok(map("isFetched", u.enterRedPacket ? 1 : 0));
            case "/api/guessmusic/stormPassTask": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < STORM_COINS.length; i++) {
                    list.add(map("checkPoint", i + 1, "status", i < u.stormPassed ? 0 : i == u.stormPassed ? 1 : 2, "coins", STORM_COINS[i],
                            "taskId", 301 + i, "taskType", 11, "adType", i % 2 == 0 ? AD_INTERSTITIAL : AD_REWARD_VIDEO));
                }
                return ok(list);
            }
            case "/api/guessmusic/fetchStormPassCoins": {
                if (u.stormPassed >= STORM_COINS.length || intParam(p, "taskId") != 301 + u.stormPassed) {
                    return fail("请先通过前面的关卡哦~");
                }
                return ok(reward(u, 1, STORM_COINS[u.stormPassed++], "2", 0));
            }
            case "/api/guessmusic/everyDayTaskList":
                return ok(dailyTasks(u));
            case "/api/guessmusic/everyday/fetchReward":
                return dailyReward(u, intParam(p, "task_id"));
            // ---- music
            case "/api/guessmusic/currentMusicInfo": {
                Object[] s = song(u);
                boolean guide = u.answered == 0;
                long rest = u.energy >= MAX_ENERGY ? 0 : RECOVER_SECONDS - (now() - u.energyAt) / 1000;
                return ok(map("successNum", u.successNum, "pointNum", u.question + 1, "todayGuessMusicCorrects", u.streak,
                        "target", TARGET, "targetOffset", Math.max(0, TARGET - u.successNum),
                        "music", map("id", s[0], "musicUrl", host + "/music/" + s[0] + ".mp3", "answerList", Arrays.asList((String[]) s[1]),
                                "answerIndex", s[2]),
                        "isOpenGuide", guide ? 1 : 0, "recoveryEnergyRestTime", rest, "energyCountPerVideo", ENERGY_PER_VIDEO,
                        "isEnergyFull", u.energy >= MAX_ENERGY ? 1 : 0, "energyCount", u.energy,
                        "divideCash", "100.00", "divideProgress", tenths(u.divideTenths)));
            }
            case "/api/guessmusic/commitMusicAnswer":
                return answer(u, p, host);
            case "/api/guessmusic/resetErrorMusic":
                // Revive: the wrongly answered song comes back and the streak is restored.
                if (u.wrongQuestion < 0 || (Integer) SONGS[u.wrongQuestion % SONGS.length][0] != intParam(p, "musicId")) {
                    return fail("没有可以复活的歌曲");
                }
                u.question = u.wrongQuestion;
                u.wrongQuestion = -1;
                u.streak = u.streakBeforeWrong;
                return ok(map());
            case "/api/guessmusic/exchangeEnergy":
                u.energy = Math.min(MAX_ENERGY, u.energy + ENERGY_PER_VIDEO);
                return ok(map("energyCount", u.energy));
            case "/api/guessmusic/fetchMusicRedPackage":
                if (u.successNum < TARGET) {
                    return fail("还需要猜对" + (TARGET - u.successNum) + "首歌，才能领取红包哦~");
                }
                u.successNum -= TARGET;
                return ok(reward(u, 2, 20, "2", 0));
            case "/api/guessmusic/topTenRedPackage":
                return ok(topTen(u));
            case "/api/guessmusic/fetchTopBarRedPackage": {
                int i = intParam(p, "taskId") - 201;
                if (i < 0 || i >= TOP_WAIT_SECONDS.length || u.topClaimed.contains(i) || topRest(u, i) > 0) {
                    return fail("倒计时结束后，即可领取红包哦~");
                }
                u.topClaimed.add(i);
                return ok(reward(u, 2, TOP_REWARD_FEN[i], "2", 1));
            }
            case "/api/guessmusic/doubleReward": {
                if (u.lastDoubled) {
                    return fail("这份奖励已经翻过倍啦");
                }
                u.lastDoubled = true;
                pay(u, u.lastRewardType, u.lastReward);
                return ok(map("rewardType", u.lastRewardType, "reward", u.lastRewardType == 1 ? String.valueOf(u.lastReward) : yuan(u.lastReward),
                        "userTotalCash", yuan(u.cashFen), "userTotalCoins", u.coins));
            }
            // ---- ranks
            case "/api/guessmusic/todayGuessMusicRank": {
                List<Object> list = new ArrayList<>();
                List<User> ranked = ranked();
                for (int i = 0; i < Math.min(20, ranked.size()); i++) {
                    User r = ranked.get(i);
                    list.add(rankInfo(r, r.todayRight, i < RANK_BONUS.length ? RANK_BONUS[i] : "0", r == u, host));
                }
                return ok(map("list", list, "userRankInfo", userRankInfo(u, host)));
            }
            case "/api/guessmusic/withdrawRank": {
                List<User> list = new ArrayList<>();
                for (User r : everyone) {
                    if (r.withdrawnFen > 0) {
                        list.add(r);
                    }
                }
                Collections.sort(list, (a, b) -> Long.compare(b.withdrawnFen, a.withdrawnFen));
                List<Object> out = new ArrayList<>();
                for (User r : list.subList(0, Math.min(20, list.size()))) {
                    out.add(rankInfo(r, r.todayRight, yuan(r.withdrawnFen), r == u, host));
                }
                return ok(out);
            }
            case "/api/guessmusic/rankRules":
                return ok(map("rankRules", map("desc", "1. 每天按猜对歌曲的数量排名\\n2. 前10名可获得现金奖励\\n3. 奖励次日可领取"),
                        "rankIntroduce", map("list", Arrays.asList(map("name", "猜歌榜", "desc", "按当天猜对歌曲数排名，每天0点重新开始"),
                                map("name", "提现榜", "desc", "按累计提现金额排名")))));
            case "/api/guessmusic/userRankPanel":
                return ok(userRankInfo(u, host));
            default:
                return null;
        }
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String tenths(int t) {
        return (t / 10) + "." + (t % 10);
    }

    private static void addDivide(User u, int tenths) {
        int before = u.divideTenths;
        u.divideTenths = Math.min(1000, u.divideTenths + tenths);
        u.divideTodayTenths += u.divideTenths - before;
    }

    private int signCardStatus(User u) {
        return u.signCardDay == today() ? 2 : u.todayRight >= SIGN_CARD_TARGET ? 1 : 0;
    }

    private User byCode(String code) {
        for (User u : everyone) {
            if (u.invitationCode.equals(code)) {
                return u;
            }
        }
        return null;
    }

    private Object[] answer(User u, Map<String, String> p, String host) {
        Object[] s = song(u);
        if (intParam(p, "musicId") != (Integer) s[0]) {
            return fail("这首歌已经猜过啦");
        }
        if (u.energy <= 0) {
            return fail("能量已用完，过会再来猜歌吧~");
        }
        if (u.energy == MAX_ENERGY) {
            u.energyAt = now();
        }
        u.energy--;
        boolean right = ((String[]) s[1])[(Integer) s[2]].equals(p.get("answer"));
        u.wrongQuestion = right ? -1 : u.question;
        u.question++;
        u.answered++;
        Map<String, Object> data;
        int rate = 0;
        if (right) {
            rate = Math.min(u.streak, 10) * 10;
            u.streak++;
            u.successNum++;
            u.todayRight++;
            u.totalRight++;
            addDivide(u, 5);
            data = reward(u, 1, 20 + 20 * rate / 100, "2", 0);
        } else {
            u.streakBeforeWrong = u.streak;
            u.streak = 0;
            data = reward(u, 1, 0, "1", 0);
        }
        data.put("isRight", right ? 1 : 0);
        data.put("nextMusicUrl", host + "/music/" + song(u)[0] + ".mp3");
        data.put("currentBonusRate", rate + "%");
        data.put("baseReward", right ? "20" : "0");
        data.put("bonusReward", String.valueOf(right ? 20 * rate / 100 : 0));
        data.put("todayGuessMusicCorrects", u.streak);
        return ok(data);
    }

    /** Seconds until top-ten red packet i is claimable: TOP_WAIT_SECONDS[i] after the day's clock started. */
    private long topRest(User u, int i) {
        return Math.max(0, (u.topStartAt + TOP_WAIT_SECONDS[i] * 1000L - now() + 999) / 1000);
    }

    private List<Object> topTen(User u) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < TOP_WAIT_SECONDS.length; i++) {
            if (u.topClaimed.contains(i)) {
                continue;
            }
            long rest = topRest(u, i);
            list.add(map("checkPoint", i + 1, "status", rest > 0 ? 2 : 1, "rewardType", 2, "reward", yuan(TOP_REWARD_FEN[i]), "taskId", 201 + i,
                    "taskType", 7, "adType", AD_REWARD_VIDEO, "vendorType", 0, "countDownTotalSeconds", Math.max(1, TOP_WAIT_SECONDS[i]),
                    "countDownLastSeconds", rest));
        }
        return list;
    }

    private List<Object> dailyTasks(User u) {
        long videoRest = Math.max(0, (u.videoReadyAt - now() + 999) / 1000);
        int guessStatus = u.dailyClaimed.contains(501) ? 2 : u.todayRight >= 10 ? 1 : 0;
        int videoStatus = u.videosToday >= 5 ? 2 : videoRest > 0 ? 3 : 0;
        int topStatus = u.dailyClaimed.contains(201) ? 2 : u.topClaimed.size() >= 3 ? 1 : 0;
        return Arrays.<Object>asList(
                map("taskId", 501, "taskType", 2, "musicPosition", 10, "reward", "300", "rewardType", 1, "title", "每日猜对10首歌",
                        "downMusicNum", Math.min(u.todayRight, 10), "upMusicNum", 10, "status", guessStatus, "seconds", 0),
                map("taskId", 26, "taskType", 2, "musicPosition", 0, "reward", "50", "rewardType", 1, "title", "观看完整视频",
                        "downMusicNum", u.videosToday, "upMusicNum", 5, "status", videoStatus, "seconds", videoStatus == 3 ? videoRest : 0),
                map("taskId", 201, "taskType", 2, "musicPosition", 0, "reward", "0.10", "rewardType", 2, "title", "领取3个首页红包",
                        "downMusicNum", Math.min(u.topClaimed.size(), 3), "upMusicNum", 3, "status", topStatus, "seconds", 0));
    }

    private Object[] dailyReward(User u, int taskId) {
        if (taskId == 26) {
            if (u.videosToday >= 5 || now() < u.videoReadyAt) {
                return fail("稍后再来看视频吧~");
            }
            u.videosToday++;
            u.videoReadyAt = now() + 60_000;
            return ok(reward(u, 1, 50, "", 0));
        }
        boolean done = taskId == 501 ? u.todayRight >= 10 : taskId == 201 && u.topClaimed.size() >= 3;
        if (!done || u.dailyClaimed.contains(taskId)) {
            return fail("任务还没有完成哦~");
        }
        u.dailyClaimed.add(taskId);
        return ok(taskId == 501 ? reward(u, 1, 300, "2", 0) : reward(u, 2, 10, "2", 0));
    }

    private Object[] withdraw(User u, Map<String, String> p) {
        String payment = p.getOrDefault("payment", "0");
        long fen;
        try {
            fen = fen(payment);
        } catch (NumberFormatException e) {
            return fail("提现金额有误");
        }
        int type = intParam(p, "type");
        if (type == 1) {
            if (payment.equals(CASH_LIST[0]) && u.onceCashTaken.contains(payment)) {
                return fail("该档位只能提现一次哦~");
            }
            if (u.cashFen < fen) {
                return fail("余额不足，继续猜歌赚现金吧~");
            }
            u.cashFen -= fen;
            if (payment.equals(CASH_LIST[0])) {
                u.onceCashTaken.add(payment);
            }
        } else if (type == 2) {
            if (u.yesterdayBonusStatus != 0) {
                return fail("没有可以领取的排行奖励");
            }
            u.yesterdayBonusStatus = 3;
            fen = fen(u.yesterdayBonus);
        } else if (type == 3) {
            User invitee = null;
            for (User i : everyone) {
                if (i.id == intParam(p, "inviteeId") && i.inviter == u) {
                    invitee = i;
                }
            }
            if (invitee == null || invitee.inviteeCashTaken || invitee.totalRight < 10) {
                return fail("好友还没有达到提现条件哦~");
            }
            invitee.inviteeCashTaken = true;
            fen = 100;
        } else {
            return fail("提现类型有误");
        }
        u.withdrawnFen += fen;
        u.withdrawals.add(0, new Withdrawal(now() / 1000, yuan(fen), 2));
        return new Object[]{0, "提现申请已提交，1-3个工作日内到账", totals(u)};
    }

    private Map<String, Object> invitees(User u, String host) {
        List<Object> list = new ArrayList<>();
        int friends = 0;
        long totalFen = 0;
        for (User i : everyone) {
            if (i.inviter == u) {
                friends++;
                totalFen += i.inviteeCashTaken ? 100 : 0;
                list.add(map("invitorId", u.id, "inviteeId", i.id, "inviteeName", i.nickname, "inviteeAvatar", host + i.avatar,
                        "cash", "1.00", "inviteeGuessMusicNum", Math.min(i.totalRight, 10), "targetGuessMusicNum", 10,
                        "cashStatus", i.inviteeCashTaken ? 2 : i.totalRight >= 10 ? 1 : 0));
            }
        }
        return map("howMakeMoney", "1. 邀请好友下载并填写您的邀请码\\n2. 好友猜对10首歌，您可提现1元",
                "howInviteFriends", "分享给微信好友或朋友圈\\n好友填写邀请码即可绑定",
                "inviteeList", list,
                "share", map("title", "一起来猜歌赚红包", "description", "听歌猜歌名，猜对就能领红包", "url", host + "/share?code=" + u.invitationCode,
                        "imgUrl", host + "/files/share.png"),
                "invitor", map("id", u.id, "name", u.nickname, "avatar", host + u.avatar, "invitationCode", u.invitationCode,
                        "friendsNum", friends, "totalCash", yuan(totalFen)),
                "myInvitor", map("invitorName", u.inviter == null ? "" : u.inviter.nickname,
                        "invitorAvatar", u.inviter == null ? "" : host + u.inviter.avatar));
    }

    private static Map<String, Object> rankInfo(User r, int num, String bonus, boolean me, String host) {
        return map("id", r.id, "avatar", host + r.avatar, "nickname", r.nickname, "todayGuessMusicNum", num, "bonus", bonus,
                "isLoginUser", me ? 1 : 0);
    }

    private Map<String, Object> userRankInfo(User u, String host) {
        List<User> ranked = ranked();
        int pos = ranked.indexOf(u);
        // The player just ahead; for one not ranked yet, the last ranked player.
        User next = pos > 0 ? ranked.get(pos - 1) : pos < 0 && !ranked.isEmpty() ? ranked.get(ranked.size() - 1) : null;
        int rank = u.todayRight == 0 ? 10000 : pos + 1;
        return map("id", u.id, "nickName", u.nickname, "avatar", host + u.avatar, "todayGuessMusicRank", rank,
                "todayGuessMusicNum", u.todayRight, "musicNumFarAwayNextUser", next == null ? 0 : next.todayRight - u.todayRight + 1,
                "nextUserName", next == null ? "" : next.nickname, "todayBonus", pos < RANK_BONUS.length && rank < 10000 ? RANK_BONUS[pos] : "0",
                "yesterdayRank", u.yesterdayRank, "yesterdayBonus", u.yesterdayBonus, "yesterdayBonusStatus", u.yesterdayBonusStatus);
    }

    // ------------------------------------------------------------------------------------------
    // Ad configuration, as HBAdConfigManager reads it (no envelope): ads on, every placement of
    // the app (each channel's name) loading from TT first, then QQ (the welcome red packet's
    // reward video from QQ first).

    private static Object adConfig() {
        Object[][] bases = {{"splash", AD_SPLASH}, {"reward_video", AD_REWARD_VIDEO}, {"interstitial", AD_INTERSTITIAL},
                {"music_bottom_express", AD_EXPRESS}, {"red_package_interstitial", AD_INTERSTITIAL},
                {"red_package_reward_video", AD_REWARD_VIDEO}, {"get_reward_express", AD_EXPRESS}};
        List<Object> placements = new ArrayList<>();
        for (Object[] base : bases) {
            for (String channel : new String[]{"_toutiao", "_oppo", "_huawei", "_vivo"}) {
                placements.add(placement(base[0] + channel, (Integer) base[1]));
            }
        }
        placements.add(placement("me_bottom_express", AD_EXPRESS));
        return map("adEnable", true, "ttAppId", "renrenmusic_tt", "qqAppId", "renrenmusic_qq", "adPlacements", placements);
    }

    private static Object placement(String name, int type) {
        Object tt = map("adVendorType", VENDOR_TT, "adId", "tt_" + name, "adRequestInterval", 0, "adExpireTime", 1800, "adSortWeight", 5);
        Object qq = map("adVendorType", VENDOR_QQ, "adId", "qq_" + name, "adRequestInterval", 0, "adExpireTime", 1800, "adSortWeight", 1);
        return map("adPlacement", name, "adPlacementType", type, "parallelEnable", false,
                "adInfos", name.startsWith("red_package_reward_video") ? Arrays.asList(qq, tt) : Arrays.asList(tt, qq));
    }
}
