/*
 * Runs a ViewPager of quiz pages for one chapter and grades the user's taps on them. Each page
 * shows a judgment (type 1), single-choice (type 2) or multiple-choice (type 3) question, read by
 * position from a DataStore. One click listener per page does the grading. It writes each graded
 * answer to two record tables and each wrong one to an error table, colours the options, bumps the
 * activity's right and wrong counters and recomputes its totalNum and number. Per-position arrays,
 * sized in the constructor and reallocated by changeIsRecordShowStatus, hold the score, the
 * answered flag, the correct answer and the multi-choice picks. A bound page shows the correct
 * answer in back-problem mode, restores an earlier stored answer, or becomes clickable.
 */
package com.p244860950.yqz.adapter;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.p244860950.yqz.subjectlogic.ChaptersAnsweringQuestionActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A PagerAdapter whose page objects are the inflated views themselves. Grading state lives in the
 * per-position fields here and in public fields of the hosting activity, not in the views. A page
 * can therefore be destroyed and re-created without losing a pending multi-choice selection or the
 * running totals.
 */
public class ChapterAnsweringQuestionAdapter extends PagerAdapter {

    /**
     * The hosting activity, also used as the Android Context. The click listener writes its public
     * fields r and e (right and wrong counts), totalNum and number, and reads questionType. It
     * also calls setCurrentView, setRE and showToast on it.
     */
    private ChaptersAnsweringQuestionActivity context;

    /**
     * Question rows addressed by pager position and field name: type, tid, chapter, sub, title,
     * answer, explain, a to d and image. Reads can throw AppException, which instantiateItem
     * catches for the whole binding.
     */
    private DataStore datas;

    /**
     * When true, every bound page shows the correct answer and the explanation panel with no click
     * listener attached. It is changed through setBackProblemModel, which also rebuilds the pages.
     */
    private boolean mIsBackProblemModel = false;
    /**
     * Counts how many more pages getItemPosition must report as POSITION_NONE after the latest
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;

    /**
     * instantiateItem inflates a new page whenever this list is empty, and destroyItem removes a
     * destroyed page from it.
     */
    private LinkedList<View> mCaches = new LinkedList<View>();

    /**
     * Gets one insertErrorQuestion row for each wrong answer, built from tid, question type, user
     * id and the row's sub field.
     */
    private SQLiteUtilsError sqLiteUtilsError;

    /**
     * Gets the same insertQuestion rows as sqLiteUtils. It is also queried in instantiateItem to
     * decide whether a question was answered before and how to redraw it.
     */
    private SQLiteUtilsRecord sqLiteUtilsRecord;

    /**
     * Written with exactly the same insertQuestion arguments as sqLiteUtilsRecord on every graded
     * answer. The third argument is "0" for right and "1" for wrong.
     */
    private SQLiteUtils sqLiteUtils;

    //试题类型 判断题1，选择题2，多选题3 用以记录所做每道题完成的分数
    private int[] myscore;

    //记录所做的每道题的分数
    private int[] mycount;

    //记录每道题的正确答案
    private String[] myanswer;

    //记录每道题是否做过
    private int[] myclicked;

    /**
     * The full-screen image viewer. initBigImg replaces it with a new Dialog each time a question
     * image is tapped.
     */
    private Dialog bigImgdialog;
    /**
     * The zoomable view shown in bigImgdialog, re-created together with it.
     */
    private PhotoView mImageView;

    //多选做记录用于显示
    private ArrayList<String[]> answerlist=new ArrayList<>();//正确答案
    /**
     * Both lists hold one four-slot array per position in A, B, C, D order, each slot holding its
     * letter or an empty string. answerlist receives the correct slots when a multi-choice page is
     * bound, and thisanswerlist the slots the user toggles. Example: picking A and C gives
     * {"A","","C",""}. Every access is by pager position, so both lists must always have
     * datas.size() entries.
     */
    private ArrayList<String[]> thisanswerlist=new ArrayList<>();//选择答案

    /**
     * The current user's id, fetched once in the constructor with 0 as the fallback argument. It
     * is passed as a string to every insert and to the record query.
     */
    private int userId = 0;

    /**
     * Sizes every per-position array to datas.size(), so datas must be non-null here even though
     * getCount tolerates null. An index into any of these arrays is a pager position; a DataStore
     * that later grows past this size needs changeIsRecordShowStatus before its new positions are
     * bound.
     */
    public ChapterAnsweringQuestionAdapter(ChaptersAnsweringQuestionActivity context, DataStore datas, boolean isBackProblemModel) {
        this.context = context;
        this.datas = datas;
        this.mIsBackProblemModel = isBackProblemModel;
        this.mycount = new int[datas.size()];
        this.myscore = new int[datas.size()];
        this.myclicked = new int[datas.size()];
        this.myanswer = new String[datas.size()];

        userId = IApp.getIntValue("yunautoUSP", "stuid", 0);

        //多选记录初始化
        for (int i = 0; i < datas.size(); i++) {
            // Each position starts with four empty slots, meaning nothing is correct or picked
            // yet. The real correct slots are set in instantiateItem when a multi-choice page is
            // bound.
            String[] a={"","","",""};
            answerlist.add(a);
            thisanswerlist.add(a);
        }
        // The three database helpers are built with the activity as Context and kept for the
        // adapter's lifetime.
        sqLiteUtils = new SQLiteUtils(context);
        sqLiteUtilsError = new SQLiteUtilsError(context);
        sqLiteUtilsRecord = new SQLiteUtilsRecord(context);

    }

    /**
     * Flips the display mode and calls the overridden notifyDataSetChanged. That makes
     * getItemPosition report the current pages as POSITION_NONE, so they are rebuilt in the new
     * mode instead of keeping their old bindings.
     */
    public void setBackProblemModel(boolean isBackProblemModel) {
        this.mIsBackProblemModel = isBackProblemModel;
        notifyDataSetChanged();
    }

    /**
     * Discards all in-memory progress and rebuilds every page. Scores, answered flags, cached
     * answers and multi-choice slots are reallocated at the current datas.size(). Rows already
     * written to the databases are not touched, so a page whose question has a stored record still
     * comes back in its answered, read-only state.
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
        // Clearing before refilling keeps each list at exactly one entry per position, as the
        // index-based get and set calls in instantiateItem and onClick require.
        answerlist.clear();
        thisanswerlist.clear();
        //记录初始化
        for (int i = 0; i < datas.size(); i++) {
            String[] a={"","","",""};
            answerlist.add(a);
            thisanswerlist.add(a);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null DataStore gives an empty pager instead of a NullPointerException.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view goes away. The per-position arrays and lists keep their values while the
        // page is off screen, which is what lets a re-created page redraw pending picks.
        container.removeView((View) object);
        mCaches.remove(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter is set before super.notifyDataSetChanged because the ViewPager calls
        // getItemPosition during that call. Without it the existing pages would be reported
        // unchanged and keep stale bindings.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Answers POSITION_NONE for the first mChildCount lookups after a refresh, forcing the
        // ViewPager to destroy and re-instantiate those pages. Example: with 5 questions the
        // counter starts at 5, so the next five lookups return POSITION_NONE and count it down to
        // 0; later lookups fall through to the default answer.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewHolder holder = null;
        View childView = null;
        // A fresh layout is inflated and its child views are looked up once into a ViewHolder kept
        // in the view's tag.
        if (mCaches.size() == 0) {
            holder = new ViewHolder();
            childView = LayoutInflater.from(context).inflate(R.layout.student_test_view, null);
            holder.titleText = (TextView) childView.findViewById(R.id.stv_title);
            holder.optionALayout = (LinearLayout) childView.findViewById(R.id.stv_a_lay);
            holder.optionBLayout = (LinearLayout) childView.findViewById(R.id.stv_b_lay);
            holder.optionCLayout = (LinearLayout) childView.findViewById(R.id.stv_c_lay);
            holder.optionDLayout = (LinearLayout) childView.findViewById(R.id.stv_d_lay);
            holder.optionAImage = (ImageView) childView.findViewById(R.id.stv_a_img);
            holder.optionBImage = (ImageView) childView.findViewById(R.id.stv_b_img);
            holder.optionCImage = (ImageView) childView.findViewById(R.id.stv_c_img);
            holder.optionDImage = (ImageView) childView.findViewById(R.id.stv_d_img);
            holder.optionAText = (TextView) childView.findViewById(R.id.stv_a);
            holder.optionBText = (TextView) childView.findViewById(R.id.stv_b);
            holder.optionCText = (TextView) childView.findViewById(R.id.stv_c);
            holder.optionDText = (TextView) childView.findViewById(R.id.stv_d);
            holder.downView = (LinearLayout) childView.findViewById(R.id.stv_downview);
            holder.describeText = (TextView) childView.findViewById(R.id.student_test_describe);
            holder.questionImage = (ImageView) childView.findViewById(R.id.student_test_image);
            holder.confirmButton = (Button) childView.findViewById(R.id.stv_confirm);
            holder.answerText = (TextView) childView.findViewById(R.id.answer_tv);
            childView.setTag(holder);
        } else {
            holder = (ViewHolder) childView.getTag();
            childView = mCaches.removeFirst();
        }

        // Every page starts with the explanation panel hidden. The branches below show it only in
        // back-problem mode, for a restored answer or after grading.
        holder.downView.setVisibility(View.GONE);

        try {

            // type, tid, chapter and sub are captured by the click listener below, so they are
            // read before it is built. trim() removes whitespace that would otherwise break the
            // equals checks against "1", "2" and "3".
            final String type = datas.getString(position, "type").trim();

            final String tid = datas.getString(position, "tid").trim();

            final String chapter = datas.getString(position, "chapter").trim();

            final String sub = datas.getString(position, "sub").trim();

            // Stays empty unless type is 1, 2 or 3; each of those sets it to the localized type
            // label, a space and the question title.
            String title = "";
            // A final copy of holder so the anonymous listener reaches this page's own views.
            final ViewHolder finalHolder1 = holder;
            // One listener serves this page's four option rows and its confirm button, and
            // dispatches on the tapped view's id. Judgment and single-choice questions are graded
            // on the first option tap. For multi-choice questions an option tap only toggles a
            // pick, and the confirm button does the grading.
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Marks the row as clicked in the DataStore before grading. If that fails
                        // it is only logged and grading still goes on.
                        datas.put(position, "isClick", true);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // Filled while binding types 1 and 2. It is read only on paths where type is
                    // not "3".
                    String answer = myanswer[position];

                    // Guards against grading twice. Judgment and single-choice pages set the flag
                    // on their first tap, so later taps do nothing. Multi-choice pages keep it at
                    // 0 until confirm succeeds, which allows any number of toggles before that.
                    if (myclicked[position] == 0) {
                        if (!type.equals("3")) {
                            myclicked[position] = 1;
                        }
                        switch (view.getId()) {      //判断做题的状态
                            case R.id.stv_a_lay: {
                                if (!type.equals("3")) {
                                    // In each option case, a right tap stores the score, bumps
                                    // r, writes "0" as the third argument to both record
                                    // tables, and moves on. A wrong tap bumps e, writes
                                    // "1", adds an error-table row, and marks the chosen option
                                    // red and the correct one green. The sixth argument is the
                                    // tapped letter.
                                    if (answer.equals("A")) {
                                        // Copies this question's score, always 1, into mycount so
                                        // the sums after the switch count the question as right.
                                        mycount[position] = myscore[position];
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "A", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "A", "0");
                                        context.r++;
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.a_selected);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        // On the last page there is no next page, so the pager
                                        // stays where it is. Wrong answers never call
                                        // setCurrentView, so the red and green marks stay on
                                        // screen.
                                        if (position != (datas.size() - 1)) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (answer.equals("B")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "0");
                                        // sub is only used for the error-table row; the record
                                        // rows get chapter instead.
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer.equals("C")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer.equals("D")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "A", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                } else { //多选题
                                    // Multi-choice toggle: slot 0 flips between "A" and empty, and
                                    // the icon between the blue picked look and the unselected
                                    // look. Example: the first tap gives {"A","","",""} and a
                                    // second tap gives back {"","","",""}. Nothing is graded or
                                    // written to a database here.
                                    String[] a = thisanswerlist.get(position);
                                    if (a[0].equals("")) {
                                        a[0] = "A";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.a_blue);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        a[0] = "";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.a_noselected);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            }
                            case R.id.stv_b_lay: {
                                // Same grading as for option A, with "B" stored as the chosen
                                // letter. When B is wrong, B turns red and the correct option is
                                // marked right.
                                if (!type.equals("3")) {
                                    if (answer.equals("A")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("B")) {
                                        // Only the branch where B is the correct letter stores the
                                        // score, counts as right and advances.
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "B", "0");
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.b_selected);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position != (datas.size() - 1)) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (answer.equals("C")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (answer.equals("D")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "B", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                } else {
                                    // Toggles slot 1 between "B" and empty for a multi-choice
                                    // pick.
                                    String[] a = thisanswerlist.get(position);
                                    if (a[1].equals("")) {
                                        a[1] = "B";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.b_blue);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        String b = "";
                                        a[1] = b;
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.b_noselected);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            }
                            case R.id.stv_c_lay: {
                                // Grading for a tap on C, mirroring the A and B cases; "C" is
                                // stored as the chosen letter in every branch.
                                if (!type.equals("3")) {
                                    if (answer.equals("A")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("B")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("C")) {
                                        // C is correct: the score is stored, r is bumped and both
                                        // record rows get "0".
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "C", "0");
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.c_selected);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position != (datas.size() - 1)) {
                                            context.setCurrentView(position + 1);
                                        }
                                    } else if (answer.equals("D")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "C", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                } else {
                                    // Toggles slot 2 between "C" and empty.
                                    String[] a = thisanswerlist.get(position);
                                    if (a[2].equals("")) {
                                        a[2] = "C";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.c_blue);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        a[2] = "";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.c_noselected);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }

                                break;
                            }
                            case R.id.stv_d_lay: {
                                // Grading for a tap on D, mirroring the other options.
                                if (!type.equals("3")) {
                                    if (answer.equals("A")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("B")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("C")) {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else if (answer.equals("D")) {
                                        // D is correct: the score is stored, r is bumped and the
                                        // pager moves on unless this is the last question.
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "D", "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), "D", "0");
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.d_selected);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position != (datas.size() - 1)) {
                                            context.setCurrentView(position + 1);
                                        }
                                    }

                                } else {
                                    // Toggles slot 3 between "D" and empty.
                                    String[] a = thisanswerlist.get(position);
                                    if (a[3].equals("")) {
                                        a[3] = "D";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.d_blue);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    } else {
                                        a[3] = "";
                                        thisanswerlist.set(position, a);
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.d_noselected);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            }

                            // Grades a multi-choice question from the toggled slots. Example: an
                            // answer of "AC" was bound as {"A","","C",""}. Picking A and C matches
                            // every slot and counts as right; picking only A leaves slot 2 empty,
                            // fails the match and counts as wrong.
                            case R.id.stv_confirm: {
                                String[] thisa = thisanswerlist.get(position);
                                // With nothing picked the user gets a toast and the page stays
                                // open. The confirm button stays visible and myclicked stays 0, so
                                // the user can pick and confirm again.
                                if (thisa[0].equals("") && thisa[1].equals("") && thisa[2].equals("") && thisa[3].equals("")) {
                                    context.showToast(R.string.stv_none);
                                } else {
                                    // Hiding the button and setting myclicked makes this the only
                                    // grading of the question. The check at the top of onClick
                                    // then blocks further toggles as well.
                                    finalHolder1.confirmButton.setVisibility(View.GONE);
                                    myclicked[position] = 1;
                                    String[] a = answerlist.get(position);
                                    StringBuilder stringOut = new StringBuilder();
                                    // Joins the picks in A to D order. Empty slots add nothing, so
                                    // {"A","","C",""} becomes "AC", the string stored as the user
                                    // answer in both record tables.
                                    for (String s : thisa) {
                                        stringOut.append(s);
                                    }
                                    // All four slots must match. Picking a subset or a superset of
                                    // the correct options is therefore graded wrong, with no
                                    // partial credit.
                                    if (thisa[0].equals(a[0]) && thisa[1].equals(a[1]) && thisa[2].equals(a[2]) && thisa[3].equals(a[3])) {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), stringOut.toString(), "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "0", chapter, String.valueOf(userId), stringOut.toString(), "0");
                                        if (type.equals("3")) {
                                            if (position != (datas.size() - 1)) {
                                                context.setCurrentView(position + 1);
                                            }
                                        }
                                    } else {
                                        context.e++;
                                        sqLiteUtilsRecord.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), stringOut.toString(), "0");
                                        sqLiteUtils.insertQuestion(tid, String.valueOf(context.questionType), "1", chapter, String.valueOf(userId), stringOut.toString(), "0");
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                    }
                                    // Each option is coloured from its correct slot and its picked
                                    // slot. Picked and correct gets the right mark. Correct but
                                    // not picked shows the plain selected letter, so the missed
                                    // option is visible. Picked but not correct gets the error
                                    // mark in red. Anything else returns to the unselected look.
                                    if (a[0].equals("A") && thisa[0].equals("A")) {
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (a[0].equals("A") && !thisa[0].equals("A")) {
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.a_selected);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!a[0].equals("A") && thisa[0].equals("A")) {
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        finalHolder1.optionAImage.setImageResource(R.mipmap.a_noselected);
                                        finalHolder1.optionAText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    // Same four-way colouring for option B, from slot 1.
                                    if (a[1].equals("B") && thisa[1].equals("B")) {
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (a[1].equals("B") && !thisa[1].equals("B")) {
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.b_selected);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!a[1].equals("B") && thisa[1].equals("B")) {
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        finalHolder1.optionBImage.setImageResource(R.mipmap.b_noselected);
                                        finalHolder1.optionBText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    // Same four-way colouring for option C, from slot 2.
                                    if (a[2].equals("C") && thisa[2].equals("C")) {
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (a[2].equals("C") && !thisa[2].equals("C")) {
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.c_selected);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!a[2].equals("C") && thisa[2].equals("C")) {
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        finalHolder1.optionCImage.setImageResource(R.mipmap.c_noselected);
                                        finalHolder1.optionCText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    // Same four-way colouring for option D, from slot 3.
                                    if (a[3].equals("D") && thisa[3].equals("D")) {
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_right);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (a[3].equals("D") && !thisa[3].equals("D")) {
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.d_selected);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    } else if (!a[3].equals("D") && thisa[3].equals("D")) {
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.selected_error);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    } else {
                                        finalHolder1.optionDImage.setImageResource(R.mipmap.d_noselected);
                                        finalHolder1.optionDText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                    // Called after r or e has been bumped above, so the activity
                                    // sees the updated counters.
                                    context.setRE();
                                    finalHolder1.downView.setVisibility(View.VISIBLE);


                                    // Joins the correct slots for the answer line under the
                                    // question; for example {"A","","C",""} gives "AC".
                                    StringBuilder sb = new StringBuilder();
                                    for (String aArray : a)
                                        sb.append(aArray);
                                    finalHolder1.answerText.setText(context.getResources().getString(R.string.answer) + sb.toString());
                                    // totalNum is rebuilt from scratch by summing mycount rather
                                    // than incremented. Because every score is 1, it equals the
                                    // number of questions answered right; for example three right
                                    // answers give 3.
                                    int totalNum = 0;
                                    for (int i = 0; i < mycount.length; i++) {
                                        totalNum = totalNum + mycount[i];
                                    }
                                    context.totalNum = totalNum;

                                    // number counts answered positions, because each myclicked
                                    // entry is 0 or 1.
                                    int number = 0;
                                    for (int i = 0; i < myclicked.length; i++) {
                                        number = number + myclicked[i];
                                    }
                                    context.number = number;
                                }
                                break;
                            }

                            default:
                                break;
                        }
                        // Judgment and single-choice questions finish here after the switch. The
                        // explanation panel opens with the correct letter, and totalNum and number
                        // are recomputed the same way as in the confirm branch.
                        if (!type.equals("3")) {
                            context.setRE();
                            finalHolder1.downView.setVisibility(View.VISIBLE);
                            finalHolder1.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                            int totalNum = 0;
                            for (int i = 0; i < mycount.length; i++) {
                                totalNum = totalNum + mycount[i];
                            }
                            context.totalNum = totalNum;

                            int number = 0;
                            for (int i = 0; i < myclicked.length; i++) {
                                number = number + myclicked[i];
                            }
                            context.number = number;
                        }
                    }
                }
            };

            // The correct answer is read after the listener is built. The listener only takes it
            // later through myanswer or answerlist, and both are filled below before any tap can
            // reach it.
            final String answer = datas.getString(position, "answer").trim();
            String explain = datas.getString(position, "explain");
            // A missing or empty explanation becomes "", and anything else is trimmed, so
            // describeText always gets a string.
            if (TextUtils.isEmpty(explain) || explain.length() == 0) {
               explain = "";
            }else {
                explain = explain.trim();
            }
            ImageSpan image = null;
            // Multi-choice binding: the four correct slots come from the letters the answer string
            // contains. Example: an answer of "BD" gives {"","B","","D"}. Letter order and
            // separators in the string make no difference.
            if (type.equals("3")) {
                title = context.getString(R.string.stv_type3) + " " + datas.getString(position, "title");
                //判断是否为多选
                image = new ImageSpan(context, R.mipmap.duoxuan);
                holder.confirmButton.setVisibility(View.VISIBLE);
                String[] a = {"A", "B", "C", "D"};
                if (!answer.contains("A")) {
                    a[0] = "";
                }
                if (!answer.contains("B")) {
                    a[1] = "";
                }
                if (!answer.contains("C")) {
                    a[2] = "";
                }
                if (!answer.contains("D")) {
                    a[3] = "";
                }
                // Overwrites the position's empty starting slots with the correct ones, which the
                // confirm branch and the restore code compare against.
                answerlist.set(position, a);
                holder.describeText.setText(explain);
                // Every question type scores 1, so the totals count right answers.
                myscore[position] = 1;
            } else if (type.equals("2")) {
                // Single-choice: the confirm button is hidden because an option tap grades at
                // once.
                title = context.getString(R.string.stv_type2) + " " + datas.getString(position, "title");
                image = new ImageSpan(context, R.mipmap.danxuan);
                holder.confirmButton.setVisibility(View.GONE);
                // Cached so the listener can compare the tapped letter with the exact trimmed
                // answer.
                myanswer[position] = answer;
                holder.describeText.setText(explain);
                myscore[position] = 1;
            } else if (type.equals("1")) {
                // Judgment questions are bound like single-choice ones, with their own label and
                // icon.
                title = context.getString(R.string.stv_type1) + " " + datas.getString(position, "title");
                image = new ImageSpan(context, R.mipmap.panduan);
                holder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                holder.describeText.setText(explain);
                myscore[position] = 1;
            }

            //给内容加上图片
            SpannableStringBuilder spanStr = new SpannableStringBuilder(title);
            // The ImageSpan draws the type icon in place of the first three characters of the
            // title, which belong to the type label taken from the string resources.
            spanStr.setSpan(image, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.titleText.setText(spanStr);

            // Each option row is shown only when the row has that key. A missing option is hidden
            // and its text cleared, so nothing from an earlier binding shows through.
            if (datas.containsItem(position, "a")) {
                holder.optionALayout.setVisibility(View.VISIBLE);
                holder.optionAText.setText(datas.getString(position, "a"));
            } else {
                holder.optionALayout.setVisibility(View.GONE);
                holder.optionAText.setText("");
            }
            if (datas.containsItem(position, "b")) {
                holder.optionBLayout.setVisibility(View.VISIBLE);
                holder.optionBText.setText(datas.getString(position, "b"));
            } else {
                holder.optionBLayout.setVisibility(View.GONE);
                holder.optionBText.setText("");
            }
            if (datas.containsItem(position, "c")) {
                holder.optionCLayout.setVisibility(View.VISIBLE);
                holder.optionCText.setText(datas.getString(position, "c"));
            } else {
                holder.optionCLayout.setVisibility(View.GONE);
                holder.optionCText.setText("");
            }
            if (datas.containsItem(position, "d")) {
                holder.optionDLayout.setVisibility(View.VISIBLE);
                holder.optionDText.setText(datas.getString(position, "d"));
            } else {
                holder.optionDLayout.setVisibility(View.GONE);
                holder.optionDText.setText("");
            }

            // Back-problem mode only displays the answer; no click listener is attached on this
            // path.
            if (mIsBackProblemModel) {
                // For judgment and single-choice questions only the first of A, B, C, D that the
                // answer contains is marked, because the checks form an else-if chain.
                if (!type.equals("3")) {
                    if (answer.contains("A")) {
                        holder.optionAImage.setImageResource(R.mipmap.a_selected);
                        holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("B")) {
                        holder.optionBImage.setImageResource(R.mipmap.b_selected);
                        holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("C")) {
                        holder.optionCImage.setImageResource(R.mipmap.c_selected);
                        holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else if (answer.contains("D")) {
                        holder.optionDImage.setImageResource(R.mipmap.d_selected);
                        holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                } else {
                    // For multi-choice questions every correct slot gets the right mark.
                    String[] a = answerlist.get(position);
                    if (a[0].equals("A")) {
                        holder.optionAImage.setImageResource(R.mipmap.selected_right);
                        holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (a[1].equals("B")) {
                        holder.optionBImage.setImageResource(R.mipmap.selected_right);
                        holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (a[2].equals("C")) {
                        holder.optionCImage.setImageResource(R.mipmap.selected_right);
                        holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (a[3].equals("D")) {
                        holder.optionDImage.setImageResource(R.mipmap.selected_right);
                        holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                }
                // The explanation and correct answer are always shown in this mode, and confirm is
                // hidden even for multi-choice questions.
                holder.downView.setVisibility(View.VISIBLE);
                holder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                holder.confirmButton.setVisibility(View.GONE);
            } else {
                //查询是否做过
                Records queryRecord = sqLiteUtilsRecord.queryRecord(tid, String.valueOf(context.questionType), "0", String.valueOf(userId));
                if (queryRecord != null) {
                    String uAnswer = queryRecord.getUanswer();
                    if (!type.equals("3")) {
                        // Restores a judgment or single-choice answer. If the stored letter
                        // matches, the correct letter is shown selected. Otherwise the stored
                        // letter turns red and the correct one gets the right mark; for example,
                        // correct "C" with stored "A" gives A red and C marked right.
                        if (answer.equals("A")) {
                            if (uAnswer.equals(answer)) {
                                holder.optionAImage.setImageResource(R.mipmap.a_selected);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("B")) {
                                holder.optionBImage.setImageResource(R.mipmap.selected_error);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionAImage.setImageResource(R.mipmap.selected_right);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("C")) {
                                holder.optionCImage.setImageResource(R.mipmap.selected_error);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionAImage.setImageResource(R.mipmap.selected_right);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("D")) {
                                holder.optionDImage.setImageResource(R.mipmap.selected_error);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionAImage.setImageResource(R.mipmap.selected_right);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("B")) {
                            // Correct answer B: a match shows B selected; any other stored letter
                            // is red beside a right-marked B.
                            if (uAnswer.equals(answer)) {
                                holder.optionBImage.setImageResource(R.mipmap.b_selected);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("A")) {
                                holder.optionAImage.setImageResource(R.mipmap.selected_error);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionBImage.setImageResource(R.mipmap.selected_right);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("C")) {
                                holder.optionCImage.setImageResource(R.mipmap.selected_error);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionBImage.setImageResource(R.mipmap.selected_right);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("D")) {
                                holder.optionDImage.setImageResource(R.mipmap.selected_error);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionBImage.setImageResource(R.mipmap.selected_right);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("C")) {
                            // Correct answer C, handled the same way.
                            if (uAnswer.equals(answer)) {
                                holder.optionCImage.setImageResource(R.mipmap.c_selected);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("A")) {
                                holder.optionAImage.setImageResource(R.mipmap.selected_error);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionCImage.setImageResource(R.mipmap.selected_right);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("B")) {
                                holder.optionBImage.setImageResource(R.mipmap.selected_error);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionCImage.setImageResource(R.mipmap.selected_right);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("D")) {
                                holder.optionDImage.setImageResource(R.mipmap.selected_error);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionCImage.setImageResource(R.mipmap.selected_right);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else if (answer.equals("D")) {
                            // Correct answer D, handled the same way.
                            if (uAnswer.equals(answer)) {
                                holder.optionDImage.setImageResource(R.mipmap.d_selected);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("A")) {
                                holder.optionAImage.setImageResource(R.mipmap.selected_error);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionDImage.setImageResource(R.mipmap.selected_right);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("B")) {
                                holder.optionBImage.setImageResource(R.mipmap.selected_error);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionDImage.setImageResource(R.mipmap.selected_right);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else if (uAnswer.equals("C")) {
                                holder.optionCImage.setImageResource(R.mipmap.selected_error);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));

                                holder.optionDImage.setImageResource(R.mipmap.selected_right);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    } else {
                        // Rebuilds the stored multi-choice picks as slots by containment; for
                        // example a stored "AC" gives {"A","","C",""}.
                        String[] b = {"A", "B", "C", "D"};
                        if (!uAnswer.contains("A")) {
                            b[0] = "";
                        }
                        if (!uAnswer.contains("B")) {
                            b[1] = "";
                        }
                        if (!uAnswer.contains("C")) {
                            b[2] = "";
                        }
                        if (!uAnswer.contains("D")) {
                            b[3] = "";
                        }
                        String[] a = answerlist.get(position);

                        // For each option, a stored pick that matches the correct slot gets the
                        // right mark and a stored pick that does not gets the error mark. An
                        // unpicked correct option shows the plain selected letter, so the missed
                        // option is visible.
                        if (!b[0].equals("")) {
                            if (a[0].equals(b[0])) {
                                holder.optionAImage.setImageResource(R.mipmap.selected_right);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.optionAImage.setImageResource(R.mipmap.selected_error);
                                holder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (a[0].equals("A")) {
                            holder.optionAImage.setImageResource(R.mipmap.a_selected);
                            holder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }

                        // Same rule for option B, from slot 1.
                        if (!b[1].equals("")) {
                            if (a[1].equals(b[1])) {
                                holder.optionBImage.setImageResource(R.mipmap.selected_right);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.optionBImage.setImageResource(R.mipmap.selected_error);
                                holder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (a[1].equals("B")) {
                            holder.optionBImage.setImageResource(R.mipmap.b_selected);
                            holder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                        // Same rule for option C, from slot 2.
                        if (!b[2].equals("")) {
                            if (a[2].equals(b[2])) {
                                holder.optionCImage.setImageResource(R.mipmap.selected_right);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.optionCImage.setImageResource(R.mipmap.selected_error);
                                holder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (a[2].equals("C")) {
                            holder.optionCImage.setImageResource(R.mipmap.c_selected);
                            holder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }

                        // Same rule for option D, from slot 3.
                        if (!b[3].equals("")) {
                            if (a[3].equals(b[3])) {
                                holder.optionDImage.setImageResource(R.mipmap.selected_right);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.optionDImage.setImageResource(R.mipmap.selected_error);
                                holder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        } else if (a[3].equals("D")) {
                            holder.optionDImage.setImageResource(R.mipmap.d_selected);
                            holder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }
                    // Restored pages show the explanation and the correct answer and hide confirm,
                    // so the question cannot be answered again from this page.
                    holder.downView.setVisibility(View.VISIBLE);
                    holder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                    holder.confirmButton.setVisibility(View.GONE);
                } else {
                    // Fresh page: the shared listener goes on all four rows and the confirm
                    // button, and every option icon is reset to its unselected look.
                    holder.optionALayout.setOnClickListener(ocl);
                    holder.optionBLayout.setOnClickListener(ocl);
                    holder.optionCLayout.setOnClickListener(ocl);
                    holder.optionDLayout.setOnClickListener(ocl);
                    holder.confirmButton.setOnClickListener(ocl);

                    holder.optionAImage.setImageResource(R.mipmap.a_noselected);
                    holder.optionBImage.setImageResource(R.mipmap.b_noselected);
                    holder.optionCImage.setImageResource(R.mipmap.c_noselected);
                    holder.optionDImage.setImageResource(R.mipmap.d_noselected);

                    holder.downView.setVisibility(View.GONE);

                    // Only multi-choice pages show the confirm button.
                    if ("3".equals(type)) {
                        holder.confirmButton.setVisibility(View.VISIBLE);
                        // Options toggled before the page was destroyed are drawn as picked again.
                        String[] picked = thisanswerlist.get(position);
                        if (!picked[0].equals("")) {
                            holder.optionAImage.setImageResource(R.mipmap.a_blue);
                            holder.optionAText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                        }
                        if (!picked[1].equals("")) {
                            holder.optionBImage.setImageResource(R.mipmap.b_blue);
                            holder.optionBText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                        }
                        if (!picked[2].equals("")) {
                            holder.optionCImage.setImageResource(R.mipmap.c_blue);
                            holder.optionCText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                        }
                        if (!picked[3].equals("")) {
                            holder.optionDImage.setImageResource(R.mipmap.d_blue);
                            holder.optionDText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                        }
                    } else {
                        holder.confirmButton.setVisibility(View.GONE);
                    }

                }
            }

            if(datas.containsItem(position,"image")) {
                holder.questionImage.setVisibility(View.VISIBLE);
                //文件路径 以km1为例
                final String img_path = "file:///android_asset/km1_km4_imgs/" + datas.getString(position, "image").trim() + ".webp";
                //文件路径 解析图片大小，以km1为例
                String webp_img_path = "km1_km4_imgs/" + datas.getString(position, "image").trim() + ".webp";
                // The measured width and height pick the layout branch below.
                ImageUtils.ImageBean bean = ImageUtils.getWebpSize(context, webp_img_path);

                // Images taller than wide by more than 30 px keep their own width, and all others
                // are laid out 720 px wide; both cases cap the height at 600 px and set
                // adjustViewBounds. Example: 200x400 differs by 200, so it wraps its width, while
                // 400x420 differs by only 20 and gets 720.
                if( bean.getWidth() < bean.getHeight() && (bean.getHeight() - bean.getWidth() > 30) ) {
                    ViewGroup.LayoutParams layoutParams = holder.questionImage.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.questionImage.setLayoutParams(layoutParams);
                    holder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.questionImage.setMaxHeight(600);
                    holder.questionImage.setAdjustViewBounds(true);
                }else{
                    ViewGroup.LayoutParams layoutParams = holder.questionImage.getLayoutParams();
                    layoutParams.width = 720;
                    holder.questionImage.setLayoutParams(layoutParams);
                    holder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.questionImage.setMaxHeight(600);
                    holder.questionImage.setAdjustViewBounds(true);
                }

                // CenterInside is applied to static bitmaps and, through
                // WebpDrawableTransformation, to animated WebP drawables. Either kind of .webp
                // asset is then scaled to fit the view without cropping.
                CenterInside centerInside = new CenterInside();
                Glide
                        .with(holder.questionImage)
                        .load(img_path)
                        .optionalTransform(centerInside)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                        .into(holder.questionImage);
                // A tap rebuilds the dialog for this image path and shows it.
                holder.questionImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        initBigImg(img_path);
                        bigImgdialog.show();
                    }
                });
            }else {
                holder.questionImage.setVisibility(View.GONE);
            }
        } catch (AppException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The returned view is the key compared in isViewFromObject and later passed to
        // destroyItem.
        container.addView(childView);

        return childView;
    }



    /**
     * Holds the child views of one page layout, looked up once and stored in the view's tag when
     * the layout is inflated.
     */
    class ViewHolder {
        private TextView titleText;

        private LinearLayout optionALayout;
        private LinearLayout optionBLayout;
        private LinearLayout optionCLayout;
        private LinearLayout optionDLayout;

        private ImageView optionAImage;
        private ImageView optionBImage;
        private ImageView optionCImage;
        private ImageView optionDImage;
        private ImageView questionImage;

        private TextView optionAText;
        private TextView optionBText;
        private TextView optionCText;
        private TextView optionDText;
        private TextView describeText;
        private TextView answerText;

        private LinearLayout downView;
        private Button confirmButton;
    }

    /**
     * Builds a new dialog around a new PhotoView on every call and loads the image with the same
     * CenterInside handling as the page. A tap on the image closes the dialog. The previous dialog
     * reference is overwritten, not reused.
     */
    private void initBigImg(String path) {
        bigImgdialog = new Dialog(context, R.style.custom_dialog_style);
        mImageView = getImageView();
        CenterInside centerInside = new CenterInside();
        Glide
                .with(mImageView)
                .load(path)
                .optionalTransform(centerInside)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .into(mImageView);
        // Switches on PhotoView's zoom gestures for the enlarged image.
        mImageView.enable();
        bigImgdialog.setContentView(mImageView);
        // Stretches the dialog window to fill the screen so the image can use all of it.
        bigImgdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImgdialog.dismiss();
            }
        });
    }

    /**
     * Creates the viewer with centre-inside scaling and full width. A placeholder drawable,
     * decoded from the default_03 resource, shows until Glide delivers the real image.
     */
    private PhotoView getImageView() {
        PhotoView img = new PhotoView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//用于设置图片剧中显示和拉伸
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        img.setLayoutParams(lp);
        img.setPadding(0, 0, 0, 0);//用于设置图片上下左右边距
        // The stream is closed in finally, so it is released even if decoding throws; a failure on
        // close is only logged.
        InputStream in = context.getResources().openRawResource(R.mipmap.default_03);
        try {
            img.setImageDrawable(BitmapDrawable.createFromStream(in, null));//设置图片
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img;
    }
}
