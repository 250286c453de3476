/*
 * Binds practice questions, read by row index and field name from a DataStore, to ViewPager pages
 * and grades the user's taps on them. Each page is built in instantiateItem, which picks one of
 * three displays: the correct answers when the back-problem mode is on, a replay of a stored
 * earlier answer when a record exists, or live listeners on the options and confirm button
 * otherwise. Types "1" and "2" are graded on the first option tap, while type "3" collects toggled
 * options until confirm. Each graded answer is written to SQLite helpers, and the activity's
 * counters and totals are updated from per-position arrays kept here. notifyDataSetChanged and
 * getItemPosition together force the pager to rebuild its pages after a mode change or reset.
 */
package com.p244860950.yqz.adapter;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.ImageUtils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bean.Records;
import com.p244860950.yqz.subjectlogic.RandomPracticeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class RandomPracticeAdapter extends PagerAdapter {
    /**
     * Full-screen dialog for the enlarged question image. initBigImg replaces it with a new Dialog
     * on every image tap and must run before show() is called on it.
     */
    private Dialog bigImgdialog;
    /**
     * Zoomable view placed inside bigImgdialog; it is recreated together with the dialog each
     * time.
     */
    private PhotoView mImageView;
    /**
     * Per position, the correct options of a multi-select question as four slots for A, B, C and
     * D, each holding its letter or an empty string. instantiateItem fills it from the answer
     * text, e.g. answer "BD" gives {"", "B", "", "D"}.
     */
    private ArrayList<String[]> answerlist = new ArrayList<>();
    /**
     * Per position, the options the user has toggled so far on a multi-select question, in the
     * same four-slot layout as answerlist; confirm compares the two slot by slot.
     */
    private ArrayList<String[]> thisanswerlist = new ArrayList<>();
    /**
     * When true, pages show the correct answers and get no click listeners.
     */
    private boolean mIsBackProblemModel = false;
    /**
     * How many upcoming getItemPosition calls should still report POSITION_NONE;
     * notifyDataSetChanged loads it with the page count.
     */
    private int mChildCount = 0;
    /**
     * Hosting activity. The click listener reads and writes its fields r, e, totalNum, number and
     * questionType directly and calls its setRE, setCurrentView and showToast.
     */
    private RandomPracticeActivity context;
    /**
     * Question rows; its size fixes the length of every per-position array in this adapter.
     */
    private DataStore datas;
    /**
     * Views that instantiateItem takes before inflating a new one; destroyItem removes destroyed
     * pages from it.
     */
    private LinkedList<View> mCaches = new LinkedList<>();
    /**
     * mSqLiteUtils and mSqLiteUtilsRecord get the same row for every graded answer,
     * mSqLiteUtilsRecord is also queried to replay earlier answers, and mSqLiteUtilsError gets
     * wrong answers only.
     */
    private SQLiteUtils mSqLiteUtils;
    private SQLiteUtilsError mSqLiteUtilsError;
    private SQLiteUtilsRecord mSqLiteUtilsRecord;
    /**
     * Per position, the points earned: set to myscore[position] on a correct answer and left at 0
     * otherwise. Its sum over all positions becomes context.totalNum.
     */
    private int[] mycount;
    /**
     * Per position, what a correct answer is worth. instantiateItem sets 1 for types 1, 2 and 3,
     * and any other type keeps 0, so it adds nothing to the total.
     */
    private int[] myscore;
    /**
     * Per position, 1 once the question is answered (the first tap for types 1 and 2, confirm for
     * type 3), else 0. It stops a question being graded twice, and its sum becomes context.number.
     */
    private int[] myclicked;
    /**
     * Per position, the trimmed answer text for types 1 and 2, compared with the letter of the
     * tapped option. It stays null for a position until instantiateItem binds that page.
     */
    private String[] myanswer;
    /**
     * Student id from app preferences, 0 when unset; every database call gets it as a string.
     */
    private int userId = 0;

    /**
     * Sizes the per-position arrays from datas.size(), so datas must not be null here. Both answer
     * lists get one four-empty-string array per position, so get(position) is valid before any
     * page is built. The same array object goes into both lists at each index until
     * instantiateItem replaces an entry.
     */
    public RandomPracticeAdapter(RandomPracticeActivity context, DataStore datas, boolean IsBackproblemModel) {
        this.context = context;
        this.datas = datas;
        mIsBackProblemModel = IsBackproblemModel;
        mycount = new int[datas.size()];
        myscore = new int[datas.size()];
        myclicked = new int[datas.size()];
        myanswer = new String[datas.size()];
        mSqLiteUtils = new SQLiteUtils(context);
        mSqLiteUtilsError = new SQLiteUtilsError(context);
        mSqLiteUtilsRecord = new SQLiteUtilsRecord(context);
        userId = IApp.getIntValue("yunautoUSP", "stuid", 0);
        for (int i = 0; i < datas.size(); i++) {
            String[] str = {"", "", "", ""};
            answerlist.add(str);
            thisanswerlist.add(str);
        }
    }

    /**
     * Switches between showing the correct answers and normal answering. The notifyDataSetChanged
     * call makes the pager rebuild its pages, so the new mode shows on the visible page at once.
     */
    public void setBackProblemModel(boolean isBackProblemModel) {
        mIsBackProblemModel = isBackProblemModel;
        this.notifyDataSetChanged();
    }

    /**
     * Starts the adapter's state over: new zeroed score, click and answer arrays, fresh empty
     * answer slots for every position, then a rebuild of all pages. Sizes come from the current
     * datas.size(), so a DataStore that changed length is handled. The activity's own counters r
     * and e are not touched here.
     */
    public void changeIsRecordShowStatus() {
        mycount = null;
        myscore = null;
        myclicked = null;
        myanswer = null;

        mycount = new int[datas.size()];
        myscore = new int[datas.size()];
        myclicked = new int[datas.size()];
        myanswer = new String[datas.size()];

        // Both lists are emptied and refilled rather than edited in place, so their length again
        // equals datas.size() and every slot starts empty.
        answerlist.clear();
        thisanswerlist.clear();

        for (int i = 0; i < datas.size(); i++) {
            String[] str = {"", "", "", ""};
            answerlist.add(str);
            thisanswerlist.add(str);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null DataStore counts as zero pages.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its root view, which is the object instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page view and drops it from mCaches if it is there; remove does nothing
        // when it is not.
        container.removeView((View) object);
        mCaches.remove(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is stored before calling super, because super makes the pager call
        // getItemPosition for each live page, and those calls use up mChildCount.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for the first mChildCount calls after notifyDataSetChanged, which
        // makes ViewPager destroy and re-create those pages instead of keeping stale ones. E.g.
        // with 50 questions, the next 50 calls return POSITION_NONE, and any later call falls back
        // to the default POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position2) {
        ViewHolder viewHolder;
        View view;
        // With an empty cache a new page is inflated and its children are looked up once. The
        // holder is stored as the view's tag, so a view taken from the cache gets its children
        // back without new lookups.
        if (mCaches.size() == 0) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.student_test_view, null);

            viewHolder.titleView = (TextView) view.findViewById(R.id.stv_title);
            viewHolder.optionALayout = (LinearLayout) view.findViewById(R.id.stv_a_lay);
            viewHolder.optionBLayout = (LinearLayout) view.findViewById(R.id.stv_b_lay);
            viewHolder.optionCLayout = (LinearLayout) view.findViewById(R.id.stv_c_lay);
            viewHolder.optionDLayout = (LinearLayout) view.findViewById(R.id.stv_d_lay);
            viewHolder.optionAImage = (ImageView) view.findViewById(R.id.stv_a_img);
            viewHolder.optionBImage = (ImageView) view.findViewById(R.id.stv_b_img);
            viewHolder.optionCImage = (ImageView) view.findViewById(R.id.stv_c_img);
            viewHolder.optionDImage = (ImageView) view.findViewById(R.id.stv_d_img);
            viewHolder.optionAText = (TextView) view.findViewById(R.id.stv_a);
            viewHolder.optionBText = (TextView) view.findViewById(R.id.stv_b);
            viewHolder.optionCText = (TextView) view.findViewById(R.id.stv_c);
            viewHolder.optionDText = (TextView) view.findViewById(R.id.stv_d);
            viewHolder.downLayout = (LinearLayout) view.findViewById(R.id.stv_downview);
            viewHolder.describeView = (TextView) view.findViewById(R.id.student_test_describe);
            viewHolder.questionImage = (ImageView) view.findViewById(R.id.student_test_image);
            viewHolder.confirmButton = (Button) view.findViewById(R.id.stv_confirm);
            viewHolder.answerView = (TextView) view.findViewById(R.id.answer_tv);
            view.setTag(viewHolder);
        } else {
            view = mCaches.removeFirst();// 从缓存中获取，并将该缓存移除
            viewHolder = (ViewHolder) view.getTag();
        }
        // Reset before binding because a view taken from the cache may still show the previous
        // question's explanation or image.
        viewHolder.downLayout.setVisibility(View.GONE);
        viewHolder.questionImage.setVisibility(View.GONE);

        try {
            final int position = position2;
            // type picks the behaviour below: "3" is multi-select, while "2" and "1" are graded on
            // one tap. tid, chapter and sub are passed to the database helpers. Each value is
            // trimmed before use.
            final String type = (datas.getString(position, "type")).trim();
            final String tid = (datas.getString(position, "tid")).trim();
            final String chapter = (datas.getString(position, "chapter")).trim();
            final String sub = (datas.getString(position, "sub")).trim();
            // One listener instance serves all five clickable views of this page and tells them
            // apart by view id. It captures position, type, tid, chapter, sub and viewHolder, so
            // it always acts on the page and question it was created for.
            final View.OnClickListener listener = new View.OnClickListener() {
                // 当点击某个选项时的处理
                public void onClick(View v) {
                    try {
                        // Marks the row as clicked on every tap, including taps that arrive after
                        // the question is already graded.
                        datas.put(position, "isClick", true);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // The correct letter for types 1 and 2. The comparisons below match it against
                    // exactly "A" to "D"; any other text grades nothing in the switch, and only
                    // the answer area after the switch is updated.
                    String anstr = myanswer[position];
                    // Only an unanswered question reacts. Types 1 and 2 lock on the first tap, so
                    // later taps are ignored. Type 3 stays open so options can be toggled until
                    // confirm sets the flag.
                    if (myclicked[position] == 0) {
                        if (!type.equals("3")) {
                            myclicked[position] = 1;
                        }
                        int idandvalue = v.getId();
                        switch (idandvalue) {
                            case R.id.stv_a_lay:
                                // Multi-select: the tap toggles slot 0 between "A" and "", turning
                                // the option blue when it is chosen and grey when it is not.
                                // Nothing is graded until confirm.
                                if (type.equals("3")) {
                                    String[] answer = thisanswerlist.get(position);
                                    if (answer[0].equals("")) {
                                        answer[0] = "A";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_blue);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        answer[0] = "";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_noselected);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {
                                    // Single choice with A tapped. On a match the score is earned,
                                    // the record helpers get a row with status "0", the right
                                    // counter grows, A takes its selected look, and the pager
                                    // moves on. On a mismatch the status is "1", the error helper
                                    // also gets the question, and the wrong counter grows; A shows
                                    // the error mark, the correct option shows the right mark, and
                                    // the page stays.
                                    if (anstr.equals("A")) {// 确保第一个选择题的答对后可以正常选择下一题目
                                        mycount[position] = myscore[position];
                                        // Arguments in every insert here: question id, the
                                        // activity's question type, "0" for correct or "1" for
                                        // wrong, chapter, user id, the user's answer text, and a
                                        // constant "1". The same row goes to both helpers.
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "A", "1");
                                        context.r++;
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        // On the last question there is no next page, so the pager
                                        // stays on it.
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (anstr.equals("B")) {
                                        // A tapped while B is correct: the wrong counter grows, A
                                        // is shown in red with the error mark, and B is shown with
                                        // the right mark so the user sees the solution.
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (anstr.equals("C")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (anstr.equals("D")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                break;
                            // Option B follows the same pattern as A: for type 3 it toggles slot
                            // 1, otherwise the letter B is graded against anstr.
                            case R.id.stv_b_lay:
                                if (type.equals("3")) {
                                    String[] answer = thisanswerlist.get(position);
                                    if (answer[1].equals("")) {
                                        answer[1] = "B";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_blue);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        answer[1] = "";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {
                                    // B tapped while A is correct: it is recorded as wrong with
                                    // answer text "B", and A gets the right mark while B gets the
                                    // error mark.
                                    if (anstr.equals("A")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (anstr.equals("B")) {
                                        // A correct B earns the score, is recorded with status "0"
                                        // and moves the pager forward unless this is the last
                                        // question.
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "B", "1");
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (anstr.equals("C")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (anstr.equals("D")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                break;
                            // Option C uses slot 2 for multi-select toggling and grades the letter
                            // C for single choice, in the same way as A and B.
                            case R.id.stv_c_lay:
                                if (type.equals("3")) {
                                    String[] answer = thisanswerlist.get(position);
                                    if (answer[2].equals("")) {
                                        answer[2] = "C";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_blue);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        answer[2] = "";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {
                                    if (anstr.equals("A")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (anstr.equals("B")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (anstr.equals("C")) {
                                        // A correct C earns the point, stores status "0" with
                                        // answer text "C", and advances unless this is the last
                                        // page.
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "C", "1");
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (anstr.equals("D")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                break;
                            // Option D uses slot 3 for multi-select toggling and grades the letter
                            // D for single choice, in the same way as the other options.
                            case R.id.stv_d_lay:
                                if (type.equals("3")) {
                                    String[] answer = thisanswerlist.get(position);
                                    if (answer[3].equals("")) {
                                        answer[3] = "D";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_blue);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        answer[3] = "";
                                        thisanswerlist.set(position, answer);
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_noselected);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                } else {
                                    if (anstr.equals("A")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (anstr.equals("B")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (anstr.equals("C")) {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (anstr.equals("D")) {
                                        // A correct D earns the point, stores status "0" with
                                        // answer text "D", and advances unless this is the last
                                        // page.
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "D", "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "D", "1");
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position != datas.size() - 1) {
                                            context.setCurrentView(position + 1);
                                        }
                                    }
                                }
                                break;
                            // Confirm for multi-select. With no option toggled it only shows a
                            // toast, and the question stays open for more taps.
                            case R.id.stv_confirm:
                                String[] thisanswer = thisanswerlist.get(position);
                                if (thisanswer[0].equals("") && thisanswer[1].equals("") && thisanswer[2].equals("") && thisanswer[3].equals("")) {
                                    context.showToast(R.string.stv_none);
                                } else {
                                    // Hiding the button and setting myclicked before grading means
                                    // a second confirm cannot happen: the button is gone, and the
                                    // listener's guard rejects the question.
                                    viewHolder.confirmButton.setVisibility(View.GONE);
                                    myclicked[position] = 1;
                                    // 显示选择的选项
                                    String[] answer = answerlist.get(position);
                                    // The user's answer text is the four slots joined in A-to-D
                                    // order, with empty slots adding nothing, e.g. {"A", "", "C",
                                    // ""} gives "AC". This string is what gets stored in both
                                    // record helpers.
                                    String thisStr = null;
                                    StringBuilder thisStrBuilder = new StringBuilder();
                                    for (String aThisanswer : thisanswer) {
                                        thisStrBuilder.append(aThisanswer);
                                    }
                                    thisStr = thisStrBuilder.toString();
                                    // The answer counts only if all four slots match, so a subset
                                    // or an extra option is wrong. E.g. correct {"A", "", "C", ""}
                                    // against picked {"A", "", "", ""} fails on slot 2 and is
                                    // recorded with status "1" and answer text "A".
                                    if (thisanswer[0].equals(answer[0]) && thisanswer[1].equals(answer[1]) && thisanswer[2].equals(answer[2]) && thisanswer[3].equals(answer[3])) {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), thisStr, "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), thisStr, "1");

                                        // A right answer moves to the next page unless this is the
                                        // last one. A wrong one keeps the page, so the per-option
                                        // marks set below can be read.
                                        if (type.equals("3")) {
                                            if (position != datas.size() - 1) {
                                                context.setCurrentView(position + 1);
                                            }
                                        }
                                    } else {
                                        context.e++;
                                        mSqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), thisStr, "1");
                                        mSqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), thisStr, "1");
                                        mSqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                    }
                                    // Each option gets one of four looks: picked and correct shows
                                    // the right mark; correct but not picked shows its letter in
                                    // the selected style; picked but not correct shows the error
                                    // mark in red; neither goes back to unselected grey.
                                    if (answer[0].equals("A") && thisanswer[0].equals("A")) {
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer[0].equals("A") && !thisanswer[0].equals("A")) {
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!answer[0].equals("A") && thisanswer[0].equals("A")) {
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_noselected);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    if (answer[1].equals("B") && thisanswer[1].equals("B")) {
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer[1].equals("B") && !thisanswer[1].equals("B")) {
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!answer[1].equals("B") && thisanswer[1].equals("B")) {
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    if (answer[2].equals("C") && thisanswer[2].equals("C")) {
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer[2].equals("C") && !thisanswer[2].equals("C")) {
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!answer[2].equals("C") && thisanswer[2].equals("C")) {
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    if (answer[3].equals("D") && thisanswer[3].equals("D")) {
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer[3].equals("D") && !thisanswer[3].equals("D")) {
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!answer[3].equals("D") && thisanswer[3].equals("D")) {
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_noselected);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    // After grading, the activity refreshes its right and wrong
                                    // display, and the explanation area is made visible.
                                    context.setRE();
                                    viewHolder.downLayout.setVisibility(View.VISIBLE);
                                    StringBuilder answerStr = new StringBuilder();
                                    for (String anAnswer : answer) {
                                        answerStr.append(anAnswer);
                                    }
                                    // The answer line shows the correct slots joined in A-to-D
                                    // order after the answer label, e.g. "AC".
                                    viewHolder.answerView.setText(context.getResources().getString(R.string.answer) + answerStr.toString());

                                    // Totals are summed again over every position instead of being
                                    // incremented, so they always match the arrays. E.g. 3 graded
                                    // questions with 2 right give totalNum 2 and number 3.
                                    context.totalNum = 0;
                                    for (int i = 0; i < mycount.length; i++) {
                                        context.totalNum += mycount[i];
                                    }
                                    context.number = 0;
                                    for (int i = 0; i < myclicked.length; i++) {
                                        context.number += myclicked[i];
                                    }
                                    break;
                                }
                        }
                        //表示选择题
                        if (!type.equals("3")) {
                            // Types 1 and 2 are graded by the tap itself, so the explanation, the
                            // raw answer text and the summed totals are shown right after any
                            // handled tap.
                            context.setRE();
                            viewHolder.downLayout.setVisibility(View.VISIBLE);
                            viewHolder.answerView.setText(context.getResources().getString(R.string.answer) + anstr);

                            context.totalNum = 0;
                            for (int i = 0; i < mycount.length; i++) {
                                context.totalNum += mycount[i];
                            }
                            context.number = 0;
                            for (int i = 0; i < myclicked.length; i++) {
                                context.number += myclicked[i];
                            }
                        }
                    }
                }
            };
            // title stays empty and no icon is used when the type is not 1, 2 or 3.
            String title = "";
            String choicea = "";
            String answer = (datas.getString(position, "answer")).trim();
            String descs = datas.getString(position, "explain");
            // isEmpty already covers both null and empty text. A missing explanation becomes an
            // empty string, so setText below never receives null.
            if (TextUtils.isEmpty(descs) || descs.length() == 0) {
                descs = "";
            } else {
                descs = descs.trim();
            }
            ImageSpan im;
            // Multi-select: the correct slots come from which letters the answer text contains, so
            // order and separators do not matter. E.g. "CA" and "A,C" both give {"A", "", "C",
            // ""}. The confirm button is shown, and the question is worth 1.
            if (type.equals("3")) {
                title = context.getString(R.string.stv_type3) + " " + datas.getString(position, "title");
                im = new ImageSpan(context, R.mipmap.duoxuan);
                viewHolder.confirmButton.setVisibility(View.VISIBLE);
                String[] option = {"A", "B", "C", "D"};
                if (!answer.contains("A")) {
                    option[0] = "";
                }
                if (!answer.contains("B")) {
                    option[1] = "";
                }
                if (!answer.contains("C")) {
                    option[2] = "";
                }
                if (!answer.contains("D")) {
                    option[3] = "";
                }
                answerlist.set(position, option);
                viewHolder.describeView.setText(descs);
                myscore[position] = 1;
            } else if (type.equals("2")) {
                // Types 2 and 1 keep the trimmed answer in myanswer for letter comparison, hide
                // the confirm button and are worth 1 point each.
                title = context.getString(R.string.stv_type2) + " " + datas.getString(position, "title");
                im = new ImageSpan(context, R.mipmap.danxuan);
                viewHolder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                viewHolder.describeView.setText(descs);
                myscore[position] = 1;
            } else if (type.equals("1")) {
                title = context.getString(R.string.stv_type1) + " " + datas.getString(position, "title");
                im = new ImageSpan(context, R.mipmap.panduan);
                viewHolder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                viewHolder.describeView.setText(descs);
                myscore[position] = 1;
            } else {
                im = null;
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(title); // 把图片伪装成字符串
            if (im != null) {
                // The icon replaces the first three characters of the title, which start with the
                // type label. setSpan throws if the title is shorter than three characters.
                ssb.setSpan(im, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.titleView.setText(ssb);
            // Each option row is shown only if the row has that field, e.g. a row with only a and
            // b shows two options. The text is cleared when a row is hidden, so a reused view
            // shows nothing stale.
            if (datas.containsItem(position, "a")) {
                viewHolder.optionALayout.setVisibility(View.VISIBLE);
                choicea = datas.getString(position, "a");
                viewHolder.optionAText.setText(choicea);
            } else {
                viewHolder.optionALayout.setVisibility(View.GONE);
                viewHolder.optionAText.setText("");
            }
            if (datas.containsItem(position, "b")) {
                viewHolder.optionBLayout.setVisibility(View.VISIBLE);
                choicea = datas.getString(position, "b");
                viewHolder.optionBText.setText(choicea);
            } else {
                viewHolder.optionBLayout.setVisibility(View.GONE);
                viewHolder.optionBText.setText("");
            }
            if (datas.containsItem(position, "c")) {
                viewHolder.optionCLayout.setVisibility(View.VISIBLE);
                choicea = datas.getString(position, "c");
                viewHolder.optionCText.setText(choicea);
            } else {
                viewHolder.optionCLayout.setVisibility(View.GONE);
                viewHolder.optionCText.setText("");
            }
            if (datas.containsItem(position, "d")) {
                viewHolder.optionDLayout.setVisibility(View.VISIBLE);
                choicea = datas.getString(position, "d");
                viewHolder.optionDText.setText(choicea);
            } else {
                viewHolder.optionDLayout.setVisibility(View.GONE);
                viewHolder.optionDText.setText("");
            }
            // Answer-viewing mode: marks the correct options, shows the explanation and answer,
            // and hides confirm. No click listeners are attached in this branch.
            if (mIsBackProblemModel) {
                if (type.equals("3")) {
                    // answerlist was filled for this position a few steps above, so each correct
                    // slot gets the right mark here.
                    String[] realAnswer = answerlist.get(position);
                    if (realAnswer[0].equals("A")) {
                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (realAnswer[1].equals("B")) {
                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (realAnswer[2].equals("C")) {
                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (realAnswer[3].equals("D")) {
                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                } else {
                    // For single-answer types only the first letter found, in A-to-D order, is
                    // marked, e.g. answer "C" marks C.
                    if (answer.contains("A")) {
                        viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("B")) {
                        viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("C")) {
                        viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("D")) {
                        viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                }
                viewHolder.downLayout.setVisibility(View.VISIBLE);
                viewHolder.answerView.setText(context.getResources().getString(R.string.answer) + answer);
                viewHolder.confirmButton.setVisibility(View.GONE);
            } else {
                // Looks up a stored record for this question, question type and user. If one is
                // found the earlier answer is replayed read-only; if none is found the page
                // becomes answerable.
                Records item = mSqLiteUtilsRecord.queryRecord(tid, String.valueOf(context.questionType), "1", String.valueOf(userId));

                if (null != item) {
                    String itemAnswer = item.getUanswer();
                    // Single answer replay: a matching stored answer gives the correct option its
                    // selected look. A different stored letter gets the error mark, and the
                    // correct option gets the right mark. E.g. answer "B" with stored "D" shows D
                    // in red and B as right. Answer text that is not one letter A to D marks
                    // nothing.
                    if (!type.equals("3")) {
                        if (answer.equals("A")) {
                            if (itemAnswer.equals(answer)) {
                                viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("B")) {
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("C")) {
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("D")) {
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("B")) {
                            if (itemAnswer.equals(answer)) {
                                viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("A")) {
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("C")) {
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("D")) {
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("C")) {
                            if (itemAnswer.equals(answer)) {
                                viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("A")) {
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("B")) {
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("D")) {
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("D")) {
                            if (itemAnswer.equals(answer)) {
                                viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("A")) {
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("B")) {
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (itemAnswer.equals("C")) {
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    } else {
                        // Multi-select replay: the stored answer text is split into four slots by
                        // letter containment, in the same way as the correct answer, and then each
                        // option is compared slot by slot.
                        String[] itemanswerlist = {"A", "B", "C", "D"};
                        if (!itemAnswer.contains("A")) {
                            itemanswerlist[0] = "";
                        }
                        if (!itemAnswer.contains("B")) {
                            itemanswerlist[1] = "";
                        }
                        if (!itemAnswer.contains("C")) {
                            itemanswerlist[2] = "";
                        }
                        if (!itemAnswer.contains("D")) {
                            itemanswerlist[3] = "";
                        }
                        String[] option = answerlist.get(position);
                        // A stored pick is shown as right if that option is correct and as an
                        // error if it is not. An unpicked correct option shows its letter in the
                        // selected style, and an unpicked wrong one keeps its current look.
                        if (!itemanswerlist[0].equals("")) {
                            if (option[0].equals(itemanswerlist[0])) {
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else {
                            if (option[0].equals("A")) {
                                viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                        if (!itemanswerlist[1].equals("")) {
                            if (option[1].equals(itemanswerlist[1])) {
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else {
                            if (option[1].equals("B")) {
                                viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                        if (!itemanswerlist[2].equals("")) {
                            if (option[2].equals(itemanswerlist[2])) {
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else {
                            if (option[2].equals("C")) {
                                viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                        if (!itemanswerlist[3].equals("")) {
                            if (option[3].equals(itemanswerlist[3])) {
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else {
                            if (option[3].equals("D")) {
                                viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    }

                    // A replayed page shows the explanation and answer and hides confirm. No
                    // listeners are set in this branch, so the stored result is shown and not
                    // regraded.
                    viewHolder.downLayout.setVisibility(View.VISIBLE);
                    viewHolder.answerView.setText(context.getResources().getString(R.string.answer) + answer);
                    viewHolder.confirmButton.setVisibility(View.GONE);
                } else {
                    // No record found: the same listener goes on all four options and on confirm,
                    // so each tap reaches the shared switch by view id.
                    viewHolder.optionALayout.setOnClickListener(listener);
                    viewHolder.optionBLayout.setOnClickListener(listener);
                    viewHolder.optionCLayout.setOnClickListener(listener);
                    viewHolder.optionDLayout.setOnClickListener(listener);
                    viewHolder.confirmButton.setOnClickListener(listener);
                    // Rebuilding an answerable page clears any half-made multi-select choice for
                    // this position, matching the unselected icons set next.
                    thisanswerlist.set(position, new String[]{"", "", "", ""});
                    viewHolder.optionAImage.setImageResource(R.mipmap.a_noselected);// 重置四个选项为未选择图
                    viewHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                    viewHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                    viewHolder.optionDImage.setImageResource(R.mipmap.d_noselected);
                    viewHolder.downLayout.setVisibility(View.GONE);
                    // Confirm is offered only for multi-select; the other types are graded on the
                    // option tap itself.
                    if ("3".equals(type)) {
                        viewHolder.confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.confirmButton.setVisibility(View.GONE);
                    }
                }
            }

            if (datas.containsItem(position, "image")) {
                viewHolder.questionImage.setVisibility(View.VISIBLE);
                final String path = "file:///android_asset/km1_km4_imgs/" + (datas.getString(position, "image")).trim() + ".webp";
                String path2 = "km1_km4_imgs/" + (datas.getString(position, "image")).trim() + ".webp";
                ImageUtils.ImageBean bean = ImageUtils.getWebpSize(context, path2);
                int Imgwidth = bean.getWidth();
                int Imgheight = bean.getHeight();
                // Portrait images, taller than wide by more than 30, keep wrap-content width;
                // others get a fixed width of 720. Both cap the height at 600 and adjust bounds.
                // E.g. 400x500 differs by 100 and counts as portrait; 480x500 differs by 20 and
                // gets width 720.
                if (Imgwidth < Imgheight && Imgheight - Imgwidth > 30) {
                    ViewGroup.LayoutParams p = viewHolder.questionImage.getLayoutParams();
                    p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewHolder.questionImage.setLayoutParams(p);
                    viewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.questionImage.setMaxHeight(600);
                    viewHolder.questionImage.setAdjustViewBounds(true);
                } else {
                    ViewGroup.LayoutParams p = viewHolder.questionImage.getLayoutParams();
                    p.width = 720;
                    viewHolder.questionImage.setLayoutParams(p);
                    viewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.questionImage.setMaxHeight(600);
                    viewHolder.questionImage.setAdjustViewBounds(true);
                }

                // CenterInside is applied as the normal transform and, through
                // WebpDrawableTransformation, to animated WebP drawables too, so both decode paths
                // are scaled the same way.
                CenterInside centerInside = new CenterInside();
                Glide.with(viewHolder.questionImage)
                        .load(path)
                        .optionalTransform(centerInside)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                        .into(viewHolder.questionImage);

                // Tapping the image builds a new dialog for this path and then shows it;
                // initBigImg has to run first because it creates bigImgdialog.
                viewHolder.questionImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        initBigImg(path);
                        bigImgdialog.show();
                    }
                });
            } else {
                viewHolder.questionImage.setVisibility(View.GONE);
            }
        } catch (AppException e) {
            // Errors are only printed. The view is still added below, so the pager always gets a
            // page object for this position.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Adding the view and returning it is what isViewFromObject and destroyItem rely on to
        // match the page.
        container.addView(view);
        return view;
    }

    /**
     * Creates a fresh full-screen dialog holding a zoomable view. The view loads the same asset
     * URI with the same CenterInside transforms as the page image, and tapping the enlarged image
     * dismisses the dialog. Each call replaces both bigImgdialog and mImageView.
     */
    private void initBigImg(String path) {
        bigImgdialog = new Dialog(context,
                R.style.custom_dialog_style);
        mImageView = getImageView();
        CenterInside centerInside = new CenterInside();
        Glide.with(mImageView)
                .load(path)
                .optionalTransform(centerInside)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .into(mImageView);
        // Turns on the PhotoView's zoom handling before it is placed in the dialog.
        mImageView.enable();
        bigImgdialog.setContentView(mImageView);

        // The dialog window is stretched to match the parent in both directions, so the image view
        // fills the screen.
        Window dialogWindow = bigImgdialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT); // 宽高

        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bigImgdialog.dismiss();

            }
        });
    }

    /**
     * Makes a PhotoView with centre-inside scaling, match-parent width, wrap-content height, no
     * padding, and an initial drawable decoded from the default_03 resource.
     */
    private PhotoView getImageView() {
        PhotoView PhotoView = new PhotoView(context);
        PhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        PhotoView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        PhotoView.setPadding(0, 0, 0, 0);
        // The resource is read as a raw stream and decoded into a drawable. The stream is closed
        // right after decoding, and a close failure is printed and ignored.
        InputStream ins = context.getResources().openRawResource(
                R.mipmap.default_03);
        Drawable drawable = BitmapDrawable.createFromStream(ins, null);
        try {
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PhotoView.setImageDrawable(drawable);
        return PhotoView;
    }

    /**
     * Child views of one page, looked up once per inflated view and kept as its tag. The binding
     * code and the shared click listener reach every widget through it.
     */
    class ViewHolder {
        LinearLayout optionALayout;
        LinearLayout optionBLayout;
        LinearLayout optionCLayout;
        LinearLayout optionDLayout;
        ImageView optionAImage;
        ImageView optionBImage;
        ImageView optionCImage;
        ImageView optionDImage;
        ImageView questionImage;
        TextView titleView;
        TextView optionAText;
        TextView optionBText;
        TextView optionCText;
        TextView optionDText;
        TextView describeView;
        TextView answerView;
        LinearLayout downLayout;
        Button confirmButton;
    }
}
