/*
 * Shows up to nine thumbnails from a DataStore as a grid of 1, 2 or 3 columns. It reuses nine
 * square image views that the constructor creates once and hides until needed. set stores the
 * thumbnail and full-image lists, but the grid is rebuilt only after isInit is set by inflation, a
 * size change or a changed layout, because cell size depends on getWidth(). notifyDataChanged sets
 * the control's height, places each visible child by translation and loads each thumbnail's
 * "imgurl" with Glide. A click passes the clicked view, the visible views and the full-image list
 * to the Callback.
 */
package com.p244860950.myapp.imagewatcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.List;

/** 九宫格图片视图 */
public class MessageVerticalPicturesLayout extends FrameLayout implements View.OnClickListener {
    /** 图片布局中最多可显示的图片数量 */
    public static final int MAX_DISPLAY_COUNT = 9;

    /**
     * Its size decides how many cells show; entry i is read with key "imgurl" for cell i.
     */
    private DataStore mThumbDataList;
    /**
     * Must hold at least as many entries as mThumbDataList; handed unchanged to the Callback.
     */
    private DataStore mDataList;
    /**
     * One LayoutParams object is shared by every visible child, so all cells get the same side
     * length.
     */
    private final FrameLayout.LayoutParams lpChildImage = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    private final List<ImageView> iPictureList = new ArrayList<ImageView>();
    /**
     * Rebuilt on each notifyDataChanged with the first count pool views, in order.
     */
    private final List<ImageView> mVisiblePictureList = new ArrayList<ImageView>();
    private Callback mCallback;
    /**
     * Until this is true, set() only stores the data.
     */
    private boolean isInit;
    private final int mSingleMaxSize;
    private final int mSpace;

    public MessageVerticalPicturesLayout(Context context, AttributeSet attrs) {
        super(context,attrs);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5F before the int cast rounds to the nearest pixel; at density 2.0, 216dp gives
        // 432.0 + 0.5, which truncates to 432.
        mSingleMaxSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216F, displayMetrics) + 0.5F);
        mSpace = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, displayMetrics) + 0.5F);
        // All nine views are added here and never removed; later code only shows or hides them.
        for(int i = 0;i < MAX_DISPLAY_COUNT;i++) {
            SquareImageView imageView = new SquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setVisibility(View.GONE);// 默认隐藏
            imageView.setOnClickListener(this);
            this.addView(imageView);
            iPictureList.add(imageView);
        }

    }

    /**
     * 设置数据
     * @param thumbDataList 经缩小过后的缩略图
     * @param dataList 原图
     */
    public void set(DataStore thumbDataList, DataStore dataList) {
        mThumbDataList = thumbDataList;
        mDataList = dataList;
        // Before init the width may still be 0, so the lifecycle callbacks below do the first
        // layout instead.
        if(isInit) {
            notifyDataChanged();
        }
    }

    /** 当集合中的数据发生改变时此方法用于更新UI视图 */
    private void notifyDataChanged() {
        // Entries beyond nine are never shown; a count of 12 still gives 3 columns and 3 rows.
        int count = mThumbDataList != null?mThumbDataList.size():0;// 获取数据集合的大小
        if(null != mThumbDataList && mThumbDataList.size() >= 1) {
            setVisibility(View.VISIBLE);// 显示本控件

            // mDataList must be non-null whenever thumbnails exist, since its size is read here.
            if(mThumbDataList.size() > mDataList.size()) {
                throw new IllegalArgumentException("thumbDataList.size("+mThumbDataList.size()+") > dataList.size("+mDataList.size()+")");
            }

            // 布局的列数
            int length = count == 1 ? 1 : (count == 4 || count == 2 ? 2 : 3);

            // 布局的行数,不足4张==1行,4张~6张==2行,7张~9张==3行
            int lines = count > 6 ? 3 : (count > 3 ? 2 : (count > 0 ? 1 : 0));

            // 内部每个单元格边长
            int childSize = count == 1 ? mSingleMaxSize:(int) ((getWidth() * 1.0F - mSpace * (length - 1))/length);
            // There is 1 column for one picture, 2 for two or four, else 3. For a 300px width,
            // 10px gap and five pictures: 3 columns, cell (300-20)/3 = 93, 2 rows, height 93*2+10
            // = 196. A single picture uses mSingleMaxSize whatever the width.
            getLayoutParams().height = childSize * lines + mSpace * (lines -1);// 控件高度
            lpChildImage.width = childSize;
            lpChildImage.height = lpChildImage.width;

            mVisiblePictureList.clear();// 清空被显示的图片集合
            for(int i = 0;i < iPictureList.size();i++) {
                ImageView imageView = iPictureList.get(i);
                if(i < count) {
                    imageView.setVisibility(View.VISIBLE);//显示
                    mVisiblePictureList.add(imageView);

                    imageView.setLayoutParams(lpChildImage);
                    // 加载默认图
                    imageView.setBackgroundResource(R.drawable.default_picture);
                    // getString can throw AppException; clearing the Glide target then stops an
                    // image from an earlier data set staying in this reused view.
                    try {
                        // 缓存或下载图片并显示
                        Glide.with(getContext()).load(mThumbDataList.getString(i,"imgurl")).apply(new RequestOptions()
                                .placeholder(R.mipmap.default_02) // 设置加载占位符
                                .error(R.mipmap.default_02)) // 加载失败时显示的图片
                                .into(imageView);
                    } catch (AppException e) {
                        Glide.with(getContext()).clear(imageView);
                        e.printStackTrace();
                    }

                    // 摆放位置
                    imageView.setTranslationX((i%length)*(mSpace +childSize));
                    // FrameLayout stacks children at the top-left, so translation does the
                    // placing: i%length is the column and i/length the row. With 3 columns, i=4
                    // lands at column 1, row 1.
                    imageView.setTranslationY((i/length)*(mSpace +childSize));
                } else {
                    imageView.setVisibility(View.GONE);//隐藏
                }
            }
        } else {
            // Reached when the thumbnail list is null or empty.
            setVisibility(View.GONE);// 隐藏本控件
        }
    }

    public void onClick(View v) {

        if(null != mCallback) {
            // v is always a pool view, since only they register this listener.
            mCallback.onThumbPictureClick((ImageView)v,mVisiblePictureList,mDataList);
        }

    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        isInit = true;
        notifyDataChanged();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        isInit = true;
        notifyDataChanged();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right,bottom);
        // Re-laying out only when the bounds changed avoids redoing the grid on every layout pass.
        if(changed) {
            isInit = true;
            notifyDataChanged();
        }
    }

    /** 图片点击监听 */
    public static interface Callback {

        /**
         * 缩略图点击事件
         * @param thumbImageView 当前点击的缩略图控件视图
         * @param visiblePictureList 视野中显示的图片视图集合
         * @param pictureList 原图数据集合
         */
        void onThumbPictureClick(ImageView thumbImageView, List<ImageView> visiblePictureList, DataStore pictureList);

    }

}
