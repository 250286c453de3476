/*
 * Tests shared widgets by driving them as a user would inside a Robolectric activity, with clicks,
 * hand-built touch events and the main looper's clock. Each test builds its widget in the activity
 * field, records callbacks into the seen list and compares that list with the expected sequence.
 * layout() first gives a view exact pixel sizes, so touch coordinates map to known rows or track
 * positions. holder() tags plain views so the header adapter test can tell which run each bound
 * holder came from.
 */
package com.p244860950.myapp.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on in the shared widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity and a
     * fresh seen list.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final List<Object> seen = new ArrayList<>();

    private static void touch(View v, int action, float x, float y) {
        // Every event has down time 0, the current uptime and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void layout(View v, int w, int h) {
        // EXACTLY specs force the given size whatever the view asks for, which fixes the pixel
        // positions used by the tests.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void bottomTabSwitchesTabsAndShowsBadge() {
        BottomTabView bar = new BottomTabView(activity);
        List<BottomTabView.TabItemView> tabs = new ArrayList<>();
        for (String t : new String[]{"圈子", "学车", "消息"}) {
            tabs.add(new BottomTabView.TabItemView(activity, t, R.color.color_grey_13, R.color.colorPrimary, R.mipmap.xueche_noselected, R.mipmap.xueche_selected));
        }
        bar.setTabItemViews(tabs, new View(activity));
        bar.setOnTabItemSelectListener(seen::add);
        // A click reports the tab's index and highlights that tab alone.
        tabs.get(2).performClick();
        assertEquals(Arrays.asList(2), seen);
        assertTrue(tabs.get(2).isSelected());
        assertFalse(tabs.get(0).isSelected());
        // A page swipe moves the highlight only.
        bar.updatePosition(1);
        assertTrue(tabs.get(1).isSelected() && !tabs.get(2).isSelected());
        assertEquals(1, seen.size());

        // Tab 2's badge shows the count text while the flag is true and is hidden when it is
        // false.
        bar.setMessageCountDot(2, true, "5");
        assertEquals(View.VISIBLE, tabs.get(2).dotView.getVisibility());
        assertEquals("5", tabs.get(2).dotView.getText().toString());
        bar.setMessageCountDot(2, false, "0");
        assertEquals(View.GONE, tabs.get(2).dotView.getVisibility());
    }

    @Test
    public void cycleViewPagerWrapsAroundClicksAndTurns() {
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        activity.setContentView(box);
        CycleViewPager cycle = new CycleViewPager();
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), cycle).commitNow();
        List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            views.add(new ImageView(activity));    // c, a, b, c, a
        }
        // With cycling on, the five views hold three pages padded at each end with a copy of the
        // far page, so the pager opens on index 1, the first real page.
        cycle.setCycle(true);
        cycle.setData(views, seen::add);
        assertEquals(1, cycle.getViewPager().getCurrentItem());
        // Landing on the padding copy at 4 jumps to its real page at 1, and the copy at 0 jumps to
        // 3.
        cycle.getViewPager().setCurrentItem(4);
        assertEquals(1, cycle.getViewPager().getCurrentItem());
        cycle.getViewPager().setCurrentItem(0);
        assertEquals(3, cycle.getViewPager().getCurrentItem());
        // The click on the view at list index 2 reports 2.
        views.get(2).performClick();
        assertEquals(Arrays.asList(2), seen);

        cycle.setWheel(true);
        cycle.setTime(2000);
        // With the wheel on and a 2000 ms period, each 2000 ms of main-looper time turns the pager
        // one page forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, cycle.getViewPager().getCurrentItem());   // 3 -> padding 4 -> real 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, cycle.getViewPager().getCurrentItem());
    }

    @Test
    public void rangeSeekBarKeepsOrderedWholeValuesInRange() {
        // The attribute sets the maximum to 51. The minimum keeps its default, which the clamp
        // below shows is 0.
        RangeSeekBar bar = new RangeSeekBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.rsb_max, "51").build());
        List<String> changes = new ArrayList<>();
        bar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            public void onRangeChanged(RangeSeekBar view, float l, float r, boolean fromUser) {
                changes.add((int) l + "-" + (int) r + (fromUser ? " user" : ""));
            }

            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                changes.add(isLeft ? "left" : "right");
            }

            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                changes.add("stop");
            }
        });
        // Out-of-range values are clamped: -3 becomes 0 and 80 becomes 51.
        bar.setValue(-3, 80);
        assertArrayEquals(new float[]{0, 51}, bar.getCurrentRange(), 0);
        // A left value above the right one collapses both to the left value, 30.
        bar.setValue(30, 10);
        assertArrayEquals(new float[]{30, 30}, bar.getCurrentRange(), 0);
        bar.setValue(0, 51);
        // The list is cleared so that only the touch callbacks below are compared.
        changes.clear();

        // Track 10..520 px (thumb radius 10 at density 1): 10 px per unit.
        new FrameLayout(activity).addView(bar);
        layout(bar, 530, 100);
        // x 108 is (108 - 10) / 10 = 9.8 units, reported as the whole value 10. The press picks
        // the left thumb and moves it there.
        touch(bar, MotionEvent.ACTION_DOWN, 108, 80);
        touch(bar, MotionEvent.ACTION_MOVE, 600, 80);   // dragged past the right thumb
        touch(bar, MotionEvent.ACTION_UP, 600, 80);
        // Dragging past the right thumb stops the left one at 51, equal to the right, and the
        // release ends with stop.
        assertEquals(Arrays.asList("left", "10-51 user", "51-51 user", "stop"), changes);
    }

    @Test
    public void waveSideBarPicksEachLetterOnce() {
        WaveSideBar bar = new WaveSideBar(activity);
        bar.setOnSelectIndexItemListener(seen::add);
        layout(bar, 40, 270);   // 27 rows of 10 px: A..Z, #
        // y 15 falls in row 1, B. The move to 18 stays in B and reports nothing.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 15);
        touch(bar, MotionEvent.ACTION_MOVE, 20, 18);
        // y 265 is row 26, #. The move to 900 lies below the bar, and neither it nor the up adds
        // an entry.
        touch(bar, MotionEvent.ACTION_MOVE, 20, 265);
        touch(bar, MotionEvent.ACTION_MOVE, 20, 900);
        touch(bar, MotionEvent.ACTION_UP, 20, 900);
        // A new press reports its letter even when it repeats the last one picked.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 265);
        assertEquals(Arrays.asList("B", "#", "#"), seen);
    }

    @Test
    public void headerViewAdapterMapsPositionsToRuns() {
        HeaderViewRecyclerAdapter adapter = new HeaderViewRecyclerAdapter() {
            public int getHeaderViewCount() { return 1; }
            public int getItemViewCount() { return 3; }
            public int getFooterViewCount() { return 2; }
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup p, int t) { return holder("header"); }
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup p, int t) { return holder("item"); }
            public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup p, int t) { return holder("footer"); }
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int pos) { seen.add("" + h.itemView.getTag() + pos); }
            public void onBindItemViewHolder(RecyclerView.ViewHolder h, int pos) { seen.add("" + h.itemView.getTag() + pos); }
            public void onBindFooterViewHolder(RecyclerView.ViewHolder h, int pos) { seen.add("" + h.itemView.getTag() + pos); }
        };
        // 1 header + 3 items + 2 footers = 6 positions.
        assertEquals(6, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < 6; i++) {
            // Each position is created and bound through its view type. The bind methods receive
            // positions counted within their own run, so position 4 binds as footer0.
            adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)), i);
        }
        assertEquals(Arrays.asList("header0", "item0", "item1", "item2", "footer0", "footer1"), seen);
    }

    @Test
    public void imageWatcherOpensOnTheTappedPictureAndBackClosesIt() throws Exception {
        // The loader only records each requested URL, so seen shows the load order.
        ImageWatcher watcher = ImageWatcher.Helper.with(activity).setLoader((context, url, lc) -> seen.add(url)).create();
        DataStore urls = new DataStore();
        List<ImageView> thumbs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Entries are keyed by index, each with an imgurl field, which gives the address for
            // every thumbnail.
            urls.put(i, "imgurl", "http://127.0.0.1/p" + i + ".jpg");
            thumbs.add(new ImageView(activity));
        }
        // Back is not consumed while nothing is shown.
        assertFalse(watcher.handleBackPressed());
        watcher.show(thumbs.get(1), thumbs, urls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, watcher.getVisibility());
        assertEquals("http://127.0.0.1/p1.jpg", seen.get(0));   // the tapped picture loads first
        // Back while the watcher is showing is consumed and starts the close. After 400 ms of
        // looper time the watcher is invisible, and back passes through again.
        assertTrue(watcher.handleBackPressed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, watcher.getVisibility());
        assertFalse(watcher.handleBackPressed());
    }

    /**
     * The tag names the run that created the holder, and the bind methods read it back.
     */
    private RecyclerView.ViewHolder holder(String tag) {
        View v = new View(activity);
        v.setTag(tag);
        return new RecyclerView.ViewHolder(v) {
        };
    }
}
