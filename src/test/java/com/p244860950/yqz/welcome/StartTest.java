/*
 * Drives the app's first screens under Robolectric, with IApp as the application: the launcher's
 * check, the guide pager, the welcome ad and the two web screens. Before each test setUp runs
 * StandIns.start(). The ad test writes its "yunautoUSP" preferences before it builds the activity,
 * so they are in place when the screen starts. It then reads the file at Store.LOG through log()
 * to find the click report the screen sends. The ad test also feeds the intent one screen starts
 * into the next, so the test follows the user's path from screen to screen.
 */
package com.p244860950.yqz.welcome;

import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.p244860950.standin.StandIns;
import com.p244860950.standin.Store;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.webview.WebComViewActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start: the launcher's licence check, the guide, the welcome ad and the in-app browsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test in this class, and nothing here stops it afterwards.
        StandIns.start();
    }

    @Test
    public void launcherStopsAtTheCrackedPackageDialog() {
        // The launch intent comes from the package manager for "com.p244860950.yqz", so
        // WelcomeActivity is built the way the launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.p244860950.yqz");
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // getLatestDialog gives null when no dialog has shown, and then this line throws instead
        // of failing the assert.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("安装包疑似被破解，可能泄露您的个人隐私信息，请前往应用宝下载正版示例学车APP。", message.getText().toString());
        // Nothing was started, so the launcher stays on the dialog instead of going on to another
        // screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void guideDraggedPastTheLastPageOpensLogin() {
        GuideActivity a = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = a.findViewById(R.id.guideViewPager);
        // The second argument, false, jumps to index 2 without a smooth scroll; the test treats
        // that page as the last one.
        pager.setCurrentItem(2, false);
        assertNull(shadowOf(a).getNextStartedActivity());
        // A drag that ends without settling: the user pulled past the last page.
        pager.beginFakeDrag();
        // A drag of -10 pixels heads toward a later page. fakeDragBy throws IllegalStateException
        // unless it comes between beginFakeDrag and endFakeDrag.
        pager.fakeDragBy(-10);
        pager.endFakeDrag();
        Intent login = shadowOf(a).getNextStartedActivity();
        // The login screen is matched by its class name as plain text.
        assertEquals("com.app.yqz.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("log_in_out"));
        // The default false means a missing flag reads as "guide not seen", so this passes only if
        // the guide wrote true.
        assertEquals(true, IApp.getBooleanValue("yunautoUSP", "guide", false));
    }

    @Test
    public void welcomeAdOpensItsPageAndCountsTheClick() throws Exception {
        // The screen finds the ad's image, link, title and the student's number in these
        // preferences.
        IApp.putStringValue("yunautoUSP", "pttype", "1");
        IApp.putIntValue("yunautoUSP", "stuid", 1001);
        IApp.putIntValue("yunautoUSP", "welcome_ad_id", 4);
        IApp.putStringValue("yunautoUSP", "welcome_ad_img", "http://127.0.0.1/ad_welcome.png");
        IApp.putStringValue("yunautoUSP", "welcome_ad_url", Keys.App_Policy);
        IApp.putStringValue("yunautoUSP", "welcome_ad_title", "新学员报名有礼");
        IApp.putIntValue("yunautoUSP", "opentype", 0);
        // setupActivity creates, starts and resumes the screen, so all the preferences above must
        // already be written.
        WelcomeAdActivity a = Robolectric.setupActivity(WelcomeAdActivity.class);
        a.findViewById(R.id.ad_img).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The ad's page carries skip_from_welcome_ad=1; the default 0 would mean the extra is
        // missing.
        assertEquals(1, page.getIntExtra("skip_from_welcome_ad", 0));
        // The click report can reach the log after performClick returns, so the test idles until
        // it appears. Its stuno 1001 and id 4 are the stuid and welcome_ad_id set above.
        idleUntil(() -> log().contains("updateAdClick {\"stuno\":1001,\"id\":4"));
        assertTrue(log().contains("updateAdClick {\"stuno\":1001,\"id\":4"));

        // Leaving the ad's page goes on to the main tabs.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web screen is built from the intent the ad started, with its skip_from_welcome_ad=1
        // extra. The left toolbar button then leads on to TestBottomTabBaseActivity.
        web.findViewById(R.id.toolbar_left_btn).performClick();
        assertEquals(TestBottomTabBaseActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // Skipping goes straight to them.
        WelcomeAdActivity b = Robolectric.setupActivity(WelcomeAdActivity.class);
        // A second ad screen reads the same preferences; its skip button starts the main tabs
        // without opening the ad's page.
        b.findViewById(R.id.skip_ad).performClick();
        assertEquals(TestBottomTabBaseActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPagesLoadTheirUrlUnderTheirTitle() {
        // wv_type 1 goes with WebComViewActivity, which is given both the link and the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebComViewActivity.class)
                .putExtra("url", Keys.App_Xieyi).putExtra("title", "用户协议").putExtra("wv_type", 1);
        WebComViewActivity com = Robolectric.buildActivity(WebComViewActivity.class, intent).setup().get();
        // The shadow of the platform WebView reports the last URL the screen loaded.
        assertEquals(Keys.App_Xieyi, shadowOf((WebView) com.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) com.findViewById(R.id.toolbar_title)).getText().toString());

        // No title extra is given here; the screen's title has to come from the page itself.
        intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "file:///android_asset/htm/license/lost_driver_license.html").putExtra("wv_type", 0);
        WebViewActivity x5 = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView view = x5.findViewById(R.id.webView);
        // The com.tencent.smtt.sdk WebView wraps a view that getView() returns. Here it is cast to
        // android.webkit.WebView, so its Robolectric shadow can give the loaded URL.
        assertEquals("file:///android_asset/htm/license/lost_driver_license.html", shadowOf((WebView) view.getView()).getLastLoadedUrl());
        // wv_type 0: the page's own title becomes the screen's title.
        view.getWebChromeClient().onReceivedTitle(view, "驾照丢失怎么办");
        assertEquals("驾照丢失怎么办", ((TextView) x5.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /**
     * Reads the whole log as UTF-8 text.
     */
    private static String log() {
        try {
            return new String(Files.readAllBytes(Store.LOG.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a log file that does not exist yet, gives "". idleUntil then
            // keeps waiting instead of stopping with an exception.
            return "";
        }
    }
}
