/*
 * Drives the new- and used-car filter screens by tapping grid cells, resetting and dragging the
 * mileage bar, and checks the live match count on the check_options button and the result Intent
 * sent back. Each screen opens with an Intent from CarTests.filterIntent, which carries the list
 * screen's parameter JSON and its map of shown choices, so the count reflects that starting filter
 * together with what is tapped here. countAfter treats the button's move away from its asking text
 * as the arrival of the count reply. The brand test also feeds the picker's result into the
 * new-car list screen.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.filterIntent;
import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.utils.SerializableMap;
import com.p244860950.yqz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Filtering new and used cars with the live count, and picking a brand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CarFilterTest {

    /**
     * Runs before each test, so the services the screens query are up and the pttype preference is
     * set before any activity is built.
     */
    @Before
    public void servers() throws Exception {
        CarTests.servers();
    }

    /** Cell pos of the option grid in filter row. */
    private static View cell(Activity a, int row, int pos) {
        // Rows and grids are read as ListView and GridView children, which exist only for laid-out
        // rows, so the tall w360dp-h2000dp qualifier keeps the rows used here on screen.
        ListView rows = a.findViewById(R.id.screen_list);
        ViewGroup grid = rows.getChildAt(row).findViewById(R.id.item_screen_gridview);
        return grid.getChildAt(pos);
    }

    /**
     * Expects the click to switch the button to the find_data text while the query runs. The wait
     * ends when any other text appears, which is taken as the count, and fails after
     * CarTests.until's limit.
     */
    private static String countAfter(Activity a, View click) throws Exception {
        TextView count = a.findViewById(R.id.check_options);
        click.performClick();
        String asking = a.getString(R.string.find_data);
        until(() -> !count.getText().toString().equals(asking));
        return count.getText().toString();
    }

    @Test
    public void newCarFilterCountsMatchesResetsAndReturnsTheChoice() throws Exception {
        // The list screen's price (10-15万) stays in every count: 4 new cars, 2 of them turbocharged.
        Activity a = Robolectric.buildActivity(NewCarScreenItemActivity.class,
                filterIntent(NewCarScreenItemActivity.class, "{\"pr\":\"10-15\"}", Collections.emptyMap())).setup().get();
        assertEquals("查看2条车源 >", countAfter(a, cell(a, 4, 2)));
        // Reset drops the tapped engine choice but keeps the list screen's pr parameter, so the
        // count goes back to 4 and not to every new car.
        assertEquals("查看4条车源 >", countAfter(a, a.findViewById(R.id.reset)));

        // The engine cell is chosen again after the reset so the returned result carries it.
        countAfter(a, cell(a, 4, 2));
        // Tapping the count button finishes the screen with its choices rather than querying
        // again.
        a.findViewById(R.id.check_options).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The screendata JSON holds the engine code as eg=2, and the map holds its label under
        // eg2, which is the field name with the code appended.
        assertTrue(result.getStringExtra("screendata").contains("\"eg\":\"2\""));
        assertEquals("涡轮增压", ((SerializableMap) result.getExtras().get("map")).getMap().get("eg2"));

        // Backspacing the "1" of a custom displacement "1.5" leaves ".5", which becomes "5".
        ListView rows = a.findViewById(R.id.screen_list);
        // Row 1 is the displacement row, and its small and big inputs both follow the leading-dot
        // rule, so each gets the same edit.
        for (int id : new int[]{R.id.custom_displacement_small_et, R.id.custom_displacement_big_et}) {
            EditText input = rows.getChildAt(1).findViewById(id);
            input.setText("1.5");
            input.setSelection(1);
            // Deleting through the Editable with the cursor after the 1 runs the input's
            // TextWatchers the way a backspace would.
            input.getText().delete(0, 1);
            assertEquals("5", input.getText().toString());
        }
    }

    @Test
    public void usedCarSourceChosenHereIsCountedInsteadOfTheListScreens() throws Exception {
        // Opened from the certified cars (fr=1, 2 cars); choosing 正道认证 here counts its 1 car.
        Activity a = Robolectric.buildActivity(SecondCarScreenItemActivity.class,
                filterIntent(SecondCarScreenItemActivity.class, "{\"fr\":\"1\"}", Collections.singletonMap("fr1", "示例认证"))).setup().get();
        // Cell 2 of row 2 is the source option. A count of 1 rather than 2 shows the fr passed in
        // no longer applies.
        assertEquals("查看1条车源 >", countAfter(a, cell(a, 2, 2)));
    }

    @Test
    public void usedCarMileageBarDraggedGivesTheRangeItsCodeReads() throws Exception {
        // The bar runs 0-12 万公里, 12 meaning no upper limit: the left thumb dragged three quarters
        // along reads 9万公里以上 and counts the 2 used cars from 9万公里 up.
        Activity a = Robolectric.buildActivity(SecondCarScreenItemActivity.class,
                filterIntent(SecondCarScreenItemActivity.class, "{}", Collections.emptyMap())).setup().get();
        // Touch x is measured in view pixels, so three quarters of getWidth() is 12 × 3/4 = 9 on
        // the 0-12 scale.
        View bar = a.findViewById(R.id.car_mileage);
        // Down at x 0 grabs the left thumb, and move and up at three quarters of the width leave
        // it there. Every event uses the bar's vertical middle so it lands on the bar.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4}, {MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], bar.getHeight() / 2f, 0));
        }
        assertEquals("9万公里以上", ((TextView) a.findViewById(R.id.mileage_num)).getText().toString());
        TextView count = a.findViewById(R.id.check_options);
        // Only the drag comes before this wait; the count button itself is never tapped.
        until(() -> !count.getText().toString().equals(a.getString(R.string.find_data)));
        assertEquals("查看2条车源 >", count.getText().toString());
    }

    @Test
    public void brandPickerReturnsTheBrandAndAnyBrandDropsIt() throws Exception {
        // cartype 1 is the value the car type page sends from its first tab.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BrandCarActivity.class).putExtra("cartype", 1);
        Activity a = Robolectric.buildActivity(BrandCarActivity.class, intent).setup().get();
        ((View) text(a, "大众").getParent()).performClick();
        // The series list loads asynchronously, so the test waits for its 不限车系 entry before
        // checking two of the maker lines.
        until(() -> text(a, "不限车系") != null);
        assertTrue(text(a, "上汽大众") != null && text(a, "一汽-大众") != null);
        text(a, "不限车系").performClick();
        // Choosing no particular series returns only the brand's wi and brandname, with no series
        // field.
        assertEquals("{\"wi\":5,\"brandname\":\"大众\"}", shadowOf(a).getResultIntent().getStringExtra("brand"));

        // A fresh picker on the same Intent. 不限品牌 finishes it at once with a result that the list
        // reads as dropping the brand.
        Activity b = Robolectric.buildActivity(BrandCarActivity.class, intent).setup().get();
        ((View) text(b, "不限品牌").getParent()).performClick();
        assertTrue(b.isFinishing());
        // The new-car list filtered to 大众 shows every brand's cars again.
        Activity list = Robolectric.buildActivity(NewCarScreenActivity.class, new Intent(a, NewCarScreenActivity.class)
                .putExtra("brand", "{\"wi\":5,\"brandname\":\"大众\"}")).setup().get();
        // Opened with the brand extra, the list shows only that brand's cars until the picker's
        // result arrives.
        until(() -> text(list, "大众 朗逸") != null);
        assertNull(text(list, "丰田 卡罗拉"));
        // Hands b's result code and Intent to the list's onActivityResult under request code 1002.
        shadowOf(list).callOnActivityResult(1002, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        until(() -> text(list, "丰田 卡罗拉") != null);
        // With the brand dropped, the new_car_select_ll bar is hidden as well as the list being
        // widened.
        assertEquals(View.GONE, list.findViewById(R.id.new_car_select_ll).getVisibility());
    }
}
