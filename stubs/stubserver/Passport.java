/*
 * The sign-in part of the stand-in server: <base>/passport/v2/{login,applyregcode,regdatacheck,
 * phoneregverify} (PassportLoginModel / PassportRegModel replies), the verify-code picture
 * <base>/passport/genimage?<vcodestr>, a stand-in SMS inbox <base>/passport/sms?phonenum=, and the
 * account-binding web pages under <base>/phoenix/account/ that AccountAuthActivity and
 * AccountBindActivity open.
 *
 * Parameters: login username (account name, or phone with isphone=1), password, verifycode and
 * vcodestr after a verify code was asked for; applyregcode phonenum; regdatacheck and phoneregverify
 * phonenum, smscode, username, password.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import static stubserver.Store.o;

final class Passport {

    /** Wrong passwords in a row after which a login needs the verify code. */
    private static final int FAILS_BEFORE_VCODE = 3;

    private final Store s;
    private final SecureRandom mRandom = new SecureRandom();
    /** phone -> the SMS code sent to it. */
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    /** account -> wrong passwords in a row. */
    private final Map<String, Integer> mFails = new HashMap<String, Integer>();
    /** vcodestr -> the code its picture shows. */
    private final Map<String, String> mVcodes = new HashMap<String, String>();
    /** mkey -> the third-party account waiting to be bound (type, os_username). */
    private final Map<String, String[]> mPendingBinds = new HashMap<String, String[]>();

    private Passport(Store store) {
        s = store;
    }

    static void register(Map<String, Handler> routes, Store store) {
        Passport p = new Passport(store);
        routes.put("passport/login", p::login);
        routes.put("passport/applyregcode", p::applyRegCode);
        routes.put("passport/regdatacheck", r -> p.regCheck(r, false));
        routes.put("passport/phoneregverify", r -> p.regCheck(r, true));
        routes.put("passport/genimage", p::verifyImage);
        routes.put("passport/sms", p::smsInbox);
        routes.put("phoenix/startlogin", p::startLogin);
        routes.put("phoenix/afterauth", p::afterAuth);
        routes.put("phoenix/finishbind", p::finishBind);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    private String token() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }

    /**
     * Passport sign-in. Errors (passport codes): 1 empty account, 2 no such user, 4 wrong password,
     * 6 wrong verify code, 257 verify code needed; with needvcode=1 and a vcodestr for genimage.
     */
    private Object login(Req r) throws Exception {
        String name = r.get("username");
        if (name.isEmpty()) {
            return Store.envelope(new JSONObject(), 1, "用户名格式错误");
        }
        JSONObject u = s.userByNameOrPhone(name);
        if (u == null || ("1".equals(r.get("isphone")) && !name.equals(u.optString("phone")))) {
            return Store.envelope(new JSONObject(), 2, "用户不存在");
        }
        String account = u.optString("id");
        int fails = mFails.containsKey(account) ? mFails.get(account) : 0;
        if (fails >= FAILS_BEFORE_VCODE) {
            String expected = mVcodes.remove(r.get("vcodestr"));
            if (!r.has("verifycode")) {
                return needVcode(257, "请输入验证码");
            }
            if (expected == null || !expected.equalsIgnoreCase(r.get("verifycode"))) {
                return needVcode(6, "验证码不匹配，请重新输入验证码");
            }
        }
        if (!u.optString("password").equals(r.get("password"))) {
            mFails.put(account, fails + 1);
            return fails + 1 >= FAILS_BEFORE_VCODE ? needVcode(4, "登录密码错误") : Store.envelope(new JSONObject(), 4, "登录密码错误");
        }
        mFails.remove(account);
        return o("bduss", s.newSession(account), "ptoken", token(), "stoken", token(), "needvcode", 0);
    }

    private JSONObject needVcode(int code, String msg) throws Exception {
        String vcodestr = token();
        mVcodes.put(vcodestr, digits(4));
        return Store.envelope(o("needvcode", 1, "vcodestr", vcodestr), code, msg);
    }

    /** Sends a registration code to phonenum (see /passport/sms): 130019 bad number, 130020 already bound. */
    private Object applyRegCode(Req r) throws Exception {
        String phone = r.get("phonenum");
        if (phone.isEmpty()) {
            throw new Fail(130018, "手机号为空");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(130019, "手机号格式错误");
        }
        if (s.userByNameOrPhone(phone) != null) {
            throw new Fail(130020, "手机号已被绑定");
        }
        String code = digits(6);
        mSmsCodes.put(phone, code);
        // The code is only printed here and kept in memory for /passport/sms, so no text message
        // ever reaches the phone, unlike a real passport service, which sends it by SMS.
        System.out.println("[stubserver] SMS to " + phone + ": " + code);
        return new JSONObject();
    }

    /**
     * Checks a registration (regdatacheck) or makes the account (phoneregverify, reply 110000 with the
     * new account's bduss). The account is not yet activated in the app: its first app request gets
     * 21004 until "active" is called.
     */
    private Object regCheck(Req r, boolean create) throws Exception {
        String phone = r.get("phonenum");
        String name = r.get("username");
        String password = r.get("password");
        if (phone.isEmpty()) {
            throw new Fail(130018, "手机号为空");
        }
        if (r.get("smscode").isEmpty()) {
            throw new Fail(130021, "验证码为空");
        }
        if (!mSmsCodes.containsKey(phone)) {
            throw new Fail(130022, "请申请下发短信验证码");
        }
        if (!mSmsCodes.get(phone).equals(r.get("smscode"))) {
            throw new Fail(130003, "验证码输入错误");
        }
        if (name.isEmpty()) {
            throw new Fail(130005, "用户名为空");
        }
        if (!name.matches("[A-Za-z0-9_]{3,14}")) {
            throw new Fail(110002, "用户名格式错误");
        }
        if (s.userByNameOrPhone(name) != null) {
            throw new Fail(110003, "用户名已存在");
        }
        if (password.isEmpty()) {
            throw new Fail(130010, "密码为空");
        }
        if (password.length() < 6 || password.length() > 14) {
            throw new Fail(110013, "密码格式错误");
        }
        if (password.chars().distinct().count() == 1) {
            throw new Fail(110012, "密码是极弱密码");
        }
        if (!create) {
            return new JSONObject();
        }
        mSmsCodes.remove(phone);
        String id = s.newId("u");
        JSONObject u = o("id", id, "userName", name, "password", password, "phone", phone, "nickName", "", "sex", "1",
                "gradeId", 1, "grade", "初来乍到", "mammon", 0, "vip", 0, "address", "", "registerTime", Store.now(),
                "fans", new JSONArray(), "attention", new JSONArray(), "badges", new JSONArray(),
                "sina", "", "sinaSync", 0, "renren", "", "renrenSync", 0, "active", 0);
        s.users.put(id, u);
        return Store.envelope(o("bduss", s.newSession(id), "ptoken", token(), "stoken", token()), 110000, "注册成功");
    }

    /** The verify-code picture of a vcodestr (the query string itself). */
    private Object verifyImage(Req r) throws Exception {
        String key = r.has("vcodestr") ? r.get("vcodestr") : r.get("");
        String code = mVcodes.get(key);
        return new Raw(200, "image/png", Pages.codeImage(code == null ? "----" : code));
    }

    /** The stand-in SMS inbox: the last code sent to phonenum. */
    private Object smsInbox(Req r) throws Exception {
        String code = mSmsCodes.get(r.get("phonenum"));
        return Raw.text(code == null ? "" : code);
    }

    private static String typeName(String type) {
        return "1".equals(type) ? "人人帐号" : "微博帐号";
    }

    private static String accountKey(String type) {
        return "1".equals(type) ? "renren" : "sina";
    }

    /** The third-party sign-in page: an account name to authorise, or cancel. */
    private Object startLogin(Req r) throws Exception {
        String type = "1".equals(r.get("type")) ? "1" : "2";
        String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + typeName(type) + "授权</title></head><body>"
                + "<h3>使用" + typeName(type) + "登录</h3>"
                + "<form method=\"get\" action=\"afterauth\"><input type=\"hidden\" name=\"type\" value=\"" + type + "\">"
                + "<p>帐号名：<input type=\"text\" name=\"os_username\"></p>"
                + "<p><input type=\"submit\" value=\"授权\"></p></form>"
                + "<p><a href=\"afterauth?type=" + type + "&amp;error=access_denied\">取消</a></p></body></html>";
        return Raw.html(html);
    }

    /**
     * The authorisation result the app parses from the page body (<data> with bduss, is_binded, mkey,
     * os_username, os_sex, os_headurl, os_type). A third-party account bound to a user signs that user
     * in; an unbound one gets an mkey for finishbind.
     */
    private Object afterAuth(Req r) throws Exception {
        String type = "1".equals(r.get("type")) ? "1" : "2";
        // Any non-empty account name is authorised with no password asked, where a real
        // third-party sign-in checks the account's own credentials before it returns.
        String name = r.get("os_username");
        if (r.has("error") || name.isEmpty()) {
            return Raw.html("<html><body><data><error>access_denied</error></data></body></html>");
        }
        JSONObject bound = null;
        for (JSONObject u : s.users.values()) {
            if (name.equals(u.optString(accountKey(type)))) {
                bound = u;
            }
        }
        String bduss = bound == null ? "" : s.newSession(bound.optString("id"));
        String mkey = "";
        if (bound == null) {
            mkey = token();
            mPendingBinds.put(mkey, new String[] {type, name});
        }
        String xml = "<data><bduss>" + bduss + "</bduss><is_binded>" + (bound == null ? "0" : "1") + "</is_binded>"
                + "<mkey>" + mkey + "</mkey><os_username>" + esc(name) + "</os_username><os_sex>1</os_sex>"
                + "<os_headurl>" + esc(Store.img(r, "sns_" + type)) + "</os_headurl><os_type>" + type + "</os_type></data>";
        return Raw.html("<html><body>" + xml + "</body></html>");
    }

    /**
     * Binds the third-party account of mkey to the user of the BDUSS cookie: err_no 0 bound, 11 the
     * user already has an account of that type, 1 unknown mkey, 2 not signed in.
     */
    private Object finishBind(Req r) throws Exception {
        String[] pending = mPendingBinds.get(r.get("mkey"));
        JSONObject u = s.viewer(r);
        int err;
        if (pending == null) {
            err = 1;
        } else if (u == null) {
            err = 2;
        } else if (!u.optString(accountKey(pending[0])).isEmpty()) {
            err = 11;
        } else {
            u.put(accountKey(pending[0]), pending[1]);
            u.put(accountKey(pending[0]) + "Sync", 1);
            mPendingBinds.remove(r.get("mkey"));
            err = 0;
        }
        return Raw.html("<html><body><data><err_no>" + err + "</err_no></data></body></html>");
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
