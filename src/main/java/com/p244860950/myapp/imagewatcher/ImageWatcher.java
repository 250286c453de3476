/*
 * Helper collects settings, and create() adds the watcher hidden to the window's decor view.
 * show() fills the parallel thumbnail and url lists that PicturesAdapter reads by the same index,
 * then waits for a pre-draw pass to grow the current page out of its thumbnail.
 * handleBackPressed() runs the reverse and drops the adapter at the end. Each page carries its
 * position as its tag, which is how currentPage() finds it, and the ViewState keys on a page hold
 * its full-size and thumbnail looks.
 */
package com.p244860950.myapp.imagewatcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer laid over the activity. show() grows the tapped thumbnail into a
 * pager of the full pictures ("imgurl" of each row), loaded through the Loader; a tap or back
 * shrinks the current picture onto its thumbnail and closes. Picture sizes and positions move
 * through ViewState snapshots.
 */
public class ImageWatcher extends FrameLayout {

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, String url, int pos);
    }

    /**
     * Called once for each page the pager builds, with callbacks that write straight into that
     * page's ImageView.
     */
    public interface Loader {
        void load(Context context, String url, LoadCallback lc);
    }

    public interface LoadCallback {
        /**
         * Replaces whatever the page shows, including the thumbnail drawable it started with.
         */
        void onResourceReady(Bitmap resource);

        /**
         * A null placeholder leaves the thumbnail drawable in place.
         */
        void onLoadStarted(Drawable placeholder);

        /**
         * A null drawable falls back to errorImageRes, or to nothing when that is 0.
         */
        void onLoadFailed(Drawable errorDrawable);
    }

    /** Builds an ImageWatcher and lays it (hidden) over the whole window of an activity. */
    public static class Helper {
        private final Activity activity;
        private int statusBarOffset;
        private int errorImageRes;
        private OnPictureLongPressListener longPressListener;
        private Loader loader;

        private Helper(Activity activity) {
            this.activity = activity;
        }

        public static Helper with(Activity activity) {
            return new Helper(activity);
        }

        /** Y offset (px) taken off thumbnail positions, for a window whose content starts below the status bar. */
        public Helper setTranslucentStatus(int statusBarOffset) {
            this.statusBarOffset = statusBarOffset;
            return this;
        }

        public Helper setErrorImageRes(int errorImageRes) {
            this.errorImageRes = errorImageRes;
            return this;
        }

        public Helper setOnPictureLongPressListener(OnPictureLongPressListener listener) {
            this.longPressListener = listener;
            return this;
        }

        public Helper setLoader(Loader loader) {
            this.loader = loader;
            return this;
        }

        /**
         * Each call adds a further watcher over the window, so one create per screen is enough.
         */
        public ImageWatcher create() {
            ImageWatcher watcher = new ImageWatcher(activity);
            watcher.statusBarOffset = statusBarOffset;
            watcher.errorImageRes = errorImageRes;
            watcher.longPressListener = longPressListener;
            watcher.loader = loader;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(watcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return watcher;
        }
    }

    private int statusBarOffset;
    private int errorImageRes;
    private OnPictureLongPressListener longPressListener;
    private Loader loader;
    private final ViewPager pager;
    /**
     * Index i here matches index i of urls; a shorter or null-holding list only loses the grow and
     * shrink animation for those pages.
     */
    private final List<ImageView> thumbs = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    /**
     * Guards handleBackPressed, so a back press while closed is left to the activity and a second
     * press during the close animation is not used again.
     */
    private boolean showing;

    private ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Invisible rather than gone, so it stays laid out and the first animation has sizes.
        setVisibility(INVISIBLE);
    }

    /** Opens on the picture of clicked, one of imageGroup; row i of urlList is imageGroup's picture i. */
    public void show(ImageView clicked, List<ImageView> imageGroup, DataStore urlList) {
        thumbs.clear();
        thumbs.addAll(imageGroup);
        urls.clear();
        // A failing row clears both lists and returns before the adapter is set, so the viewer
        // stays hidden.
        try {
            for (int i = 0; i < urlList.size(); i++) {
                urls.add(urlList.getString(i, "imgurl"));
            }
        } catch (AppException e) {
            e.printStackTrace();
            urls.clear();
            thumbs.clear();
            return;
        }
        // A clicked view that is not in imageGroup gives indexOf -1, so the viewer opens on the
        // first picture.
        final int position = Math.max(0, imageGroup.indexOf(clicked));
        pager.setAdapter(new PicturesAdapter());
        // False jumps straight to the page without a scroll animation.
        pager.setCurrentItem(position, false);
        showing = true;
        bringToFront();
        setVisibility(VISIBLE);
        // The black background starts fully clear and fades in with the picture.
        getBackground().setAlpha(0);
        // The page exists once the pager has laid it out.
        getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ImageView page = currentPage();
                // Returning true lets this frame draw while the page is not yet built or laid out;
                // the listener stays until it is.
                if (page == null || page.getWidth() == 0) {
                    return true;
                }
                getViewTreeObserver().removeOnPreDrawListener(this);
                // The laid-out full-size look is saved first, since markThumbState derives the
                // thumbnail look from it.
                ViewState.captureState(page, ViewState.stateDefaultKey);
                // With a thumbnail, the page is snapped onto it and then animated to full size;
                // without one, the animation runs from the default state to itself, so the page
                // simply appears as the background fades in.
                if (markThumbState(page, position)) {
                    ViewState.restoreState(page, ViewState.stateThumbKey);
                }
                animateBackground(0, 255);
                ValueAnimator animator = ViewState.animateTo(page, ViewState.stateDefaultKey).getAnimator();
                // animateTo may give no animator, so it is checked before starting.
                if (animator != null) {
                    animator.start();
                }
                return true;
            }
        });
    }

    /** Closes the viewer when it is open: true when the back press was used for that. */
    public boolean handleBackPressed() {
        if (!showing) {
            return false;
        }
        showing = false;
        ImageView page = currentPage();
        if (page == null) {
            setVisibility(INVISIBLE);
            return true;
        }
        ViewState.captureState(page, ViewState.stateDefaultKey);
        // The default state is captured again because the page may have been scrolled to another
        // picture since opening.
        if (!markThumbState(page, pager.getCurrentItem())) {
            // No thumbnail to return to: fade out in place.
            page.setTag(ViewState.stateThumbKey, ViewState.copyState(ViewState.getState(page, ViewState.stateDefaultKey), ViewState.stateThumbKey).setAlpha(0));
        }
        animateBackground(255, 0);
        ValueAnimator animator = ViewState.animateTo(page, ViewState.stateThumbKey).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                // Clearing the adapter removes the pages, so the next show builds fresh ones.
                pager.setAdapter(null);
            }
        }).getAnimator();
        animator.start();
        return true;
    }

    private ImageView currentPage() {
        // The tag is the Integer position set in instantiateItem; findViewWithTag matches it by
        // equals, and a page not yet built gives null.
        return (ImageView) pager.findViewWithTag(pager.getCurrentItem());
    }

    /**
     * Stores under stateThumbKey the look of page laid exactly over thumbnail `position`: scaled
     * to its size and moved onto its centre. False when there is no such thumbnail on screen.
     */
    private boolean markThumbState(ImageView page, int position) {
        // A width of 0 means the thumbnail has not been laid out, so there is no place to shrink
        // to.
        if (position >= thumbs.size() || thumbs.get(position) == null || thumbs.get(position).getWidth() == 0) {
            return false;
        }
        ImageView thumb = thumbs.get(position);
        int[] at = new int[2];
        thumb.getLocationOnScreen(at);
        int[] self = new int[2];
        getLocationOnScreen(self);
        // Example: a 100x100 thumbnail at screen (50, 300), the watcher at (0, 0), a 1000x2000
        // page and offset 0 give scale 0.1 by 0.05 and translation 50+50-500 = -400 by 300+50-1000
        // = -650, which puts the page's centre on the thumbnail's centre.
        ViewState state = ViewState.copyState(ViewState.getState(page, ViewState.stateDefaultKey), ViewState.stateThumbKey)
                .setScaleX(thumb.getWidth() / (float) page.getWidth())
                .setScaleY(thumb.getHeight() / (float) page.getHeight())
                .setTranslationX(at[0] - self[0] + thumb.getWidth() / 2f - page.getWidth() / 2f)
                .setTranslationY(at[1] - self[1] - statusBarOffset + thumb.getHeight() / 2f - page.getHeight() / 2f);
        page.setTag(ViewState.stateThumbKey, state);
        return true;
    }

    private void animateBackground(int from, int to) {
        // The 300 ms fade runs alongside the picture animation; alpha goes between 0 (clear) and
        // 255 (solid black).
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getBackground().setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private class PicturesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final ImageView page = new ImageView(getContext());
            // The Integer position tag is what currentPage() looks up through getCurrentItem().
            page.setTag(position);
            if (position < thumbs.size() && thumbs.get(position) != null) {
                // Borrowing the thumbnail's drawable gives the grow animation a picture before the
                // loader answers.
                page.setImageDrawable(thumbs.get(position).getDrawable());
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap closes exactly as the back key does.
                    handleBackPressed();
                }
            });
            page.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longPressListener != null) {
                        longPressListener.onPictureLongPress(page, urls.get(position), position);
                    }
                    // Returning true consumes the long press, so the click that would close the
                    // viewer does not follow it.
                    return true;
                }
            });
            container.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // With no loader, a page shows only its thumbnail's drawable, or nothing.
            if (loader != null) {
                loader.load(getContext(), urls.get(position), new LoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        page.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (placeholder != null) {
                            page.setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (errorDrawable != null) {
                            page.setImageDrawable(errorDrawable);
                        } else if (errorImageRes != 0) {
                            page.setImageResource(errorImageRes);
                        }
                    }
                });
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are rebuilt by instantiateItem whenever they come back into range, and the
            // loader is called again.
            container.removeView((View) object);
        }
    }
}
