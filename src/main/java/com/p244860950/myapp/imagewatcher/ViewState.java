/*
 * Records a view's translation, scale, rotation, alpha and size as snapshots. Each snapshot is
 * stored in the view's tags under a resource-id key, so several named states of one view can
 * coexist. captureState creates or refreshes a snapshot, restoreState applies one at once, and
 * copyState clones one under a new key. animateTo builds a 300 ms animator from the view's current
 * values to a stored target. Setters return this, so a snapshot can be adjusted in a chain before
 * animating to it. ValueAnimatorBuilder wraps a possibly null animator so listeners can be added
 * without null checks.
 */
package com.p244860950.myapp.imagewatcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.p244860950.yqz.R;

/** View视图状态记录对象 */
public class ViewState {
    float translationX, translationY;
    float scaleX, scaleY, rotation, alpha;
    /**
     * tag keeps the key the state was created with.
     */
    int width, height,tag;

    /**
     * Keys are resource ids because View.setTag(int, Object) accepts only those.
     */
    static final int stateOriginKey = R.id.state_origin;            // 图片最原始的状态
    static final int stateThumbKey = R.id.state_thumb;              // 图片的缩略图状状态
    static final int stateDefaultKey = R.id.state_default;          // 图片默认展示时的初始状态
    static final int stateCurrentKey = R.id.state_current;          // 图片当前的状态
    static final int stateTempKey = R.id.state_temp;                // 图片临时状态的记录
    static final int stateTouchDragKey = R.id.state_touch_drag;     // Touch时图片位移后的状态
    static final int stateTouchDownKey = R.id.state_touch_down;     // Touch时图片即将位移的状态
    static final int stateTouchScaleRotateKey = R.id.state_touch_scale_rotate;// Touch时图片的缩放或旋转的状态

    /**
     * Instances come only from captureState and copyState.
     */
    private ViewState(int tag) {
        this.tag = tag;
    }

    /**
     * 保存图片视图当前的状态
     * @param imageView 图片视图
     * @param key 状态id
     * @return 返回该状态对象
     */
    static ViewState captureState(View imageView, int key) {
        if(null == imageView) {
            return null;
        }
        // An existing object is reused, so anyone holding an earlier result for this key sees the
        // new values.
        ViewState state = getState(imageView,key);
        if(null == state) {
            state = new ViewState(key);
            imageView.setTag(key,state);
        }

        // Width and height are the laid-out size, which is 0 before the first layout.
        state.width = imageView.getWidth();
        state.height = imageView.getHeight();
        state.translationX = imageView.getTranslationX();
        state.translationY = imageView.getTranslationY();
        state.scaleX = imageView.getScaleX();
        state.scaleY = imageView.getScaleY();
        state.rotation = imageView.getRotation();
        state.alpha = imageView.getAlpha();

        return state;
    }

    /**
     * 获取图片视图保存的状态对象
     * @param imageView 图片视图
     * @param key 状态对象id
     * @return 返回该状态对象
     */
    static ViewState getState(View imageView, int key) {
        // Gives null for a null view or a key with no tag.
        return null == imageView ? null : (null != imageView.getTag(key)?(ViewState)imageView.getTag(key):null);
    }

    /**
     * 删除图片中相应的状态对象属性
     * @param imageView 图片视图
     * @param key 状态对象id
     */
    static void removeState(View imageView, int key) {
        if(null == imageView) {
            return;
        }
        // Afterwards getState returns null for this key.
        imageView.setTag(key,null);
    }

    /**
     * 拷贝一份新的保存状态属性的状态对象
     * @param source 源
     * @param key 新的键值
     * @return 新的状态属性对象
     */
    static ViewState copyState(ViewState source,int key) {
        // source must be non-null; the copy is attached to no view, so the caller must store it
        // with setTag.
        ViewState state = new ViewState(key);
        state.width = source.width;
        state.height = source.height;
        state.translationX = source.translationX;
        state.translationY = source.translationY;
        state.scaleX = source.scaleX;
        state.scaleY = source.scaleY;
        state.rotation = source.rotation;
        state.alpha = source.alpha;
        return state;
    }

    /**
     * 恢复相应的状态
     * @param imageView 图片视图
     * @param key id
     */
    static void restoreState(View imageView, int key) {
        // Does nothing when no state is stored under key.
        ViewState state = getState(imageView,key);
        if(null != state) {
            imageView.setTranslationX(state.translationX);
            imageView.setTranslationY(state.translationY);
            imageView.setScaleX(state.scaleX);
            imageView.setScaleY(state.scaleY);
            imageView.setRotation(state.rotation);
            imageView.setAlpha(state.alpha);
            // The size is compared with the layout params, and a layout is requested only when
            // they differ.
            boolean needSizeChanged = imageView.getLayoutParams().width != state.width || imageView.getLayoutParams().height != state.height;
            if(needSizeChanged) {
                imageView.getLayoutParams().width = state.width;
                imageView.getLayoutParams().height = state.height;
                imageView.requestLayout();// 请求重新布局以应用新的宽高
            }
        }
    }

    /**
     * 生成该图片视图对象需要变化到最新状态的属性变化动画集合
     * @param imageView 图片视图
     * @param key id
     * @return 动画协助者对象
     */
    static ValueAnimatorBuilder animateTo(View imageView, int key) {
        ValueAnimator animator = null;
        if(null != imageView) {
            // The start values are fixed now; the listener interpolates from this object for the
            // whole run.
            final ViewState current = captureState(imageView,ViewState.stateCurrentKey);
            // A view that is not laid out reports 0x0, so the origin size becomes the start and
            // the size does not grow from zero.
            if(current.width == 0 && current.height == 0) {
                ViewState origin = getState(imageView,ViewState.stateOriginKey);
                if(null != origin) {
                    current.setWidth(origin.width)
                            .setHeight(origin.height);
                }
            }
            // With no target the animator stays null, and the builder is still returned.
            final ViewState target = getState(imageView,key);
            if(null != target) {
                // 设置动画时长，和属性所对应的目标值
                animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
                // 更新属性的回调函数
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        // 更新view的值
                        imageView.setTranslationX(current.translationX + (target.translationX - current.translationX) * fraction);
                        imageView.setTranslationY(current.translationY + (target.translationY - current.translationY) * fraction);
                        imageView.setScaleX(current.scaleX + (target.scaleX - current.scaleX) * fraction);
                        imageView.setScaleY(current.scaleY + (target.scaleY - current.scaleY) * fraction);
                        // % 360 keeps rotation below one turn; going from 350 to 370 ends at 10.
                        imageView.setRotation((current.rotation + (target.rotation - current.rotation) * fraction) % 360);
                        imageView.setAlpha(current.alpha + (target.alpha - current.alpha) * fraction);
                        // Size animates only when width or height differs and the target size
                        // is non-zero.
                        boolean needSizeChanged = (current.width != target.width || current.height != target.height) && (target.width != 0&&target.height != 0);
                        if(needSizeChanged) {
                            // The int cast truncates; a width going from 100 to 200 at fraction
                            // 0.333 gives 133.
                            imageView.getLayoutParams().width = (int) (current.width + (target.width - current.width) * fraction);
                            imageView.getLayoutParams().height = (int) (current.height + (target.height - current.height) * fraction);
                            imageView.requestLayout();// 请求重新布局以应用新的宽高
                        }
                    }
                });
            }
        }

        return new ValueAnimatorBuilder(animator);
    }

    ViewState setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }
    /**
     * Scales relative to the stored value; 0.5 multiplied by 2 gives 1.0.
     */
    ViewState multiplyScaleX(float arg) {
        this.scaleX = this.scaleX*arg;
        return this;
    }

    ViewState setScaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }
    ViewState multiplyScaleY(float arg) {
        this.scaleY = this.scaleY*arg;
        return this;
    }

    ViewState setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    ViewState setWidth(int width) {
        this.width = width;
        return this;
    }

    ViewState setHeight(int height) {
        this.height = height;
        return this;
    }

    ViewState setTranslationX(float translationX) {
        this.translationX = translationX;
        return this;
    }

    ViewState setTranslationY(float translationY) {
        this.translationY = translationY;
        return this;
    }

    /** 属性变化动画协助者 */
    static class ValueAnimatorBuilder {
        ValueAnimator animator;

        ValueAnimatorBuilder(ValueAnimator animator) {
            this.animator = animator;
        }

        /**
         * Does nothing without an animator and returns this for chaining.
         */
        ValueAnimatorBuilder addListener(Animator.AnimatorListener listener) {
            if(null != animator) {
                animator.addListener(listener);
            }
            return this;
        }

        /**
         * Null when the view was null or the target state was missing.
         */
        ValueAnimator getAnimator() {
            return this.animator;
        }
    }

}
