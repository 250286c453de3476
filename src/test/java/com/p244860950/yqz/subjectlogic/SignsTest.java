/*
 * Drives the traffic sign screens with Robolectric: a menu click records an intent, the test
 * builds the next activity from that intent and repeats down to the detail pager, checking counts
 * and titles on the way. The second test does the same for the four other menu entries, then opens
 * the picture viewer straight from an intent and backs out of it. laidOut is also used by
 * VideoTest for grids whose holders are read.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.yqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Traffic signs and icon shorthand: the groups and lists from assets/signs, a sign's detail pager, the zoomable picture. */
@RunWith(RobolectricTestRunner.class)
public class SignsTest {

    /** A list or pager laid out as on a 360x640 screen, so that its item views exist. */
    static <V extends View> V laidOut(V view) {
        // Measures at exactly 720 by 1280 pixels and lays out from the origin; without a layout
        // pass a RecyclerView creates no view holders and findViewHolderForAdapterPosition returns
        // null.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view;
    }

    /**
     * Reads the custom toolbar title, which the detail screen is expected to set to the group name
     * followed by (position/total).
     */
    static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void signGroupOpensItsSignsAndTheDetailPager() {
        IconShorthandActivity menu = Robolectric.setupActivity(IconShorthandActivity.class);
        menu.findViewById(R.id.icon_shorthand_traffic_signs).performClick();
        // getNextStartedActivity consumes the intent the click recorded, so the next activity is
        // built with exactly the extras the menu sent.
        TrafficSignsActivity index = Robolectric.buildActivity(TrafficSignsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView groups = index.findViewById(R.id.act_traffic_signs_list);
        assertEquals(11, groups.getAdapter().getCount());
        // Position 1 of the 11 groups is expected to carry the title 警告标志 into the group screen.
        shadowOf(groups).performItemClick(1);
        Intent group = shadowOf(index).getNextStartedActivity();
        assertEquals("警告标志", group.getStringExtra("title"));

        BanSignsActivity signs = Robolectric.buildActivity(BanSignsActivity.class, group).setup().get();
        RecyclerView grid = laidOut(signs.findViewById(R.id.ban_signs_recycleView));
        assertEquals(3, grid.getAdapter().getItemCount());
        // Clicking adapter position 2, the last of 3 signs, should open the detail at page 3 of 3:
        // the title shows the index plus one over the count.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        IconDetailsActivity detail = Robolectric.buildActivity(IconDetailsActivity.class, shadowOf(signs).getNextStartedActivity()).setup().get();
        assertEquals("警告标志(3/3)", title(detail));
        ViewPager pager = detail.findViewById(R.id.icon_detail_viewpager);
        // Jumping to page 0 without animation is expected to change the title to (1/3) at once.
        pager.setCurrentItem(0, false);
        assertEquals("警告标志(1/3)", title(detail));
        // A TreeSet sorts and drops duplicates, so the check does not depend on the order of the
        // pager's children; it expects one child for each of the three signs, each with a picture.
        java.util.Set<String> pages = new java.util.TreeSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pages.add(((TextView) page.findViewById(R.id.icon_detail_title)).getText().toString());
            assertNotNull(((ImageView) page.findViewById(R.id.icon_detail_img)).getDrawable());
        }
        assertEquals("[向左急弯路, 注意儿童, 注意行人]", pages.toString());
    }

    @Test
    public void iconMenuEntriesListTheirFileAndTheZoomablePictureCloses() {
        // Each of these four entries opens a list of 4 icons; clicking position 1 must give (2/4)
        // after the title the menu put in the intent.
        int[] entries = {R.id.icon_shorthand_traffic_accident, R.id.icon_shorthand_dashborad, R.id.icon_shorthand_function, R.id.icon_shorthand_traffic_police};
        IconShorthandActivity menu = Robolectric.setupActivity(IconShorthandActivity.class);
        for (int entry : entries) {
            menu.findViewById(entry).performClick();
            Intent open = shadowOf(menu).getNextStartedActivity();
            DisplaySignActivity list = Robolectric.buildActivity(DisplaySignActivity.class, open).setup().get();
            RecyclerView grid = laidOut(list.findViewById(R.id.ban_sign_recycleView));
            assertEquals(4, grid.getAdapter().getItemCount());
            View cell = grid.findViewHolderForAdapterPosition(1).itemView;
            assertNotNull(((ImageView) cell.findViewById(R.id.ban_sign_img)).getDrawable());
            cell.performClick();
            IconDetailsActivity detail = Robolectric.buildActivity(IconDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            assertEquals(open.getStringExtra("title") + "(2/4)", title(detail));
        }

        // The viewer gets an asset path, image type 2 and the left, top, width and height extras
        // directly, not through a list click.
        Intent photo = new Intent().putExtra("image", "images/sign_1_1.png").putExtra("imagetype", 2)
                .putExtra("left", 10).putExtra("top", 20).putExtra("width", 96).putExtra("height", 96);
        DragPhotoActivity viewer = Robolectric.buildActivity(DragPhotoActivity.class, photo).setup().visible().get();
        // Runs work posted to the main looper so the picture is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = viewer.findViewById(R.id.dragPhotoView);
        // The drawable must be a BitmapDrawable; the bitmap decoded from the asset is expected to
        // be 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        viewer.onBackPressed();
        // Back is not expected to finish at once; 400 ms of looper time lets delayed work posted
        // by the back press run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(viewer.isFinishing());
    }
}
