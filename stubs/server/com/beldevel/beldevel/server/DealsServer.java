/*
 * Stand-in for the app's deals server and its suggestion service, which can't be had on this
 * machine. It is not part of the app: it builds with the tests and the start only. A small HTTP
 * server (the JDK's com.sun.net.httpserver, Gson) on 127.0.0.1 that computes every answer from
 * deals.json beside this file and the request's parameters, in the forms the app's own request
 * and parse code uses. Pubtimes are stored as minutes before the server started.
 */
package com.beldevel.beldevel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DealsServer {
    /** The data file and the thumbnail, relative to the project root (Maven's working directory). */
    static final String DIR = "stubs/server/com/beldevel/beldevel/server/";
    static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
    static final long HOUR = 3600000L;

    /** deals.json as written. */
    static class Data {
        String site, inapplink, policytitle;
        int pagesize, searchpagesize;
        Map<String, String> baseinfo, feedtitles;
        List<Facet> malls, cates;
        List<String> policy;
        List<Deal> deals;
    }

    /** A mall or a category: a feed filter value and a search filter item (bid). */
    static class Facet {
        String key, name;
        int bid;
    }

    /** One row. Links are a url (a leading "/" is on this server) or an in-app link object. */
    static class Deal {
        String id, title, extitle, fromsite, mall, image, country, dealfeature;
        String tagfirst, tagfirststyle, tagfirstcolor, tagsecond, tagsecondstyle, tagsecondcolor;
        String rep, paratitle, paraicon, cate;
        JsonElement buyurl;
        JsonObject infohead;
        int minutesago, tagm, parahots, hot;
    }

    private final Data data;
    private final byte[] thumb;
    private final long startMillis;
    /** Every row, newest first: the "all" feed. */
    private final List<Deal> stream;
    private final HttpServer server;
    private final ExecutorService pool;

    private DealsServer() throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DIR + "deals.json")),
                StandardCharsets.UTF_8), Data.class);
        thumb = Files.readAllBytes(Paths.get(DIR + "thumb.png"));
        startMillis = System.currentTimeMillis() / 1000 * 1000;
        stream = new ArrayList<>(data.deals);
        stream.sort(Comparator.comparingInt((Deal d) -> d.minutesago).thenComparing(d -> -id(d.id)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "deals-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static DealsServer start() {
        try {
            DealsServer s = new DealsServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String suggestUrl() {
        return baseUrl() + "/sug?code=utf-8&q=GDQUERY";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        DealsServer s = start();
        System.out.println("Deals server stand-in (Ctrl-C stops it)");
        System.out.println("base url:    " + s.baseUrl());
        System.out.println("suggest url: " + s.suggestUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, params(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Map<String, String> p) throws IOException {
        switch (ex.getRequestURI().getPath()) {
            case "/api/getlist.php": json(ex, list(p)); break;
            case "/api/getnewitemcount.php": json(ex, newItemCount(p)); break;
            case "/api/getranklist.php": json(ex, rank(p)); break;
            case "/api/getmultiresult.php": json(ex, search(p)); break;
            case "/sug": json(ex, suggest(p)); break;
            case "/api/checksug.php": json(ex, checkSuggest(p)); break;
            case "/api/getshareinfo.php": json(ex, shareInfo(p)); break;
            case "/api/getbaseinfo.php": json(ex, baseInfo()); break;
            case "/api/showdetail.php": detailPage(ex, p); break;
            case "/m/msearchcoupon.php": send(ex, 200, "text/html", couponPage(p)); break;
            case "/diuzone.php": send(ex, 200, "text/html", diuzonePage(p)); break;
            case "/PolicyAndAgreement.html": send(ex, 200, "text/html", policyPage()); break;
            case "/img/thumb.png": send(ex, 200, "image/png", thumb); break;
            case "/to.php": jump(ex, p); break;
            default: send(ex, 404, "text/html", page("404", "<p>没有这个页面</p>"));
        }
    }

    // ---------------------------------------------------------------- JSON endpoints

    /** A feed page: "all", or the rows matching parahots, mall, tagm, country or cate. */
    private JsonObject list(Map<String, String> p) {
        List<Deal> feed = filter(stream, d -> inFeed(d, p));
        boolean paging = isNumber(p.get("sinceid"));
        int from = paging ? after(feed, id(p.get("sinceid"))) : 0;
        List<Deal> page = feed.subList(from, Math.min(feed.size(), from + data.pagesize));
        long markid = id(p.get("markid"));
        String title = feedTitle(p);
        String reqpara = "/api/getlist.php" + (feedQuery(p).isEmpty() ? "" : "?" + feedQuery(p));

        JsonObject o = status("ok");
        o.addProperty("newincluded", String.valueOf(paging ? page.size()
                : filter(feed, d -> countsAsNew(d, markid)).size()));
        o.addProperty("curstamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("listtitle", title);
        o.addProperty("sharetitle", title + "｜" + data.site);
        o.addProperty("sharedesc", feed.stream().filter(d -> id(d.id) > 100000).limit(2)
                .map(d -> d.title).collect(Collectors.joining("；")));
        JsonObject target = new JsonObject();
        target.addProperty("aopenwith", "baselist");
        target.addProperty("reqpara", reqpara);
        o.addProperty("shareurl", link(target));
        o.addProperty("shareimg", feed.stream().map(d -> abs(d.image)).filter(i -> !i.isEmpty()).findFirst().orElse(""));
        o.addProperty("wxpath", "pages/list/list?reqpara=" + enc(reqpara));
        o.add("data", toJson(page));
        return o;
    }

    /**
     * Where the page after the sinceid row starts: past that row, or for an id not in this feed,
     * at the feed's first own deal below it.
     */
    private static int after(List<Deal> feed, long since) {
        for (int i = 0; i < feed.size(); i++) {
            if (id(feed.get(i).id) == since) return i + 1;
        }
        for (int i = 0; i < feed.size(); i++) {
            long rowId = id(feed.get(i).id);
            if (rowId > 100000 && rowId < since) return i;
        }
        return feed.size();
    }

    private JsonObject newItemCount(Map<String, String> p) {
        long cnmaxid = id(p.get("cnmaxid"));
        JsonObject o = status("ok");
        o.addProperty("cn", String.valueOf(filter(stream, d -> countsAsNew(d, cnmaxid)).size()));
        return o;
    }

    /** The ranked deals of one hour (the latest hour with ranked deals by default). */
    private JsonObject rank(Map<String, String> p) {
        List<Deal> ranked = filter(stream, d -> d.hot > 0);
        long hour = -1;
        if (p.get("date") != null && isNumber(p.get("hour"))) {
            try {
                SimpleDateFormat f = format("yyyyMMddHH");
                f.setLenient(false);
                hour = f.parse(p.get("date") + String.format(Locale.ROOT, "%02d", Integer.parseInt(p.get("hour")))).getTime();
            } catch (Exception e) {
                hour = -1;
            }
        }
        if (hour < 0) {
            hour = ranked.stream().mapToLong(this::hourOf).max().orElse(hourStart(startMillis));
        }
        final long h = hour;
        List<Deal> items = filter(ranked, d -> hourOf(d) == h);
        items.sort(Comparator.comparingInt((Deal d) -> -d.hot).thenComparing(d -> -id(d.id)));
        long last = ranked.stream().mapToLong(this::hourOf).filter(x -> x < h).max().orElse(h - HOUR);
        long next = ranked.stream().mapToLong(this::hourOf).filter(x -> x > h).min().orElse(-1);

        JsonObject o = status("ok");
        o.addProperty("displaydate", format("MM月dd日").format(new Date(h)));
        o.addProperty("rankhour", format("HH").format(new Date(h)));
        o.addProperty("hasnexthour", next < 0 ? "0" : "1");
        o.addProperty("nexthourdate", format("yyyyMMdd").format(new Date(next < 0 ? h + HOUR : next)));
        o.addProperty("nexthourhour", format("HH").format(new Date(next < 0 ? h + HOUR : next)));
        o.addProperty("lasthourdate", format("yyyyMMdd").format(new Date(last)));
        o.addProperty("lasthourhour", format("HH").format(new Date(last)));
        o.add("data", toJson(items));
        return o;
    }

    /** Rows whose title holds every word of q, narrowed by a mall (lv1) and a category (lv2). */
    private JsonObject search(Map<String, String> p) {
        String q = p.get("q") == null ? "" : p.get("q").trim().toLowerCase(Locale.ROOT);
        List<Deal> matches = q.isEmpty() ? new ArrayList<>() : filter(stream, d -> !isLayoutRow(d) && titleHas(d, q));
        matches.sort(Comparator.comparing(d -> -id(d.id)));

        Facet mall = pick(data.malls, p.get("lv1"), matches, d -> d.mall);
        List<Deal> inMall = mall == null ? matches : filter(matches, d -> mall.name.equals(d.mall));
        Facet cate = pick(data.cates, p.get("lv2"), inMall, d -> d.cate);
        List<Deal> result = cate == null ? inMall : filter(inMall, d -> cate.key.equals(d.cate));
        if (isNumber(p.get("sinceid"))) {
            long since = id(p.get("sinceid"));
            result = filter(result, d -> id(d.id) < since);
        }

        JsonObject o = status("ok");
        o.addProperty("totalcnt", result.size());
        JsonObject filter = new JsonObject();
        filter.add("lv1", facetRow(data.malls, mall, matches, d -> d.mall));
        filter.add("lv2", facetRow(data.cates, cate, inMall, d -> d.cate));
        o.add("filter", filter);
        o.add("data", toJson(result.subList(0, Math.min(result.size(), data.searchpagesize))));
        return o;
    }

    /** The suggestion service: title words holding the query, most frequent first. */
    private JsonObject suggest(Map<String, String> p) {
        String q = p.get("q") == null ? "" : p.get("q").trim().toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = wordCounts();
        JsonArray result = new JsonArray();
        if (!q.isEmpty()) {
            counts.keySet().stream().filter(w -> w.toLowerCase(Locale.ROOT).contains(q))
                    .sorted(Comparator.comparing((String w) -> !w.toLowerCase(Locale.ROOT).startsWith(q))
                            .thenComparing(w -> -counts.get(w)).thenComparing(String::length))
                    .limit(10).forEach(w -> {
                        JsonArray item = new JsonArray();
                        item.add(w);
                        item.add(String.valueOf(counts.get(w)));
                        result.add(item);
                    });
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    /**
     * Keeps the words sent ("igres"); for "emptyres" answers its own words, those of the titles,
     * malls and categories that share most characters with q, or status "none" when it has none.
     */
    private JsonObject checkSuggest(Map<String, String> p) {
        if (!"emptyres".equals(p.get("res"))) {
            JsonObject o = status("ok");
            o.addProperty("sugres", "igres");
            return o;
        }
        String q = p.get("q") == null ? "" : p.get("q").replaceAll("\\s", "").toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>(wordCounts().keySet());
        data.malls.forEach(m -> words.add(m.name));
        data.cates.forEach(c -> words.add(c.name));
        List<String> own = words.stream().distinct().filter(w -> shared(w, q) > 0)
                .sorted(Comparator.comparing((String w) -> -shared(w, q)).thenComparing(String::length))
                .limit(8).collect(Collectors.toList());
        JsonObject o = status(own.isEmpty() ? "none" : "ok");
        o.addProperty("sugres", String.join("|", own));
        return o;
    }

    private JsonObject shareInfo(Map<String, String> p) {
        Deal d = find(p.get("id"));
        JsonObject o = status(d == null ? "fail" : "ok");
        for (Map.Entry<String, String> e : shareFields(d).entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject baseInfo() {
        JsonObject o = status("ok");
        o.addProperty("baseurl", baseUrl());
        o.addProperty("backupurl", baseUrl());
        o.addProperty("sugcheckurl", baseUrl());
        o.addProperty("suggesturl", suggestUrl());
        o.addProperty("jumphost", "127.0.0.1:" + server.getAddress().getPort() + "/to.php");
        for (Map.Entry<String, String> e : data.baseinfo.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    // ---------------------------------------------------------------- pages

    private void detailPage(HttpExchange ex, Map<String, String> p) throws IOException {
        Deal d = find(p.get("id"));
        if (d == null) {
            send(ex, 404, "text/html", page("没有这条折扣", "<p>没有这条折扣</p>"));
            return;
        }
        StringBuilder b = new StringBuilder();
        b.append("<img src=\"").append(esc(abs(d.image))).append("\" width=\"160\" height=\"160\">");
        b.append("<h2>").append(esc(d.title)).append("</h2>");
        b.append("<p><b>").append(esc(s(d.extitle))).append("</b></p>");
        b.append("<p>").append(esc(s(d.mall))).append(" · ").append(esc(pubtime(d)))
                .append(" · ").append(esc(s(d.fromsite))).append("</p>");
        for (String tag : new String[]{d.tagfirst, d.tagsecond}) {
            if (!s(tag).isEmpty()) b.append("<span>[").append(esc(tag)).append("]</span> ");
        }
        if ("1".equals(p.get("btn")) && !link(d.buyurl).isEmpty()) {
            b.append("<p><a href=\"").append(esc(link(d.buyurl))).append("\">去购买</a></p>");
        }
        b.append(shareScript(shareFields(d)));
        send(ex, 200, "text/html", page(d.title, b.toString()));
    }

    /** Coupon search: the rows tagged with a coupon ("券"), narrowed by q. */
    private String couponPage(Map<String, String> p) {
        String q = s(p.get("q")).trim().toLowerCase(Locale.ROOT);
        List<Deal> found = filter(stream, d -> !isLayoutRow(d) && (s(d.tagfirst) + s(d.tagsecond)).contains("券")
                && (q.isEmpty() || titleHas(d, q)));
        StringBuilder b = new StringBuilder("<form action=\"/m/msearchcoupon.php\"><input name=\"q\" value=\"")
                .append(esc(q)).append("\"><button>搜券</button></form>");
        b.append("<p>找到 ").append(found.size()).append(" 条领券折扣</p><ul>");
        for (Deal d : found) {
            String href = id(d.id) > 100000 ? baseUrl() + "/api/showdetail.php?ver=33&btn=1&id=" + d.id : link(d.buyurl);
            b.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(d.title)).append("</a> ")
                    .append(esc(s(d.extitle))).append(" · ").append(esc(s(d.mall))).append("</li>");
        }
        b.append("</ul>");
        Map<String, String> share = new HashMap<>();
        share.put("sharetitle", "领券搜索｜" + data.site);
        share.put("sharedesc", "找到 " + found.size() + " 条领券折扣");
        share.put("shareimg", baseUrl() + "/img/thumb.png");
        share.put("shareurl", baseUrl() + "/m/msearchcoupon.php?q=" + enc(q));
        share.put("wxpath", "pages/coupon/coupon?q=" + enc(q));
        return page("领券搜索", b.append(shareScript(share)).toString());
    }

    /** Today's counters from BaseinfoManager.getStarParas, with its check key verified. */
    private String diuzonePage(Map<String, String> p) {
        String tdr = s(p.get("tdr"));
        String tds = s(p.get("tds"));
        String today = format("yyMMdd").format(new Date());
        boolean valid = md5("gd" + tdr + tds + today + "hp").equals(s(p.get("ckey")));
        return page("今日记录", "<p>今日阅读：" + esc(tdr) + " 篇</p><p>今日分享：" + esc(tds) + " 次</p>"
                + "<p>" + (valid ? "校验通过" : "校验未通过") + "（" + today + "）</p>");
    }

    private String policyPage() {
        StringBuilder b = new StringBuilder("<h2>").append(esc(data.policytitle)).append("</h2>");
        for (String para : data.policy) b.append("<p>").append(esc(para)).append("</p>");
        return page(data.policytitle, b.toString());
    }

    /** The outer jump link (KeplerManager.addOuterJumpLink): sends the browser on to u. */
    private void jump(HttpExchange ex, Map<String, String> p) throws IOException {
        String u = s(p.get("u"));
        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            send(ex, 400, "text/html", page("400", "<p>链接无效</p>"));
            return;
        }
        ex.getResponseHeaders().set("Location", u);
        send(ex, 302, "text/html", page("跳转", "<a href=\"" + esc(u) + "\">继续</a>"));
    }

    // ---------------------------------------------------------------- rows

    private JsonArray toJson(List<Deal> deals) {
        JsonArray a = new JsonArray();
        for (Deal d : deals) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("title", s(d.title));
            o.addProperty("extitle", s(d.extitle));
            o.addProperty("fromsite", s(d.fromsite));
            o.addProperty("mall", s(d.mall));
            o.addProperty("image", abs(d.image));
            o.addProperty("country", s(d.country));
            o.addProperty("dealfeature", s(d.dealfeature));
            o.addProperty("buyurl", link(d.buyurl));
            o.addProperty("pubtime", pubtime(d));
            o.addProperty("tagfirst", s(d.tagfirst));
            o.addProperty("tagfirststyle", s(d.tagfirststyle));
            o.addProperty("tagfirstcolor", s(d.tagfirstcolor));
            o.addProperty("tagsecond", s(d.tagsecond));
            o.addProperty("tagsecondstyle", s(d.tagsecondstyle));
            o.addProperty("tagsecondcolor", s(d.tagsecondcolor));
            o.addProperty("rep", s(d.rep));
            o.addProperty("paratitle", s(d.paratitle));
            o.addProperty("paraicon", abs(d.paraicon));
            if (d.infohead != null) {
                // The app reads an infohead only when the key is there, so other rows leave it out.
                JsonObject head = new JsonObject();
                for (Map.Entry<String, JsonElement> e : d.infohead.entrySet()) {
                    head.addProperty(e.getKey(), e.getKey().endsWith("link") ? link(e.getValue()) : e.getValue().getAsString());
                }
                Date now = new Date();
                if (s(optString(head, "day")).isEmpty()) head.addProperty("day", format("dd").format(now));
                if (s(optString(head, "month")).isEmpty()) head.addProperty("month", format("M月").format(now));
                o.add("infohead", head);
            }
            a.add(o);
        }
        return a;
    }

    private Map<String, String> shareFields(Deal d) {
        Map<String, String> m = new LinkedHashMap<>();
        JsonObject target = new JsonObject();
        target.addProperty("aopenwith", "detail");
        target.addProperty("dealid", d == null ? "" : d.id);
        m.put("sharetitle", d == null ? "" : d.title);
        m.put("sharedesc", d == null ? "" : s(d.extitle) + (s(d.mall).isEmpty() ? "" : " · " + d.mall) + "｜" + data.site);
        m.put("shareurl", d == null ? "" : link(target));
        m.put("shareimg", d == null ? "" : abs(d.image));
        m.put("wxpath", d == null ? "" : "pages/detail/detail?id=" + d.id);
        return m;
    }

    private boolean inFeed(Deal d, Map<String, String> p) {
        if ("1".equals(p.get("parahots")) && d.parahots != 1) return false;
        if (p.get("mall") != null && !p.get("mall").equals(d.mall)) return false;
        if (p.get("tagm") != null && !p.get("tagm").equals(String.valueOf(d.tagm))) return false;
        if (p.get("country") != null && !p.get("country").equals(d.country)) return false;
        return p.get("cate") == null || p.get("cate").equals(d.cate);
    }

    private String feedTitle(Map<String, String> p) {
        if (p.get("mall") != null) return p.get("mall");
        if (p.get("cate") != null) {
            for (Facet c : data.cates) if (c.key.equals(p.get("cate"))) return c.name;
            return p.get("cate");
        }
        for (String k : new String[]{"parahots", "tagm", "country"}) {
            if (p.get(k) != null) {
                String t = data.feedtitles.get(k + "=" + p.get(k));
                return t != null ? t : k + "=" + p.get(k);
            }
        }
        return data.feedtitles.get("all");
    }

    /** The feed filters of a request, in query form. */
    private String feedQuery(Map<String, String> p) {
        List<String> parts = new ArrayList<>();
        for (String k : new String[]{"parahots", "mall", "tagm", "country", "cate"}) {
            if (p.get(k) != null) parts.add(k + "=" + enc(p.get(k)));
        }
        return String.join("&", parts);
    }

    /** A deal of the feed's own (id above 100000, not the flash-top one) newer than markid. */
    private static boolean countsAsNew(Deal d, long markid) {
        return id(d.id) > 100000 && id(d.id) > markid && !"6".equals(d.dealfeature);
    }

    /** Rows that only lay out the list (DealItem item types 3, 4 and 5). */
    private static boolean isLayoutRow(Deal d) {
        String t = s(d.paratitle);
        return t.equals("INFOHEAD") || t.equals("ONLYTITLE") || t.equals("UPDATETIP");
    }

    private static boolean titleHas(Deal d, String q) {
        String title = s(d.title).toLowerCase(Locale.ROOT);
        for (String word : q.split("\\s+")) {
            if (!title.contains(word)) return false;
        }
        return true;
    }

    /** The facet with the requested bid when it occurs among the deals; null means all (bid 1). */
    private static Facet pick(List<Facet> facets, String bid, List<Deal> deals, Function<Deal, String> key) {
        for (Facet f : facets) {
            if (String.valueOf(f.bid).equals(bid) && count(deals, key, f) > 0) return f;
        }
        return null;
    }

    /** "全部" and each facet occurring among the deals, with its count; sel marks the applied one. */
    private static JsonArray facetRow(List<Facet> facets, Facet applied, List<Deal> deals, Function<Deal, String> key) {
        JsonArray row = new JsonArray();
        row.add(facetItem("全部", 1, applied == null, deals.size()));
        for (Facet f : facets) {
            int n = count(deals, key, f);
            if (n > 0) row.add(facetItem(f.name, f.bid, f == applied, n));
        }
        return row;
    }

    private static JsonObject facetItem(String name, int bid, boolean sel, int n) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("bid", bid);
        o.addProperty("sel", sel ? 1 : 0);
        o.addProperty("addfix", String.valueOf(n));
        o.addProperty("addfixcolor", sel ? "FFFFFF_5DB95B" : "939393_F0F0F0");
        return o;
    }

    private static int count(List<Deal> deals, Function<Deal, String> key, Facet f) {
        String value = f.key != null ? f.key : f.name;
        return (int) deals.stream().filter(d -> value.equals(key.apply(d))).count();
    }

    /** Words of the searchable titles (split at spaces and punctuation) with their frequency. */
    private Map<String, Integer> wordCounts() {
        Map<String, Integer> counts = new HashMap<>();
        for (Deal d : stream) {
            if (isLayoutRow(d)) continue;
            for (String w : s(d.title).split("[\\s【】()（）：:，,、|/*]+")) {
                if (w.length() >= 2) counts.merge(w, 1, Integer::sum);
            }
        }
        return counts;
    }

    /** How many distinct characters of q the word holds. */
    private static int shared(String word, String q) {
        String w = word.toLowerCase(Locale.ROOT);
        return (int) q.codePoints().distinct().filter(c -> w.indexOf(c) >= 0).count();
    }

    // ---------------------------------------------------------------- helpers

    /** An in-app link object becomes the app's #INGDAPP link; "hourof" gives that deal's hour. */
    private String link(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonObject()) return abs(e.getAsString());
        JsonObject o = e.getAsJsonObject().deepCopy();
        if (o.has("hourof")) {
            Deal d = find(o.remove("hourof").getAsString());
            long h = d == null ? hourStart(startMillis) : hourOf(d);
            o.addProperty("date", format("yyyyMMdd").format(new Date(h)));
            o.addProperty("hour", format("HH").format(new Date(h)));
        }
        return data.inapplink + "#INGDAPP" + enc(o.toString());
    }

    private String abs(String url) {
        return url == null ? "" : url.startsWith("/") ? baseUrl() + url : url;
    }

    private String pubtime(Deal d) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(pubMillis(d)));
    }

    private long pubMillis(Deal d) {
        return startMillis - d.minutesago * 60000L;
    }

    private long hourOf(Deal d) {
        return hourStart(pubMillis(d));
    }

    private static long hourStart(long millis) {
        return millis - Math.floorMod(millis + TZ.getOffset(millis), HOUR);
    }

    private Deal find(String id) {
        for (Deal d : data.deals) if (d.id.equals(id)) return d;
        return null;
    }

    private static List<Deal> filter(List<Deal> deals, Predicate<Deal> keep) {
        return deals.stream().filter(keep).collect(Collectors.toList());
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d{1,18}");
    }

    /** The numeric id, or 0 for a missing or non-numeric one (an app sends "" or "null" at first). */
    private static long id(String s) {
        return isNumber(s) ? Long.parseLong(s) : 0;
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static String optString(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TZ);
        return f;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!v.isEmpty()) p.putIfAbsent(k, v);
        }
        return p;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String v) {
        return s(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    /** Hands the page's share info to the app (window.Android.updateShareInfo in its web views). */
    private static String shareScript(Map<String, String> share) {
        Gson gson = new Gson();
        List<String> args = new ArrayList<>();
        for (String key : new String[]{"sharetitle", "sharedesc", "shareimg", "shareurl", "wxpath"}) {
            args.add(gson.toJson(s(share.get(key))));
        }
        return "<script>if (window.Android && window.Android.updateShareInfo) { window.Android.updateShareInfo("
                + String.join(", ", args) + "); }</script>";
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
