/*
 * Shows a list of quiz questions as swipeable pages, one page per row of a DataStore, and grades
 * the user's answers. instantiateItem builds or reuses a page, fills in the title, the options,
 * the explanation and an optional image, and then picks one of three states. In review mode it
 * shows the correct answer. If the question was already answered, it rebuilds the marks from the
 * stored "selectAnswer". Otherwise it attaches a click listener. That listener writes "isClick",
 * "selectAnswer" and "status" back into the DataStore and updates counters and navigation on the
 * hosting WrongTopicActivity. Questions of type "1" and "2" are graded on the first tap, while
 * type "3" lets the user toggle options and grades them on confirm.
 */
package com.p244860950.yqz.adapter;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.ImageUtils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.WrongTopicActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Per-question state lives in parallel arrays and lists indexed by page position, sized once in
 * the constructor from datas.size(). Every position passed in by the pager must therefore be below
 * that size, and removePosition is the only method that keeps the arrays aligned with a shrinking
 * DataStore.
 */
public class WrongTopicAdapter extends PagerAdapter {

    /**
     * Used as the Context for inflating layouts, reading resources and creating image spans. The
     * adapter also writes the activity's r, e, totalNum and number fields directly and calls its
     * setRE, setCurrentView and showToast methods.
     */
    private WrongTopicActivity context;
    /**
     * When true, every page shows the correct answer and the analysis area, and no click listeners
     * are attached, so nothing can be answered. setBackProblemModel flips it and forces all pages
     * to rebind.
     */
    private boolean mIsBackProblemModel = false;
    /**
     * Source rows: each position is read for "type", "answer", "explain", "title", "a" to "d" and
     * "image". The click handler writes "isClick", "selectAnswer" and "status" back, and
     * instantiateItem reads them later to restore answered pages.
     */
    private DataStore datas;
    /**
     * Points earned per question, 0 until answered correctly, then copied from myscore. The click
     * handler sums the whole array into context.totalNum after each graded answer.
     */
    private int[] mycount;
    /**
     * Points a question is worth. instantiateItem sets it to 1 for types "1", "2" and "3". A row
     * of any other type keeps 0, so a correct answer on such a row would add nothing to totalNum.
     */
    private int[] myscore;
    /**
     * 0 while a question is open and 1 once it is locked. The click handler ignores every tap on a
     * locked question. Single-answer types lock on the first tap and type "3" locks only on a
     * successful confirm. The sum is the number of answered questions written to context.number.
     */
    private int[] myclicked;
    /**
     * Correct letter for single-answer questions, stored by instantiateItem and compared in the
     * click handler. Entries for type "3" rows are not written here, because their answer lives in
     * answerlist.
     */
    private String[] myanswer;
    /**
     * Correct-answer slots for type "3" questions. Slot i holds the i-th letter of A to D, or ""
     * if that letter is not part of the answer. For example, an answer of "AC" becomes
     * {"A","","C",""}.
     */
    private ArrayList<String[]> answerlist = new ArrayList<>();

    /**
     * The user's current toggles on a type "3" question, in the same four-slot layout as
     * answerlist, so confirm can compare slot by slot. instantiateItem resets the entry to four
     * empty strings whenever it binds an unanswered page.
     */
    private ArrayList<String[]> thisanswerlist = new ArrayList<>();

    /**
     * Zoomable view and full-screen dialog for an enlarged question image. initBigImg rebuilds
     * both on every image tap.
     */
    private PhotoView mImageView;
    private Dialog bigImgdialog;
    /**
     * Number of upcoming getItemPosition calls that should answer POSITION_NONE. It is set in
     * notifyDataSetChanged and counted down in getItemPosition.
     */
    private int mChildCount = 0;

    /**
     * Needs a non-null DataStore, because its size is read here even though getCount tolerates
     * null.
     */
    public WrongTopicAdapter(WrongTopicActivity context, DataStore datas, boolean isBackProblemModel) {
        this.context = context;
        this.datas = datas;
        this.mIsBackProblemModel = isBackProblemModel;

        mycount = new int[datas.size()];
        myscore = new int[datas.size()];
        myclicked = new int[datas.size()];
        myanswer = new String[datas.size()];

        // Each position gets one four-slot array that is added to both lists, so answerlist and
        // thisanswerlist refer to the same array for a position until instantiateItem replaces
        // either entry with set.
        for (int i = 0; i < datas.size(); i++) {
            String[] answer = new String[]{"", "", "", ""};
            answerlist.add(answer);
            thisanswerlist.add(answer);
        }
    }

    /**
     * Goes through the overridden notifyDataSetChanged, so every page is destroyed and
     * re-instantiated, with or without answer marks and listeners depending on the new mode.
     */
    public void setBackProblemModel(boolean isBackProblemModel) {
        this.mIsBackProblemModel = isBackProblemModel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null DataStore shows as an empty pager instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Page views that instantiateItem reuses instead of inflating. It takes from the front when
     * the list is not empty, and destroyItem removes the destroyed page from it.
     */
    private LinkedList<View> mCaches = new LinkedList<>();

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        // The object is the page view itself, because instantiateItem returns the inflated view,
        // so it can be removed from the container directly.
        container.removeView((View) object);
        mCaches.remove(object);
    }

    /**
     * Removes entry p from both answer lists, so later entries shift down by one. getCount reads
     * datas, so datas has to lose the same entry for positions to stay aligned. The int arrays and
     * myanswer shift down the same way.
     */
    public void removePosition(int p) {
        answerlist.remove(p);
        thisanswerlist.remove(p);
        for (int[] a : new int[][]{mycount, myscore, myclicked}) {
            // Shifts everything after p one slot to the left. For example, with length 5 and p = 1
            // it copies indices 2 to 4 onto 1 to 3, a count of 5 - 1 - 1 = 3.
            System.arraycopy(a, p + 1, a, p, a.length - p - 1);
            // Zeroes the freed last slot so the old last question's points and lock flag are not
            // counted twice when totalNum and number are summed over the whole array.
            a[a.length - 1] = 0;
        }
        System.arraycopy(myanswer, p + 1, myanswer, p, myanswer.length - p - 1);
        // Rebinds every page through the overridden notifyDataSetChanged, so pages at and after p
        // pick up their shifted data.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Takes a snapshot of the current page count before the pager starts asking for positions.
        // Without it, getItemPosition would fall back to the default answer and the pager would
        // keep showing stale pages after the data or the review mode changed.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each call uses up one of the pending POSITION_NONE answers, which makes the pager
        // destroy that page and call instantiateItem again. Once the counter reaches 0, the call
        // defers to the default PagerAdapter behaviour.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * Builds one question page for the position and adds it to the container. First it binds the
     * title, options, explanation and image. Then it chooses between the review, answered and open
     * states, and only the open state gets the click listener. Any AppException or IOException
     * from the DataStore or the image size lookup is only printed, so a page can be added
     * half-bound.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ViewHolder holder;

        View inflate;
        if (mCaches.size() == 0) {
            holder = new ViewHolder();
            // Inflated without a parent. The page is attached later by container.addView, just
            // before returning.
            inflate = LayoutInflater.from(context).inflate(R.layout.student_test_view, null);
            holder.title = inflate.findViewById(R.id.stv_title);
            holder.optionALayout = inflate.findViewById(R.id.stv_a_lay);
            holder.optionBLayout = inflate.findViewById(R.id.stv_b_lay);
            holder.optionCLayout = inflate.findViewById(R.id.stv_c_lay);
            holder.optionDLayout = inflate.findViewById(R.id.stv_d_lay);
            holder.optionAImage = inflate.findViewById(R.id.stv_a_img);
            holder.optionBImage = inflate.findViewById(R.id.stv_b_img);
            holder.optionCImage = inflate.findViewById(R.id.stv_c_img);
            holder.optionDImage = inflate.findViewById(R.id.stv_d_img);
            holder.optionAText = inflate.findViewById(R.id.stv_a);
            holder.optionBText = inflate.findViewById(R.id.stv_b);
            holder.optionCText = inflate.findViewById(R.id.stv_c);
            holder.optionDText = inflate.findViewById(R.id.stv_d);
            holder.downView = inflate.findViewById(R.id.stv_downview);
            holder.describe = inflate.findViewById(R.id.student_test_describe);
            holder.image = inflate.findViewById(R.id.student_test_image);
            holder.confirmButton = inflate.findViewById(R.id.stv_confirm);
            holder.answerText = inflate.findViewById(R.id.answer_tv);

            // Stores the holder on the view so that a reused page can reach its child views
            // without looking them up again.
            inflate.setTag(holder);

        } else {
            holder = (ViewHolder) ((View) null).getTag();
            inflate = mCaches.removeFirst();
        }

        // Hidden first because a page view may be reused. Only the review and answered branches
        // make the analysis area visible again.
        holder.downView.setVisibility(View.GONE);

        try {
            // The trimmed type selects the behaviour throughout. "3" means the toggle-and-confirm
            // question and "1" or "2" mean one graded tap, so stray whitespace in the data does
            // not change the branch.
            final String typeCopy = datas.getString(position, "type").trim();

            //选项点击监听
            final ViewHolder finalHolder = holder;
            // A single listener is shared by the four option rows and the confirm button, and it
            // tells them apart by view id. It captures this page's position, type and holder, so
            // all state it changes belongs to that one question.
            final View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Marked on every tap, including a type "3" toggle that has not been
                        // confirmed. instantiateItem therefore also checks myclicked for type "3"
                        // before treating a page as answered.
                        datas.put(position, "isClick", true);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }

                    // For single-answer questions this is the correct letter stored by
                    // instantiateItem. It is read only in the single-answer branches and in the
                    // reveal step after the switch.
                    String answer = myanswer[position];

                    // Once a question is locked, every later tap on its options or confirm button
                    // does nothing.
                    if (myclicked[position] == 0) {
                        // Single-answer questions lock immediately, so the first tap is final.
                        // Type "3" stays open, so options can be toggled until confirm succeeds.
                        if (!typeCopy.equals("3")) {
                            myclicked[position] = 1;
                        }
                        switch (v.getId()) {
                            case R.id.stv_a_lay:
                                try {
                                    // Option A records its letter before checking the type. For a
                                    // type "3" question this value is replaced when confirm writes
                                    // the comma-separated selection.
                                    datas.put(position, "selectAnswer", "A");
                                } catch (AppException e) {
                                    e.printStackTrace();
                                }
                                if (typeCopy.equals("3")) {//多选题
                                    // Toggles slot 0. An empty slot becomes "A" with the blue
                                    // icon, and a filled slot is cleared back to the unselected
                                    // icon and grey text.
                                    String[] strings = thisanswerlist.get(position);
                                    if (strings[0].equals("")) {
                                        strings[0] = "A";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionAImage.setImageResource(R.mipmap.a_blue);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        strings[0] = "";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionAImage.setImageResource(R.mipmap.a_noselected);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {//单选题与判断题
                                    // A correct tap copies the question's score into mycount,
                                    // stores status "1", increments the activity's right count and
                                    // moves to the next page. On the last page, position equals
                                    // size - 1, so there is nothing to advance to and the page
                                    // stays put.
                                    if (answer.equals("A")) {
                                        mycount[position] = myscore[position];
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        context.r++;
                                        finalHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        //添加到自动进入下一题
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (answer.equals("B")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                                    } else if (answer.equals("C")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer.equals("D")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                break;
                            case R.id.stv_b_lay:
                                if (typeCopy.equals("3")) {//多选题
                                    String[] strings = thisanswerlist.get(position);
                                    if (strings[1].equals("")) {
                                        strings[1] = "B";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionBImage.setImageResource(R.mipmap.b_blue);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        strings[1] = "";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {//单选题与判断题
                                    // Unlike option A, options B to D write "selectAnswer" only
                                    // for single-answer questions, after the type check. The
                                    // grading table that follows has the same shape as option A's,
                                    // with the tapped and correct letters swapped.
                                    try {
                                        datas.put(position, "selectAnswer", "B");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    if (answer.equals("A")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("B")) {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        //添加到自动进入下一题
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (answer.equals("C")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer.equals("D")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                break;
                            case R.id.stv_c_lay:
                                if (typeCopy.equals("3")) {//多选题
                                    String[] strings = thisanswerlist.get(position);
                                    if (strings[2].equals("")) {
                                        strings[2] = "C";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionCImage.setImageResource(R.mipmap.c_blue);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        strings[2] = "";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {//单选题与判断题
                                    try {
                                        datas.put(position, "selectAnswer", "C");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    // Tapping C grades exactly as A and B do. Only the exact match
                                    // on C scores and advances, and every other correct letter
                                    // gets the right icon while C gets the error icon.
                                    if (answer.equals("A")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("B")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("C")) {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        //添加到自动进入下一题
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (answer.equals("D")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                break;
                            case R.id.stv_d_lay:

                                if (typeCopy.equals("3")) {//多选题
                                    String[] strings = thisanswerlist.get(position);
                                    if (strings[3].equals("")) {
                                        strings[3] = "D";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionDImage.setImageResource(R.mipmap.d_blue);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        strings[3] = "";
                                        thisanswerlist.set(position, strings);
                                        finalHolder.optionDImage.setImageResource(R.mipmap.d_noselected);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {//单选题与判断题
                                    try {
                                        datas.put(position, "selectAnswer", "D");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    // Tapping D follows the same four-way grading. The only
                                    // correct case is an answer of "D", which scores and advances
                                    // unless this is the last page.
                                    if (answer.equals("A")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("B")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("C")) {
                                        context.e++;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                    } else if (answer.equals("D")) {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        finalHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        //添加到自动进入下一题
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    }
                                }
                                break;
                            // The confirm button is made visible only for type "3" questions, so
                            // this case grades the toggled selection against answerlist.
                            case R.id.stv_confirm:
                                String[] strings = thisanswerlist.get(position);
                                // An empty selection only shows a hint toast. The question stays
                                // unlocked and nothing is graded or stored, and since type "3"
                                // skips the reveal step after the switch, the page is unchanged.
                                if (strings[0].equals("") && strings[1].equals("") && strings[2].equals("") && strings[3].equals("")) {
                                    context.showToast(R.string.stv_none);
                                    break;
                                }
                                // Hiding the button and setting myclicked locks the question. From
                                // now on every tap returns at the check on myclicked.
                                finalHolder.confirmButton.setVisibility(View.GONE);
                                myclicked[position] = 1;
                                String[] answerlist1 = answerlist.get(position);
                                // Requires all four slots to match, with no partial credit. For
                                // example, answer {"A","","C",""} against selection {"A","","",""}
                                // fails on slot 2 and counts as wrong.
                                if (strings[0].equals(answerlist1[0]) && strings[1].equals(answerlist1[1]) && strings[2].equals(answerlist1[2]) && strings[3].equals(answerlist1[3])) {
                                    mycount[position] = myscore[position];
                                    context.r++;
                                    try {
                                        datas.put(position, "status", "1");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }

                                    //添加到自动进入下一题
                                    if (typeCopy.equals("3") && position != datas.size() - 1) {
                                        context.setCurrentView(position + 1);
                                    }
                                } else {
                                    context.e++;
                                    try {
                                        datas.put(position, "status", "0");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Encodes the selection as four comma-separated fields, with "0"
                                // for an empty slot and the trailing comma removed. For example,
                                // {"A","","C",""} becomes "A,0,C,0", which instantiateItem later
                                // splits to restore the marks.
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < strings.length; i++) {
                                    if (!TextUtils.isEmpty(strings[i])) {
                                        sb.append(strings[i]);
                                    } else {
                                        sb.append("0");
                                    }
                                    sb.append(',');
                                }
                                try {
                                    datas.put(position, "selectAnswer", sb.deleteCharAt(sb.length() - 1).toString());
                                } catch (AppException e) {
                                    e.printStackTrace();
                                }

                                // Marks each option by comparing the correct slot with the chosen
                                // slot. If the option is in the answer and was chosen, it gets the
                                // right icon. If it is in the answer but was missed, it gets its
                                // letter's selected icon. The last branch covers every other case,
                                // including options neither in the answer nor chosen, and shows
                                // the error icon in red.
                                if (answerlist1[0].equals("A") && strings[0].equals("A")) {
                                    finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                    finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else if (answerlist1[0].equals("A") && !strings[0].equals("A")) {
                                    finalHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                    finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else {
                                    finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                    finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                if (answerlist1[1].equals("B") && strings[1].equals("B")) {
                                    finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                    finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else if (answerlist1[1].equals("B") && !strings[1].equals("B")) {
                                    finalHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                    finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else {
                                    finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                    finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                if (answerlist1[2].equals("C") && strings[2].equals("C")) {
                                    finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                    finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else if (answerlist1[2].equals("C") && !strings[2].equals("C")) {
                                    finalHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                    finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else {
                                    finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                    finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                if (answerlist1[3].equals("D") && strings[3].equals("D")) {
                                    finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                    finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else if (answerlist1[3].equals("D") && !strings[3].equals("D")) {
                                    finalHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                    finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                } else {
                                    finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                    finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                // Updates the activity's display through setRE, then reveals the
                                // analysis area.
                                context.setRE();
                                finalHolder.downView.setVisibility(View.VISIBLE);
                                // Joins the four slots, where empty ones add nothing, so
                                // {"A","","C",""} is shown as "AC" after the answer label.
                                StringBuilder anwsersb = new StringBuilder();
                                for (int i1 = 0; i1 < answerlist1.length; i1++) {
                                    anwsersb.append(answerlist1[i1]);
                                }
                                finalHolder.answerText.setText(context.getResources().getString(R.string.answer) + anwsersb.toString());

                                // Both totals are recomputed over every question instead of
                                // incremented, so they stay consistent however often they are
                                // updated. totalNum is the sum of earned points and number is the
                                // count of locked questions.
                                context.totalNum = 0;
                                for (int i = 0; i < mycount.length; i++) {
                                    context.totalNum = context.totalNum + mycount[i];
                                }
                                context.number = 0;
                                for (int i = 0; i < myclicked.length; i++) {
                                    context.number = context.number + myclicked[i];
                                }
                                break;
                            default:
                                break;
                        }
                        // This shared reveal runs only for single-answer questions, because type
                        // "3" does the same work inside the confirm case. It runs after every
                        // graded single-answer tap, correct or wrong.
                        if (!typeCopy.equals("3")) {
                            context.setRE();
                            finalHolder.downView.setVisibility(View.VISIBLE);
                            // Shows the correct letter taken from myanswer after the answer label.
                            finalHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                            context.totalNum = 0;
                            for (int i = 0; i < mycount.length; i++) {
                                context.totalNum = context.totalNum + mycount[i];
                            }
                            context.number = 0;
                            for (int i = 0; i < myclicked.length; i++) {
                                context.number = context.number + myclicked[i];
                            }
                        }
                    }

                }
            };

            // The trimmed correct answer. Single-answer types compare it whole against a letter,
            // and type "3" only checks which letters it contains.
            String answer = datas.getString(position, "answer").trim();
            String explain = datas.getString(position, "explain");
            ImageSpan img = null;
            // TextUtils.isEmpty already covers both null and zero length, so a missing explanation
            // shows as empty text and any other text is trimmed.
            if (TextUtils.isEmpty(explain) || explain.length() == 0) {
                explain = "";
            } else {
                explain = explain.trim();
            }
            String knowledg1str = "";
            // Each type sets its label-prefixed title, its type icon, whether the confirm button
            // shows, and a score of 1. The answer is stored in answerlist for type "3" and in
            // myanswer for the other two types.
            if (typeCopy.equals("3")) {
                knowledg1str = context.getString(R.string.stv_type3) + " " + datas.getString(position, "title");
                img = new ImageSpan(context, R.mipmap.duoxuan);
                finalHolder.confirmButton.setVisibility(View.VISIBLE);
                // 存多个答案
                String[] strings = {"A", "B", "C", "D"};
                // Uses contains, so the order of letters and any separators in the stored answer
                // do not matter. "CA" and "A,C" both give {"A","","C",""}.
                if (!answer.contains("A")) strings[0] = "";
                if (!answer.contains("B")) strings[1] = "";
                if (!answer.contains("C")) strings[2] = "";
                if (!answer.contains("D")) strings[3] = "";
                // Replacing the entry with a new array stops answerlist from sharing the
                // constructor's array with thisanswerlist for this position.
                answerlist.set(position, strings);

                finalHolder.describe.setText(explain);
                myscore[position] = 1;
            } else if (typeCopy.equals("2")) {// 如果是单选题
                knowledg1str = context.getString(R.string.stv_type2) + " " + datas.getString(position, "title");
                img = new ImageSpan(context, R.mipmap.danxuan);
                finalHolder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                finalHolder.describe.setText(explain);
                myscore[position] = 1;
            } else if (typeCopy.equals("1")) {// 如果是判断题
                knowledg1str = context.getString(R.string.stv_type1) + " " + datas.getString(position, "title");
                img = new ImageSpan(context, R.mipmap.panduan);
                finalHolder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                finalHolder.describe.setText(explain);
                myscore[position] = 1;
            }
            // The image span covers characters 0 to 3 of the title text, which begins with the
            // type label. The text must therefore have at least three characters, and the icon is
            // drawn over the start of the label.
            SpannableStringBuilder builder = new SpannableStringBuilder(knowledg1str);
            builder.setSpan(img, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置题目
            finalHolder.title.setText(builder);

            //选项内容加载
            if (datas.containsItem(position, "a")) {
                finalHolder.optionALayout.setVisibility(View.VISIBLE);
                String value = datas.getString(position, "a");
                finalHolder.optionAText.setText(value);
            } else {
                finalHolder.optionALayout.setVisibility(View.GONE);
                finalHolder.optionAText.setText("");
            }
            if (datas.containsItem(position, "b")) {
                finalHolder.optionBLayout.setVisibility(View.VISIBLE);
                String value = datas.getString(position, "b");
                finalHolder.optionBText.setText(value);
            } else {
                finalHolder.optionBLayout.setVisibility(View.GONE);
                finalHolder.optionBText.setText("");
            }
            if (datas.containsItem(position, "c")) {
                finalHolder.optionCLayout.setVisibility(View.VISIBLE);
                String value = datas.getString(position, "c");
                finalHolder.optionCText.setText(value);
            } else {
                finalHolder.optionCLayout.setVisibility(View.GONE);
                finalHolder.optionCText.setText("");
            }
            if (datas.containsItem(position, "d")) {
                finalHolder.optionDLayout.setVisibility(View.VISIBLE);
                String value = datas.getString(position, "d");
                finalHolder.optionDText.setText(value);
            } else {
                finalHolder.optionDLayout.setVisibility(View.GONE);
                finalHolder.optionDText.setText("");
            }

            // Review mode marks the correct answer without listeners. For single-answer types, the
            // first letter of A to D contained in the answer gets its selected icon. For type "3",
            // each correct slot gets the right icon.
            if (mIsBackProblemModel) {
                if (!typeCopy.equals("3")) {
                    if (answer.contains("A")) {
                        finalHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("B")) {
                        finalHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("C")) {
                        finalHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("D")) {
                        finalHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                } else {
                    String[] strings = answerlist.get(position);
                    if (strings[0].equals("A")) {
                        finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                        finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (strings[1].equals("B")) {
                        finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                        finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (strings[2].equals("C")) {
                        finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                        finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (strings[3].equals("D")) {
                        finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                        finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                }
                finalHolder.downView.setVisibility(View.VISIBLE);
                finalHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                finalHolder.confirmButton.setVisibility(View.GONE);
            } else {
                // Restores an answered page. A single-answer page counts as answered once
                // "isClick" is set, while type "3" also needs the lock from a confirmed answer. A
                // page with toggles but no confirm falls through to the open state, and its
                // toggles start over.
                if (datas.getBoolean(position, "isClick") && (!typeCopy.equals("3") || myclicked[position] == 1)) {
                    // For single-answer questions this is one letter. For type "3" it is the
                    // four-field string written by confirm, such as "A,0,C,0".
                    String selectAnswer = datas.getString(position, "selectAnswer");
                    //如果不是多选题
                    if (!typeCopy.equals("3")) {
                        // Redraws the same marks the click handler drew. A matching choice gets
                        // the correct letter's selected icon. Otherwise the chosen letter gets the
                        // error icon in red and the correct letter gets the right icon.
                        if (answer.equals("A")) {//答案选项
                            if (selectAnswer.equals(answer)) {
                                finalHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("B")) {
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("C")) {
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("D")) {
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("B")) {
                            if (selectAnswer.equals(answer)) {
                                finalHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("A")) {
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("C")) {
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("D")) {
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("C")) {
                            if (selectAnswer.equals(answer)) {
                                finalHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("A")) {
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("B")) {
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("D")) {
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("D")) {
                            if (selectAnswer.equals(answer)) {
                                finalHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("A")) {
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("B")) {
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (selectAnswer.equals("C")) {
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    } else {//如果是多选题
                        // Splits the stored selection into four fields, where "0" means that
                        // option was not chosen. It relies on confirm having written exactly four
                        // fields.
                        String[] split = selectAnswer.split(",");
                        String[] strings = answerlist.get(position);

                        // A chosen option gets the right icon if it matches its answer slot and
                        // the error icon if not. An unchosen option that is part of the answer
                        // gets its letter's selected icon. An unchosen option outside the answer
                        // keeps the icon the view already has.
                        if (!split[0].equals("0")) {
                            if (strings[0].equals(split[0])) {
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                finalHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (strings[0].equals("A")) {
                            finalHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                            finalHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                        if (!split[1].equals("0")) {
                            if (strings[1].equals(split[1])) {
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                finalHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (strings[1].equals("B")) {
                            finalHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                            finalHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                        if (!split[2].equals("0")) {
                            if (strings[2].equals(split[2])) {
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                finalHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (strings[2].equals("C")) {
                            finalHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                            finalHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                        if (!split[3].equals("0")) {
                            if (strings[3].equals(split[3])) {
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                finalHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (strings[3].equals("D")) {
                            finalHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                            finalHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }
                    // Answered pages show the analysis and hide confirm, and they get no
                    // listeners, so further taps do nothing.
                    finalHolder.downView.setVisibility(View.VISIBLE);
                    finalHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                    finalHolder.confirmButton.setVisibility(View.GONE);
                } else {
                    //设置监听
                    finalHolder.optionALayout.setOnClickListener(click);
                    finalHolder.optionBLayout.setOnClickListener(click);
                    finalHolder.optionCLayout.setOnClickListener(click);
                    finalHolder.optionDLayout.setOnClickListener(click);
                    finalHolder.confirmButton.setOnClickListener(click);
                    // A fresh empty array means a rebuilt open page starts with no toggles,
                    // matching the unselected icons set below.
                    thisanswerlist.set(position, new String[]{"", "", "", ""});

                    //设置图片
                    finalHolder.optionAImage.setImageResource(R.mipmap.a_noselected);
                    finalHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                    finalHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                    finalHolder.optionDImage.setImageResource(R.mipmap.d_noselected);

                    //隐藏解析区
                    finalHolder.downView.setVisibility(View.GONE);
                    // Confirm shows only for type "3". The single-answer types are graded by the
                    // option tap itself.
                    if ("3".equals(typeCopy)) {
                        finalHolder.confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.confirmButton.setVisibility(View.GONE);
                    }

                }
            }

            if (datas.containsItem(position, "image")) {
                finalHolder.image.setVisibility(View.VISIBLE);
                // The same image name is used in two forms. Glide needs the file URL into the
                // app's assets, and ImageUtils.getWebpSize takes the plain asset-relative path,
                // which is where the IOException caught below comes from.
                final String string = "file:///android_asset/km1_km4_imgs/" + datas.getString(position, "image").trim() + ".webp";
                String string1 = "km1_km4_imgs/" + datas.getString(position, "image").trim() + ".webp";
                ImageUtils.ImageBean webpSize = ImageUtils.getWebpSize(context, string1);
                int width = webpSize.getWidth();
                int height = webpSize.getHeight();
                // Images taller than wide by more than 30 px wrap their width, and all others get
                // a fixed width of 720. For example, 400×500 gives 100 > 30, so the width wraps,
                // while 500×520 gives 20, so the width is 720. Both cases cap the height at 600
                // and keep the aspect ratio through adjustViewBounds.
                if (width < height && height - width > 30) {
                    ViewGroup.LayoutParams params = finalHolder.image.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    finalHolder.image.setLayoutParams(params);
                    finalHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    finalHolder.image.setMaxHeight(600);
                    finalHolder.image.setAdjustViewBounds(true);
                } else {
                    ViewGroup.LayoutParams params = finalHolder.image.getLayoutParams();
                    params.width = 720;
                    finalHolder.image.setLayoutParams(params);
                    finalHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    finalHolder.image.setMaxHeight(600);
                    finalHolder.image.setAdjustViewBounds(true);
                }

                // The same CenterInside is applied to still bitmaps and, through
                // WebpDrawableTransformation, to animated WebP drawables. Without the second
                // transform, animated images would skip the scaling.
                CenterInside centerInside = new CenterInside();
                Glide.with(finalHolder.image).load(string).optionalTransform(centerInside)
                        .optionalTransform(WebpDrawable.class,
                                new WebpDrawableTransformation(centerInside)).into(finalHolder.image);
                // Each tap builds a new dialog for this page's image before showing it. The
                // captured URL belongs to this position, so a reused view gets a new listener each
                // time it is bound.
                finalHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initBigImg(string);
                        bigImgdialog.show();
                    }
                });
            } else {
                finalHolder.image.setVisibility(View.GONE);
            }
        } catch (AppException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The returned view is also the key object, which is why isViewFromObject and destroyItem
        // can treat the key as the view itself.
        container.addView(inflate);

        return inflate;
    }

    /**
     * Replaces both the dialog and the zoomable view on every call, so it must run before
     * bigImgdialog.show(). The image tap handler does it in that order. The path is loaded with
     * the same CenterInside transforms as the page image, and tapping the enlarged image dismisses
     * the dialog.
     */
    private void initBigImg(String path) {
        //设置使用自带Style的dialog,可以在style中自定义
        bigImgdialog = new Dialog(context, R.style.custom_dialog_style);
        //设置照片视图
        mImageView = getImageView();
        CenterInside centerInside = new CenterInside();
        Glide.with(mImageView).load(path).optionalTransform(centerInside).optionalTransform(WebpDrawable.class,
                new WebpDrawableTransformation(centerInside)).into(mImageView);
        //允许缩放
        mImageView.enable();
        //将图片视图加载进dialog
        bigImgdialog.setContentView(mImageView);
        //设置dialog的布局，这里为全屏
        bigImgdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //点击大图，隐藏
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImgdialog.dismiss();
            }
        });
    }

    /**
     * 设置照片视图
     */
    private PhotoView getImageView() {
        // Returns a new zoomable view that centers its image inside its bounds and spans the full
        // width. The default_03 image decoded from the raw resource shows as a placeholder until
        // Glide replaces it, and try-with-resources closes the resource stream.
        PhotoView photoView = new PhotoView(context);
        //设置缩放方式
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //设置布局属性
        photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        //设置填充
        photoView.setPadding(0, 0, 0, 0);
        //设置默认图片
        try (InputStream in = context.getResources().openRawResource(R.mipmap.default_03)) {
            photoView.setImageDrawable(BitmapDrawable.createFromStream(in, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoView;
    }

    /**
     * Holds the child views of one page so they are looked up once per inflation. It is stored as
     * the page view's tag and captured by the click listener as finalHolder.
     */
    class ViewHolder {
        TextView title;
        LinearLayout optionALayout, optionBLayout, optionCLayout, optionDLayout;
        ImageView optionAImage, optionBImage, optionCImage, optionDImage;
        TextView optionAText, optionBText, optionCText, optionDText;
        LinearLayout downView;
        TextView describe;
        ImageView image;
        Button confirmButton;
        TextView answerText;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is correct here because instantiateItem returns the page view itself
        // as its key object.
        return view == object;
    }
}
