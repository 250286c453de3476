/*
 * Logs a seeded student in, opens the subject three video list and polls with Student.until while
 * replies arrive: chapters and the video grid fill, a thumbnail loads, then a chapter click and a
 * section click narrow the grid. Clicking a video yields a playback intent, which play opens
 * twice, once with Wi-Fi active and once with mobile data.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.yqz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** Learning videos: chapters, sections and titles from the server, then playing one. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void login() throws Exception {
        Student.login("13800000001");
    }

    static String text(LinearLayout row, int i) {
        // Each child of a title row is a group whose first child is the label.
        return ((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getText().toString();
    }

    /** The title shown in the first cell of the video grid. */
    static String title(RecyclerView videos) {
        RecyclerView.ViewHolder first = SignsTest.laidOut(videos).findViewHolderForAdapterPosition(0);
        // Gives an empty string while the grid has no first holder, so polling can compare titles
        // before the reply is in.
        return first == null ? "" : ((TextView) first.itemView.findViewById(R.id.video_item_title)).getText().toString();
    }

    @Test
    public void pickChapterAndSectionThenPlayOnWifiOnly() throws Exception {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, new Intent().putExtra("kmid", 3)).setup().get();
        LinearLayout chapters = list.findViewById(R.id.title_one), sections = list.findViewById(R.id.title_two);
        RecyclerView videos = list.findViewById(R.id.video_list);
        // The adapter is only set once the list reply has landed on the main looper.
        Student.until(() -> videos.getAdapter() != null);
        assertEquals("第二章", text(chapters, 1));
        // The chapter at index 1 is labelled 第二章 and the opening selection holds 2 videos.
        assertEquals(2, videos.getAdapter().getItemCount());
        // A title's thumbnail (wide), fetched from where the server lists it, replaces the square placeholder.
        ImageView thumbnail = SignsTest.laidOut(videos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_item_img);
        // Waits until the image's intrinsic width exceeds its height, which the square placeholder
        // never satisfies.
        Student.until(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getIntrinsicWidth() > thumbnail.getDrawable().getIntrinsicHeight());

        ((ViewGroup) chapters.getChildAt(1)).getChildAt(0).performClick();
        // Chapter two must load exactly two sections, the first 通过路口, and refill the grid starting
        // with 直行通过路口.
        Student.until(() -> sections.getChildCount() == 2 && "通过路口".equals(text(sections, 0)) && title(videos).equals("直行通过路口"));
        ((ViewGroup) sections.getChildAt(1)).getChildAt(0).performClick();
        Student.until(() -> title(videos).equals("变更车道的观察顺序"));
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        // Only the end of the url is checked; the part before it is not fixed by the test.
        assertTrue(play.getStringExtra("url").endsWith("/files/video_km3_5.mp4"));
        assertEquals("变更车道的观察顺序", play.getStringExtra("title"));

        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active the player is expected to start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(ShadowVideoView.START, play(play, false));
        // With mobile data the dialog is expected to appear; closing through it finishes the
        // screen and leaves the player paused.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals(ShadowVideoView.PAUSE, play(play, true));
    }

    /**
     * Plays the video of the intent and gives the player's state; closes the screen by its "no
     * Wi-Fi" dialog when asked, else by destroying it. The screen polls the position with
     * SystemClock.sleep, which Robolectric's paused clock does not block, so it is kept short and
     * never left running.
     */
    static int play(Intent play, boolean leaveByDialog) {
        // Created, started and resumed but never made visible; the dialog is read through
        // ShadowDialog.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, play).create().start().resume();
        try {
            ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.vs_VideoView));
            assertEquals(play.getStringExtra("url"), video.getVideoURIString());
            if (leaveByDialog) {
                ShadowDialog.getLatestDialog().findViewById(R.id.nf_ok).performClick();
                assertTrue(player.get().isFinishing());
            }
            return video.getCurrentVideoState();
        } finally {
            // Runs even when an assertion fails, so the screen is always destroyed.
            player.pause().stop().destroy();
        }
    }
}
