/*
 * sendResMsg keeps a code in the store for each phone, together with a random suiji and the time
 * it was made. wrongCode accepts the code only when that suiji is given and the code is at most
 * ten minutes old; registration and a password reset by phone remove the code once it is used.
 * Login puts a fresh token in the store's token map and in the Authorization reply header.
 * Passwords are stored lower-cased and compared ignoring case. Deleting an account removes the
 * student and every token mapped to it.
 */
package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.Store;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Stands in for the server page StuLogin.ashx: SMS codes (written to the server log in place of
 * an SMS gateway), registration, login with its token, password changes and account deletion.
 */
public class StuLogin {

    /** The SMS templates the app asks for: registration; any other one is for an existing account. */
    static final String REGISTER = "SMS_47895165";
    static final long CODE_LIFE = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "sendresmsg": return sendResMsg(c);
            case "checkphoneyzm": return wrongCode(c, c.text("phone"), c.text("yzm"), c.text("suiji"), c.ok());
            case "studentregister": return studentRegister(c);
            case "loginstu": return loginStu(c);
            case "changepassbyphone": return changePassByPhone(c);
            case "changepassbyoldpass": return changePassByOldPass(c);
            case "studentdel": return studentDel(c);
            default: return null;
        }
    }

    static JSONObject sendResMsg(Call c) {
        String phone = c.text("phone"), type = c.text("msgtype");
        if (!phone.matches("1\\d{10}")) return c.refuse("手机号格式不正确");
        boolean known = c.store.find("students", "phone", phone) != null;
        JSONObject r = c.ok();
        if (REGISTER.equals(type) && known) {
            r.put("flag", 0);
            r.put("msg", "该手机号已注册，请直接登录");
            return r;
        }
        if (!REGISTER.equals(type) && !known) return c.refuse("该手机号未注册");
        JSONObject code = new JSONObject();
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("suiji", Long.toHexString(RANDOM.nextLong()));
        code.put("time", System.currentTimeMillis());
        c.store.codes.put(phone, code);
        Store.log("SMS to " + phone + " (" + type + "): 验证码 " + code.getString("code"));
        r.put("suiji", code.getString("suiji"));
        r.put("flag", 1);
        return r;
    }

    /** The refusal when the code sent to the phone (with its suiji) is not the one given, else ok. */
    static JSONObject wrongCode(Call c, String phone, String yzm, String suiji, JSONObject ok) {
        JSONObject code = c.store.codes.get(phone);
        if (code == null || !code.getString("suiji").equals(suiji)
                || System.currentTimeMillis() - code.getLongValue("time") > CODE_LIFE) {
            return c.refuse("验证码已失效，请重新获取");
        }
        return code.getString("code").equals(yzm) ? ok : c.refuse("验证码错误");
    }

    static JSONObject studentRegister(Call c) {
        String phone = c.text("phone"), pttype = c.text("pttype");
        JSONObject r = wrongCode(c, phone, c.text("yzm"), c.text("suiji"), c.ok());
        if (r.getIntValue("isok") != 1) return r;
        if (c.store.find("students", "phone", phone) != null) return c.refuse("该手机号已注册");
        if (!pttype.matches("[124]")) return c.refuse("请选择所在城市");
        if (c.text("password").isEmpty()) return c.refuse("请输入密码");
        JSONObject s = (JSONObject) c.store.object("newstudent").clone();
        s.put("stuid", c.store.nextId("students", "stuid"));
        s.put("phone", phone);
        s.put("password", c.text("password").toLowerCase());
        s.put("stusex", c.params.getIntValue("stusex"));
        s.put("pttype", pttype);
        s.put("nickname", "学员" + phone.substring(7));
        c.store.list("students").add(s);
        c.store.codes.remove(phone);
        return r;
    }

    static JSONObject loginStu(Call c) {
        JSONObject s = c.store.find("students", "phone", c.text("phone"));
        if (s == null) return c.refuse("该手机号未注册");
        if (!s.getString("password").equalsIgnoreCase(c.text("password"))) return c.refuse("密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        c.store.tokens.put(token, s.getIntValue("stuid"));
        s.put("token", token);
        c.replyHeaders.put("Authorization", token);
        JSONObject r = c.ok();
        r.putAll(Person.view(c.store, s));
        return r;
    }

    static JSONObject changePassByPhone(Call c) {
        String phone = c.text("Phone");
        JSONObject r = wrongCode(c, phone, c.text("yzm"), c.text("Suiji"), c.ok());
        JSONObject s = c.store.find("students", "phone", phone);
        if (r.getIntValue("isok") != 1) return r;
        if (s == null) return c.refuse("该手机号未注册");
        if (c.text("passWord").isEmpty()) return c.refuse("请输入新密码");
        s.put("password", c.text("passWord").toLowerCase());
        c.store.codes.remove(phone);
        return r;
    }

    static JSONObject changePassByOldPass(Call c) {
        JSONObject s = c.student();
        if (!s.getString("password").equalsIgnoreCase(c.text("opwd"))) return c.refuse("原密码错误");
        if (c.text("password").isEmpty()) return c.refuse("请输入新密码");
        s.put("password", c.text("password").toLowerCase());
        return c.ok();
    }

    static JSONObject studentDel(Call c) {
        JSONObject s = c.student();
        if (c.params.getIntValue("stuid") != s.getIntValue("stuid")) return c.refuse("只能注销本人的账号");
        c.store.list("students").remove(s);
        c.store.tokens.values().removeIf(id -> id == s.getIntValue("stuid"));
        return c.ok();
    }
}
