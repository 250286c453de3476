/*
 * Exercises the car type page's two tabs, the new-car list filtered by level and price, the
 * certified used-car list sorted by price, and the search page with its hot words. Each
 * asynchronous reply is awaited with CarTests.until, and views are found by their text. Clicks
 * that leave a screen are checked through the Intent Robolectric records; only the search Intent
 * is used to build the next screen.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.yqz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The car type page (new and used tabs), the filtered lists, and search with hot words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CarMarketTest {

    /**
     * Starts the services and sets the pttype preference before each test, ahead of building any
     * screen.
     */
    @Before
    public void servers() throws Exception {
        CarTests.servers();
    }

    @Test
    public void tabsShowTheirPagesAndSearchTheirCars() throws Exception {
        Activity a = Robolectric.buildActivity(CarTypeActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        until(() -> text(a, "合资热销") != null);
        assertNotNull(text(a, "大众"));
        // The right toolbar button starts another screen with a cartype that follows the shown
        // tab: 1 here, and 2 on the used tab below.
        a.findViewById(R.id.toolbar_right_btn).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("cartype", 0));

        // Switching to the used tab moves the ViewPager to page 1 and loads used cars, which the
        // wait finds by their full titles.
        a.findViewById(R.id.toolbar_second_car).performClick();
        assertEquals(1, pager.getCurrentItem());
        until(() -> text(a, "宝马 3系 2018款 320Li 时尚型") != null);
        assertNotNull(text(a, "吉利 博越 2020款 1.8TD 手自一体"));
        a.findViewById(R.id.toolbar_right_btn).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("cartype", 0));
    }

    @Test
    public void newCarListFollowsTheChosenLevelAndPrice() throws Exception {
        // The level arrives as paraname lv, key 2 and label SUV, so the list starts filtered. Two
        // models inside that level show, and 朗逸 does not.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCarScreenActivity.class)
                .putExtra("paraname", "lv").putExtra("parakey", "2").putExtra("paravalue", "SUV");
        Activity a = Robolectric.buildActivity(NewCarScreenActivity.class, intent).setup().get();
        until(() -> text(a, "丰田 汉兰达") != null);
        assertNotNull(text(a, "吉利 博越"));
        assertTrue(text(a, "大众 朗逸") == null);
        text(a, "价格").performClick();
        until(() -> text(a, "20万以上") != null);
        // CarTests.tap is used because the menu row's label may not be clickable itself; tap falls
        // back to the adapter's item click.
        CarTests.tap(a, "20万以上");
        // Both conditions must hold at once, so a half-updated list does not end the wait.
        until(() -> text(a, "吉利 博越") == null && text(a, "丰田 汉兰达") != null);
    }

    @Test
    public void certifiedUsedCarsSortCheapestFirst() throws Exception {
        // lifengrenzheng 1 opens the list limited to certified cars, and their 示例认证 label is
        // checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondCarScreenActivity.class).putExtra("lifengrenzheng", "1");
        Activity a = Robolectric.buildActivity(SecondCarScreenActivity.class, intent).setup().get();
        until(() -> text(a, "宝马 3系 2018款 320Li 时尚型") != null);
        assertNotNull(text(a, "示例认证"));
        text(a, "默认排序").performClick();
        until(() -> text(a, "价格最低") != null);
        CarTests.tap(a, "价格最低");
        // Keeps the old row view so the wait can tell the re-sorted list apart: it ends only when
        // a different view shows this title.
        View first = text(a, "宝马 3系 2018款 320Li 时尚型");
        until(() -> text(a, "宝马 3系 2018款 320Li 时尚型") != null && text(a, "宝马 3系 2018款 320Li 时尚型") != first);
        int[] bmw = new int[2], geely = new int[2];
        text(a, "宝马 3系 2018款 320Li 时尚型").getLocationOnScreen(bmw);
        text(a, "吉利 博越 2020款 1.8TD 手自一体").getLocationOnScreen(geely);
        // A smaller screen y is higher up, so after sorting the second title must sit above the
        // first.
        assertTrue(geely[1] < bmw[1]);
    }

    @Test
    public void searchOffersHotWordsAndListsTheFoundCars() throws Exception {
        // cartype 2 is the value the used tab sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSearchActivity.class).putExtra("cartype", 2);
        Activity a = Robolectric.buildActivity(CarSearchActivity.class, intent).setup().get();
        until(() -> text(a, "宝马") != null);
        // A hot word does not search in place. It starts CarSearchListActivity with the word as
        // content, and that screen is then built to see the results.
        text(a, "宝马").performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals("宝马", list.getStringExtra("content"));
        Activity found = Robolectric.buildActivity(CarSearchListActivity.class, list).setup().get();
        until(() -> text(found, "宝马 3系 2018款 320Li 时尚型") != null);

        ((EditText) a.findViewById(R.id.search_et)).setText("雅阁");
        // Typed text takes the same path as a hot word: the search button starts the list with it
        // as content.
        a.findViewById(R.id.search_tv).performClick();
        assertEquals("雅阁", shadowOf(a).getNextStartedActivity().getStringExtra("content"));
    }
}
