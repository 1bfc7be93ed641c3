/*
 * The plain pages of the stand-in server: the static web pages the app opens in a WebView
 * (<base>/web/law.html, loginhelp.html, and the pages its replies link to; <base>/app/taskList, the
 * task list of the task screen), the pictures
 * (<base>/img/<name>[.png|.jpg]: an uploaded picture, else a generated solid-colour PNG), and
 * <base>/stub/records (what the app posted as feedback, crash report, statistics or log).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

final class Pages {

    private final Store s;
    private final Map<String, byte[]> mGenerated = new HashMap<String, byte[]>();

    private Pages(Store store) {
        s = store;
    }

    static void register(Map<String, Handler> routes, Store store) {
        Pages p = new Pages(store);
        routes.put("img/", p::picture);
        routes.put("stub/records", p::records);
        routes.put("web/law.html", r -> page("使用条款", "<p>本应用提供商户信息查询、点评与分享服务。</p>"
                + "<p>用户分享的文字和图片由用户本人负责，请勿发布违法或侵犯他人权益的内容。</p>"
                + "<p>我们会妥善保存您的帐号信息，不会向第三方提供。</p>"));
        routes.put("web/loginhelp.html", r -> page("登录帮助", "<p>1. 可以使用帐号名或手机号登录。</p>"
                + "<p>2. 连续输错密码三次后需要输入验证码。</p>"
                + "<p>3. 没有帐号？点击“注册”用手机号注册一个。</p>"));
        routes.put("web/download.html", r -> page("下载新版本", "<p>最新版本：" + store.version.optString("version") + "</p><p>"
                + store.version.optString("detail").replace("@@", "</p><p>") + "</p>"));
        routes.put("web/activity.html", p::activity);
        routes.put("app/taskList", p::taskList);
        routes.put("web/share.html", p::share);
        routes.put("web/user.html", p::user);
        routes.put("web/groupon.html", p::groupon);
        routes.put("web/award.html", r -> page("任务奖励", "<p>任务 " + esc(r.get("task")) + " 已完成，奖励已发放到您的帐号。</p>"));
    }

    static Raw page(String title, String body) {
        return Raw.html("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Object activity(Req r) throws Exception {
        for (JSONObject b : s.banners) {
            if (b.optString("id").equals(r.get("id"))) {
                return page(esc(b.optString("title")), "<p><img src=\"" + Store.img(r, "banner_" + b.optString("id"))
                        + "\" width=\"100%\"></p><p>" + esc(b.optString("title")) + "火热进行中，快来参加吧！</p>");
            }
        }
        throw new Fail(21002, "活动不存在");
    }

    /**
     * The tasks are the activities with a button: each links as shenbian://task (ugctype 1, type 1 =
     * open the task's detail page, taskid, url = the activity page), as the task screen reads it.
     */
    private Object taskList(Req r) throws Exception {
        StringBuilder body = new StringBuilder();
        for (JSONObject b : s.banners) {
            if (b.optInt("showButton") == 1) {
                String url = r.base + b.optString("link");
                body.append("<p><a href=\"shenbian://task?ugctype=1&amp;type=1&amp;taskid=").append(b.optString("id"))
                        .append("&amp;url=").append(URLEncoder.encode(url, "UTF-8")).append("\">")
                        .append(esc(b.optString("title"))).append("</a></p>");
            }
        }
        return page("任务", body.toString());
    }

    private Object share(Req r) throws Exception {
        JSONObject x = s.share(r.get("id"));
        JSONObject u = s.users.get(x.optString("user"));
        return page("分享", (x.has("pic") ? "<p><img src=\"" + Store.img(r, x.optString("pic")) + "\" width=\"100%\"></p>" : "")
                + "<p>" + esc(x.optString("content")) + "</p><p>—— " + (u == null ? "" : esc(u.optString("nickName"))) + "</p>");
    }

    private Object user(Req r) throws Exception {
        JSONObject u = s.user(r.get("id"));
        return page(esc(u.optString("nickName")), "<p>" + esc(u.optString("grade")) + "，分享 "
                + s.sharesOf("user", u.optString("id")).size() + " 条</p>");
    }

    private Object groupon(Req r) throws Exception {
        JSONObject c = s.coupon(r.get("id"));
        return page(esc(c.optString("title")), "<p>" + esc(c.optString("context")) + "</p><p>团购价 " + c.optDouble("price", 0)
                + " 元，原价 " + c.optDouble("value", 0) + " 元，已售 " + c.optInt("bought") + "</p>");
    }

    private Object records(Req r) throws Exception {
        return Store.o("records", new JSONArray(s.records));
    }

    /** An uploaded picture as uploaded, else a generated PNG (the same colour for the same name). */
    private Object picture(Req r) throws Exception {
        String name = r.id;
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        byte[] up = s.pictures.get(name);
        if (up != null) {
            boolean png = up.length > 4 && up[1] == 'P' && up[2] == 'N' && up[3] == 'G';
            return new Raw(200, png ? "image/png" : "image/jpeg", up);
        }
        // A name with no uploaded picture still gets a picture: a solid PNG is made up and cached,
        // so any image URL the app builds loads, where a real picture host answers a name it does
        // not hold with an error.
        byte[] png = mGenerated.get(name);
        if (png == null) {
            int w = 240, h = 240;
            if (name.startsWith("banner_")) {
                w = 480;
                h = 160;
            } else if (name.startsWith("cover_")) {
                w = 480;
                h = 200;
            } else if (name.startsWith("head_") || name.startsWith("sns_")) {
                w = 96;
                h = 96;
            } else if (name.startsWith("logo_") || name.startsWith("brand_") || name.startsWith("badge_")) {
                w = 120;
                h = 120;
            }
            float hue = (name.hashCode() & 0xffff) / 65536f;
            png = solid(w, h, Color.getHSBColor(hue, 0.45f, 0.85f));
            mGenerated.put(name, png);
        }
        return new Raw(200, "image/png", png);
    }

    static byte[] solid(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Segments of each digit (a b c d e f g of a seven-segment display). */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg",
        "abcdfg"};

    /** A verify-code picture: the digits drawn as seven-segment figures (no fonts needed). */
    static byte[] codeImage(String code) throws IOException {
        int cw = 22, w = 10 + code.length() * (cw + 6), h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2E6));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x22446A));
        for (int i = 0; i < code.length(); i++) {
            char ch = code.charAt(i);
            String seg = Character.isDigit(ch) ? SEGMENTS[ch - '0'] : "g";
            int x = 8 + i * (cw + 6), y = 6, t = 3, half = 15;
            if (seg.indexOf('a') >= 0) g.fillRect(x, y, cw, t);
            if (seg.indexOf('b') >= 0) g.fillRect(x + cw - t, y, t, half);
            if (seg.indexOf('c') >= 0) g.fillRect(x + cw - t, y + half, t, half);
            if (seg.indexOf('d') >= 0) g.fillRect(x, y + 2 * half - t, cw, t);
            if (seg.indexOf('e') >= 0) g.fillRect(x, y + half, t, half);
            if (seg.indexOf('f') >= 0) g.fillRect(x, y, t, half);
            if (seg.indexOf('g') >= 0) g.fillRect(x, y + half - 1, cw, t);
        }
        g.dispose();
        return png(img);
    }
}
