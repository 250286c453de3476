/*
 * An ImageView whose measured height is forced to equal the width from its measure spec, so the
 * cells in the grid are square.
 */
package com.p244860950.myapp.imagewatcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever its mode, ignoring the drawable and the height spec.
        final int maxSize = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(maxSize,maxSize);// 设置为正方形
    }

}
