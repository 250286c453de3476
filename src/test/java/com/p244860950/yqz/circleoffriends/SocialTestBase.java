package com.p244860950.yqz.circleoffriends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.yqz.Screens;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import android.widget.TextView;

import com.p244860950.LoginAs;
import com.p244860950.standin.StandIns;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins and signs a seeded student in; waits for the screens' server answers. */
public abstract class SocialTestBase {

    /** 张伟 (1001) unless a test signs another student in. */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        LoginAs.student("13800000001", "abc123");
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The texts shown under a view, joined by "|". */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts of every row a list's adapter makes, visible or not. */
    protected static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    /** Clicks the item with that title in the menu popup shown last (android or androidx PopupMenu). */
    protected static void clickPopupItem(String title) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A call through the app's client as the signed-in student; its reply. */
    protected static DataObject call(String page, String method, Object... params) throws Exception {
        return Screens.call(page, method, params);
    }

    /** The texts of every item of a RecyclerView's adapter. */
    protected static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) out.append(texts(item(list, i)));
        return out.toString();
    }

    /** Item i of a RecyclerView, made and bound by its adapter. */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** A server call made by another seeded student signed in elsewhere (this app's login stays). */
    protected static JSONObject callAs(String phone, String page, String method, Object... params) throws Exception {
        String token = tokenOf(phone);
        JSONObject body = new JSONObject();
        for (int i = 0; i < params.length; i += 2) body.put((String) params[i], params[i + 1]);
        try (InputStream in = post(page, method, body, token).getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The token a seeded student gets signing in elsewhere (this app's login stays). */
    protected static String tokenOf(String phone) throws Exception {
        JSONObject login = new JSONObject();
        login.put("phone", phone);
        login.put("password", Utils.MD5.getMD5("abc123"));
        return post("StuLogin", "LoginStu", login, null).getHeaderField("Authorization");
    }

    private static HttpURLConnection post(String page, String method, JSONObject body, String token) throws Exception {
        String[] server = System.getProperty("yqz.server").split(":");
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + server[0] + ":" + server[1] + "/cf/" + page + ".ashx?Method=" + method).openConnection();
        http.setDoOutput(true);
        if (token != null) http.setRequestProperty("Authorization", token);
        http.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        return http;
    }

    /** Taps the label with that text as a finger would: on its nearest clickable parent. */
    protected static void clickLabel(View root, String text) {
        View v = label(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View label(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = label(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
