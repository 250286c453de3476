/*
 * Full-screen image viewer that opens with a zoom out of the tapped thumbnail and closes by
 * zooming or sliding back onto it. initData builds the page list from either a single "image"
 * extra or the "imagelist" extra and installs ViewPagerAdapter. Once the pager has laid out, a
 * one-shot layout listener reads the thumbnail bounds from the intent. It computes the translation
 * and scale that make the current page cover the thumbnail, then animates the page back to full
 * size. The adapter stores the primary page in mCurrentView, which the enter animation and both
 * exit animations use. A tap or back press runs finishWithAnimation, a drag exit runs
 * performExitAnimation, and each finishes the activity with no window transition when its last
 * animator ends.
 */
package com.p244860950.yqz.subjectlogic;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.DragPhotoView;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DragPhotoActivity extends BaseActivity {
    private ViewPager mViewPager;
    private List<String> mList;
    /**
     * Thumbnail bounds on screen, read from the intent's left/top/width/height extras (each
     * defaulting to 0) once layout is done; the two centers below are derived from them.
     */
    int thumbLeft;
    int thumbTop;
    int thumbHeight;
    int thumbWidth;
    int thumbCenterX;
    int thumbCenterY;
    /**
     * Offset from the full-size page's center to the thumbnail's center; the enter animation
     * starts from it and finishWithAnimation ends at it.
     */
    private float mTranslationX;
    private float mTranslationY;
    /**
     * Thumbnail size divided by page size. For example, a 270-px-wide thumbnail over a
     * 1080-px-wide page gives 0.25.
     */
    private float mScaleX;
    private float mScaleY;
    private float mTargetWidth;
    private float mTargetHeight;
    private int mPosition;
    private DragPhotoView mCurrentView;
    /**
     * Views that instantiateItem takes from the front when reusing a page; destroyItem removes a
     * destroyed page from this list.
     */
    private LinkedList<View> mCaches = new LinkedList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private String image;
    /**
     * Selects how pages load: 1 treats image as a decimal drawable resource id, 0 lets Glide load
     * each list entry, and any other value (the default is -1) reads image as an asset file.
     */
    private int imgType;

    @Override
    protected void initView() throws Exception {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 and lets the content draw under the status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_drag_photo);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() throws Exception {
        image = getIntent().getStringExtra("image");
        List<String> image_list = (List<String>) getIntent().getSerializableExtra("imagelist");
        imgType = getIntent().getIntExtra("imagetype", -1);
        mPosition = getIntent().getIntExtra("position", 0);//获取当前位置，默认0
        mList = new ArrayList<>();
        // A non-empty single image takes priority; otherwise the whole image list becomes the
        // pages.
        if (!TextUtils.isEmpty(image) && image.length() > 0) {
            mList.add(image);
        } else {
            mList.addAll(image_list);
        }


        viewPagerAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(viewPagerAdapter);

        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    // The listener is removed on its first call so the thumbnail-to-page setup
                    // runs only once; below API 16 it stays registered.
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                //拿到点击图片的尺寸和坐标
                thumbLeft = getIntent().getIntExtra("left", 0);
                thumbTop = getIntent().getIntExtra("top", 0);
                thumbHeight = getIntent().getIntExtra("height", 0);
                thumbWidth = getIntent().getIntExtra("width", 0);
                thumbCenterX = thumbLeft + thumbWidth / 2;
                thumbCenterY = thumbTop + thumbHeight / 2;

                int[] originLocation = new int[2];

                // getPrimaryItem returns whatever setPrimaryItem last stored in mCurrentView.
                final DragPhotoView first = viewPagerAdapter.getPrimaryItem();//获得当前显示的ImageView

                first.getLocationOnScreen(originLocation);//获取当前显示图片在屏幕的坐标

                mTargetHeight = first.getHeight();
                mTargetWidth = first.getWidth();

                // Example: a 1080x1920 page and a 270x480 thumbnail give mScaleX = mScaleY = 0.25.
                // The division is floating-point because mTargetWidth and mTargetHeight are
                // floats.
                mScaleX = thumbWidth / mTargetWidth;
                mScaleY = thumbHeight / mTargetHeight;

                //需要移动的坐标
                float targetCenterX = originLocation[0] + mTargetWidth / 2.0F;
                float targetCenterY = originLocation[1] + mTargetHeight / 2.0F;

                // Example: a thumbnail center of (200, 400) and a page center of (540, 960) give a
                // translation of (-340, -560). With scaling about the view's default center pivot,
                // this puts the shrunken page over the thumbnail.
                mTranslationX = (float) thumbCenterX - targetCenterX;
                mTranslationY = (float) thumbCenterY - targetCenterY;


                first.setTranslationX(mTranslationX);
                first.setTranslationY(mTranslationY);
                first.setScaleX(mScaleX);
                first.setScaleY(mScaleY);
                // Starts from this thumbnail-sized pose and brings translation back to 0 and scale
                // back to 1 over 300 ms.
                performEnterAnimation();
                for (int i = 0; i < mList.size(); i++) {
                    viewPagerAdapter.getPrimaryItem().setMinScale(mScaleX);
                }

            }
        });
        // Selects the starting page; mPosition is 0 when the extra is absent, and the layout
        // listener above works with whichever page is primary.
        mViewPager.setCurrentItem(mPosition);
    }


    /**
     * Runs when a drag ends in an exit. It places the view at a position derived from the drag
     * offset x, y at thumbnail scale, then slides it over 300 ms toward the thumbnail center and
     * finishes when the Y animator ends.
     */
    private void performExitAnimation(final DragPhotoView view, float x, float y, float distancePercentX, float distancePercentY) {
        view.finishAnimationCallBack();
        // Adds half the gap between full and scaled size to the offset. For example, a width of
        // 1080 at scale 0.25 gives 540 - 135 = 405 added to x.
        final float currentX = (mTargetWidth / 2) + x - (mTargetWidth * mScaleX / 2);
        final float currentY = (mTargetHeight / 2)  + y - (mTargetHeight * mScaleY / 2);
        view.setX(currentX);
        view.setY(currentY);

        // The center is estimated as the view position plus half the thumbnail size (integer
        // division); distanceX and distanceY then carry that point onto the thumbnail center.
        float viewCenterX = view.getX() + thumbWidth / 2;
        float viewCenterY = view.getY() + thumbHeight / 2;

        final float distanceX = thumbCenterX - viewCenterX;
        final float distanceY = thumbCenterY - viewCenterY;


        ValueAnimator va = ValueAnimator.ofFloat(view.getX(), view.getX() + distanceX);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setX((Float) animation.getAnimatedValue());
            }
        });
        va.setDuration(300);
        va.start();

        ValueAnimator vaY = ValueAnimator.ofFloat(view.getY(), view.getY() + distanceY);
        vaY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((Float) animation.getAnimatedValue());
            }
        });
        // Only the Y animator finishes the activity; the X animator has the same 300 ms duration,
        // so it is done by then too.
        vaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are dropped before finish so this callback cannot run again for this
                // animator.
                animation.removeAllListeners();
                finish();
                // Zero animation resources suppress the default window transition, so the slide
                // onto the thumbnail is the only visible exit.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        vaY.setDuration(300);
        vaY.start();
    }

    /**
     * Mirrors performEnterAnimation. It animates the primary page from translation 0 and scale 1
     * to the saved thumbnail offset and scales over 300 ms, starting from rest whatever the
     * current translation is.
     */
    private void finishWithAnimation() {
        final DragPhotoView first = viewPagerAdapter.getPrimaryItem();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mTranslationX);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                first.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, mTranslationY);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                first.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator2.setDuration(300);
        valueAnimator2.start();

        ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(1, mScaleY);
        valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                first.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator3.setDuration(300);
        valueAnimator3.start();

        ValueAnimator valueAnimator4 = ValueAnimator.ofFloat(1, mScaleX);
        valueAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                first.setScaleX((Float) animation.getAnimatedValue());
            }
        });
        // Only the X-scale animator ends the activity; the three other animators share its 300 ms
        // duration.
        valueAnimator4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator4.setDuration(300);
        valueAnimator4.start();
    }


    /**
     * Supplies one page per entry in mList and keeps the primary page in mCurrentView for the
     * animations.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the View itself, because instantiateItem returns the view it
            // added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ViewHolder holder = null;
            View view = null;
            // A new page is inflated when no view waits for reuse, and its holder is stored under
            // the glide_tag key.
            if (mCaches.size() == 0) {
                holder = new ViewHolder();
                view = LayoutInflater.from(DragPhotoActivity.this).inflate(R.layout.item_viewpager, null);
                holder.photoView = (DragPhotoView) view.findViewById(R.id.dragPhotoView);
                view.setTag(R.id.glide_tag, holder);
            } else {
                holder = ((ViewHolder) view.getTag(R.id.glide_tag));
                view = mCaches.removeFirst();
            }
            // For type 1 and for any type other than 0, every page shows image rather than
            // mList.get(position); only type 0 loads a different entry per position.
            if (imgType == 1) {
                holder.photoView.setImageResource(Integer.valueOf(image));
            } else if (imgType == 0) {
                // Glide caches on disk and in memory and shows default_06 both while loading and
                // on error; dontAnimate swaps in the loaded image without a crossfade.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .placeholder(R.mipmap.default_06)
                        .dontAnimate();
                options.error(R.mipmap.default_06);
                Glide.with(DragPhotoActivity.this).load(mList.get(position)).apply(options).into(holder.photoView);

            } else {
                holder.photoView.setImageBitmap(Utils.getImageFromAssetsFile(DragPhotoActivity.this, image));
            }

            holder.photoView.setOnTapListener(new DragPhotoView.OnTapListener() {//图片单击退出
                @Override
                public void onTap(DragPhotoView view) {
                    finishWithAnimation();
                }
            });

            holder.photoView.setOnExitListener(new DragPhotoView.OnExitListener() {//拖拽退出
                @Override
                public void onExit(DragPhotoView view, float x, float y, float distancePercentX, float distancePercentY) {
                    performExitAnimation(view, x, y, distancePercentX, distancePercentY);
                }
            });

            // PagerAdapter needs instantiateItem to attach the page it returns to the container.
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // object is the view returned by instantiateItem, so this cast needs the root of
            // item_viewpager to be a DragPhotoView.
            mCurrentView = ((DragPhotoView) object);
        }

        public DragPhotoView getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mCaches.remove(object);

        }

        class ViewHolder {
            DragPhotoView photoView;
        }
    }

    /**
     * Animates the primary page from its current translation and from mScaleX/mScaleY back to rest
     * at translation 0 and scale 1, with four parallel 300 ms animators.
     */
    private void performEnterAnimation() {
        final DragPhotoView first = viewPagerAdapter.getPrimaryItem();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(first.getTranslationX(), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                first.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();

        final ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(first.getTranslationY(), 0);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                first.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator2.setDuration(300);
        valueAnimator2.start();

        final ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(mScaleY, 1);
        valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                first.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator3.setDuration(300);
        valueAnimator3.start();

        final ValueAnimator valueAnimator4 = ValueAnimator.ofFloat(mScaleX, 1);
        valueAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                first.setScaleX((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator4.setDuration(300);
        valueAnimator4.start();
    }

    @Override
    public void onBackPressed() {
        // Back reverses the zoom instead of closing at once; the activity ends when that animation
        // completes.
        finishWithAnimation();
    }

}
