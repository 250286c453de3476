/*
 * Signs in and checks that a used car opened in detail and collected then shows in browsing
 * history, in the combined collections and in the used-car collection list. It also checks that
 * deleting one of my cars for sale, through its confirm dialog, removes it from the list. Each
 * later screen is built only after the collect reply, so it just waits for the title to appear.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.p244860950.yqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collections and browsing history, and my cars for sale with removing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MyCarsTest {

    /**
     * Title of used car id 10, the car opened and collected below.
     */
    private static final String ACCORD = "本田 雅阁 2016款 2.0L 舒适版";

    @Test
    public void aViewedAndCollectedCarIsInHistoryAndCollections() throws Exception {
        CarTests.login();
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), SecondCarDetailActivity.class).putExtra("id", 10);
        Activity a = Robolectric.buildActivity(SecondCarDetailActivity.class, detail).setup().get();
        // The detail's own title: the parameter page shows the name too, maybe before the detail's reply.
        until(() -> ACCORD.equals(((TextView) a.findViewById(R.id.second_car_title)).getText().toString()));
        // Waiting for the success toast lets the history and collection screens query after the
        // collection is stored.
        a.findViewById(R.id.second_car_collection_ll).performClick();
        until(() -> a.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));

        Activity history = Robolectric.setupActivity(BrowsingHistoryActivity.class);
        until(() -> text(history, ACCORD) != null);
        Activity collections = Robolectric.setupActivity(MyCollectionCarActivity.class);
        until(() -> text(collections, ACCORD) != null);
        // cartype 2 opens the used-car list, whose second_car_collection_list heading is checked
        // as well.
        Intent used = new Intent(RuntimeEnvironment.getApplication(), CollectionCarListActivity.class).putExtra("cartype", 2);
        Activity usedCollection = Robolectric.buildActivity(CollectionCarListActivity.class, used).setup().get();
        until(() -> text(usedCollection, ACCORD) != null);
        assertNotNull(text(usedCollection, a.getString(R.string.second_car_collection_list)));
    }

    @Test
    public void removingMyCarTakesItOffMyList() throws Exception {
        CarTests.login();
        Activity a = Robolectric.setupActivity(SellCarListActivity.class);
        until(() -> text(a, "本田 飞度 2017款 1.5L 手动") != null);
        // CarTests.tap falls back to the row's adapter item click if no view under 删除 is
        // clickable.
        CarTests.tap(a, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // The row disappears only after the ok reply reloads the list, so its absence is awaited.
        until(() -> text(a, "本田 飞度 2017款 1.5L 手动") == null);
    }
}
