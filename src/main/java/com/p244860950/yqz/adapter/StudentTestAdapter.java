/*
 * Builds one quiz page per record of a DataStore for a ViewPager, with a typed title, up to four
 * options A to D, an optional WebP picture and a hidden explanation panel. Types "1" and "2" are
 * single-answer pages graded on the first option tap, while type "3" is multi-select: option taps
 * toggle letters into a per-page selection array, and the confirm button grades that array against
 * one built from the answer string. Each graded answer is written through the SQLite helpers,
 * bumps the host StudentTestActivity's right and wrong counters, and is summed from the per-page
 * arrays into the activity's totals. A page either reveals the answer (back-problem mode), replays
 * an answer already stored for the user, or attaches the tap listener and waits. After
 * notifyDataSetChanged, a countdown in getItemPosition makes the pager rebuild its existing pages
 * so these modes take effect.
 */
package com.p244860950.yqz.adapter;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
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
import com.p244860950.yqz.subjectlogic.StudentTestActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class StudentTestAdapter extends PagerAdapter{

    /**
     * Host activity. The adapter reads and writes its public counters (r, e, totalNum, number),
     * reads questionType, and calls showToast, setRE and setCurrentView on it from the click
     * handler.
     */
    private StudentTestActivity context;
    /**
     * Question rows indexed by pager position. The keys read here are type, tid, chapter, sub,
     * title, answer, explain, a, b, c, d and image, and isClick is written back when a page is
     * tapped.
     */
    private DataStore datas;
    /**
     * Expected selection of each multi-select page. Slot 0..3 holds "A".."D" when that letter is
     * part of the answer and "" otherwise, and it is filled when the page is built.
     */
    private ArrayList<String[]> answerlist;
    /**
     * Letters the user has currently toggled on each multi-select page, using the same four-slot
     * layout as answerlist so the two can be compared slot by slot on confirm.
     */
    private ArrayList<String[]> thisanswerlist;
    /**
     * When true, every page is drawn with its answer already revealed and no listener is attached,
     * so taps do nothing.
     */
    private boolean mIsBackProblemModel;
    /**
     * Number of getItemPosition queries still to be answered with POSITION_NONE.
     * notifyDataSetChanged sets it to the page count.
     */
    private int mChildCount = 0;
    /**
     * Receives every graded answer, with its result flag and the user's letters.
     */
    private SQLiteUtils mSqLiteUtils;
    /**
     * Receives only wrong answers, together with the record's sub value.
     */
    private SQLiteUtilsError mSQLiteUtilsError;
    /**
     * Receives graded answers and is queried when a page is built to replay an earlier answer by
     * the same user.
     */
    private SQLiteUtilsRecord mSQLiteUtilsRecord;
    /**
     * Detached page views. instantiateItem takes from this list when it is non-empty, and
     * destroyItem drops a destroyed page from it.
     */
    private LinkedList<View> mCaches = new LinkedList<>();
    /**
     * Student id read once at construction and written, as a string, into every saved answer and
     * used in the replay query.
     */
    private int userId = 0;
    /**
     * Per-position arrays. myscore is what a page is worth (set to 1 for types 1 to 3 when built),
     * mycount is what was earned (copied from myscore on a correct answer), and myclicked is 1
     * once the page is locked. Summing mycount gives totalNum, and summing myclicked gives number.
     */
    private int myscore[],mycount[],myclicked[];
    /**
     * Correct letter of each single-answer page, stored when the page is built. It stays null for
     * type 3 pages and for pages not yet instantiated.
     */
    private String myanswer[];
    /**
     * Enlarged-picture dialog. It is replaced by a new one each time a question picture is tapped.
     */
    private Dialog bigImgdialog;
    private PhotoView mImageView;

    /**
     * Holds the views looked up from one inflated page so they are found once per inflation. It is
     * attached to the page as its tag.
     */
    class ViewHolder
    {
        LinearLayout layoutA;
        LinearLayout layoutB;
        LinearLayout layoutC;
        LinearLayout layoutD;
        ImageView imageA;
        ImageView imageB;
        ImageView imageC;
        ImageView imageD;
        ImageView questionImage;
        TextView titleText;
        TextView textA;
        TextView textB;
        TextView textC;
        TextView textD;
        TextView describeText;
        TextView answerText;
        LinearLayout downView;
        Button confirmButton;
    }

    /**
     * Sizes every per-position array to the store's size at construction, so the store must be
     * non-null and keep its size. If rows are added later, these arrays no longer cover every
     * position.
     */
    public StudentTestAdapter (StudentTestActivity context,DataStore store,boolean isNecessaryExerciseMode) {
        answerlist = new ArrayList<>();
        thisanswerlist = new ArrayList<>();
        mIsBackProblemModel = false;
        this.context = context;
        this.datas = store;
        this.mIsBackProblemModel = isNecessaryExerciseMode;
        mycount = new int[datas.size()];
        myscore = new int[datas.size()];
        myclicked = new int[datas.size()];
        myanswer = new String[datas.size()];
        mSqLiteUtils = new SQLiteUtils(context);
        mSQLiteUtilsError = new SQLiteUtilsError(context);
        mSQLiteUtilsRecord = new SQLiteUtilsRecord(context);
        // Reads the student id from the "yunautoUSP" preference group under "stuid", passing 0 as
        // the fallback argument.
        userId = IApp.getIntValue("yunautoUSP","stuid",0);
        // Gives every position four empty slots, meaning nothing expected and nothing selected
        // yet.
        for (int i=0;i<datas.size();i++)
        {
            String a[] = new String[4];
            a[0] = "";a[1] = "";a[2] = "";a[3] = "";
            answerlist.add(a);
            thisanswerlist.add(a);
        }
    }

    /**
     * Toggles reveal mode. Calling notifyDataSetChanged rather than only setting the flag makes
     * already-built pages rebuild in the new mode.
     */
    public void setBackProblemModel(boolean isChange) {
        mIsBackProblemModel = isChange;
        notifyDataSetChanged();
    }

    /**
     * Starts the whole run over by replacing all per-page arrays with fresh zero or null arrays
     * and resetting both selection lists to empty slots, then rebuilds the pages. The activity's
     * r, e, totalNum and number are not touched here.
     */
    public void changeIsRecordShowStatus() {
        mycount = new int[datas.size()];
        myscore = new int[datas.size()];
        myclicked = new int[datas.size()];
        myanswer = new String[datas.size()];
        answerlist.clear();
        thisanswerlist.clear();
        for (int i=0;i<datas.size();i++)
        {
            String a[] = new String[4];
            a[0] = "";a[1] = "";a[2] = "";a[3] = "";
            answerlist.add(a);
            thisanswerlist.add(a);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null store, so the pager shows no pages instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container,  int position, @NonNull Object object) {
        // Detaches the page from the pager and forgets it in the cache list, so a destroyed view
        // is not handed out again.
        container.removeView((View)object);
        mCaches.remove(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Captures the page count before the pager re-queries positions, because the pager calls
        // getItemPosition for each page it holds during super.notifyDataSetChanged.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Each query uses up one count. For example, after notifyDataSetChanged with 3 pages, the
        // next three queries return POSITION_NONE, so those pages are destroyed and rebuilt. Later
        // queries fall back to the default POSITION_UNCHANGED, which keeps ordinary swipes from
        // rebuilding pages.
        if ( mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Binds the page at position in a fixed order: reset the hidden parts, build the tap
        // listener, fill the title, options and explanation, choose among reveal, replay and live
        // mode, load the picture, then add the view to the container.
        View view = null;
        ViewHolder viewHolder = null;
        // With no cached view, inflates a new page with no parent, so the pager supplies its
        // layout params on addView, and stores a freshly filled holder as the view's tag.
        if (mCaches.size()==0) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.student_test_view, null);
            viewHolder.titleText = view.findViewById(R.id.stv_title);
            viewHolder.layoutA = view.findViewById(R.id.stv_a_lay);
            viewHolder.layoutB = view.findViewById(R.id.stv_b_lay);
            viewHolder.layoutC = view.findViewById(R.id.stv_c_lay);
            viewHolder.layoutD = view.findViewById(R.id.stv_d_lay);
            viewHolder.imageA = view.findViewById(R.id.stv_a_img);
            viewHolder.imageB = view.findViewById(R.id.stv_b_img);
            viewHolder.imageC = view.findViewById(R.id.stv_c_img);
            viewHolder.imageD = view.findViewById(R.id.stv_d_img);
            viewHolder.textA = view.findViewById(R.id.stv_a);
            viewHolder.textB = view.findViewById(R.id.stv_b);
            viewHolder.textC = view.findViewById(R.id.stv_c);
            viewHolder.textD = view.findViewById(R.id.stv_d);
            viewHolder.downView = view.findViewById(R.id.stv_downview);
            viewHolder.describeText = view.findViewById(R.id.student_test_describe);
            viewHolder.questionImage = view.findViewById(R.id.student_test_image);
            viewHolder.confirmButton = view.findViewById(R.id.stv_confirm);
            viewHolder.answerText = view.findViewById(R.id.answer_tv);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
            view = mCaches.removeFirst();
        }

        // Hides the explanation panel and the picture before binding, so a page starts without
        // leftovers and only the branches below reveal them.
        viewHolder.downView.setVisibility(View.GONE);
        viewHolder.questionImage.setVisibility(View.GONE);

        String title = null;
        SpannableStringBuilder stylename = null;
        ImageSpan span = null;
        String explan = null;

        // AppException from the store and IOException from the picture size lookup both end here.
        // The exception is printed and the page is still added with whatever had been bound before
        // the failure.
        try {
            final String type = datas.getString(position,"type").trim();
            final String tid = datas.getString(position,"tid").trim();
            final String chapter = datas.getString(position,"chapter").trim();
            final String sub = datas.getString(position,"sub").trim();
            // Copies the holder into a variable that the anonymous listener can capture, since
            // viewHolder is reassigned above and is not effectively final.
            ViewHolder finalViewHolder = viewHolder;
            // A single listener serves the four option rows and the confirm button, and the view
            // id picks the branch. The position, type, tid, chapter and sub it uses are fixed when
            // the page is built.
            View.OnClickListener myOnClickLintener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Marks the row as touched in the store before any other check, so even a
                        // tap on an already locked page sets isClick.
                        datas.put(position,"isClick",true);
                    }catch (AppException e)
                    {
                        e.printStackTrace();
                    }
                    // Correct letter for single-answer pages. It is null on type 3 pages, whose
                    // branches never read it.
                    String osanswer = myanswer[position];
                    // Only the first answer counts. Single-answer pages lock on their first tap
                    // right here, while multi-select pages stay open for toggling until a
                    // successful confirm sets the flag.
                    if (myclicked[position] == 0)
                    {
                        if (!type.equals("3"))
                            myclicked[position] = 1;
                        switch (v.getId())
                        {
                            case R.id.stv_confirm:
                                // Current toggles of this multi-select page, compared below with
                                // its expected array.
                                String a[] = thisanswerlist.get(position);
                                // The nested checks show the empty-selection toast only when all
                                // four slots are "". Breaking out then leaves myclicked at 0 and
                                // the confirm button visible, so the user can choose and confirm
                                // again.
                                if (a[0].equals(""))
                                {
                                    if (a[1].equals(""))
                                    {
                                        if (a[2].equals(""))
                                        {
                                            if (a[3].equals(""))
                                            {
                                                context.showToast(R.string.stv_none);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Hides the button and locks the page, so it is graded exactly
                                // once.
                                finalViewHolder.confirmButton.setVisibility(View.GONE);
                                myclicked[position] = 1;
                                String b[] = answerlist.get(position);
                                // The user's answer as stored is the four slots joined together.
                                // For example, selections A and C give "A"+""+"C"+"" = "AC".
                                StringBuffer ss = new StringBuffer();
                                for (String s : a)
                                    ss.append(s);
                                // Correct only when all four slots match exactly. For example,
                                // expected {"A","","C",""} against chosen {"A","","",""} differs
                                // in slot 2 and is graded wrong, since partial selections earn
                                // nothing.
                                if (a[0].equals(b[0]) && a[1].equals(b[1]) && a[2].equals(b[2]) && a[3].equals(b[3]))
                                {
                                    // Earns this page's worth, which is 1 for multi-select pages.
                                    // It is stored per position so the total can be re-summed
                                    // below.
                                    mycount[position] = myscore[position];
                                    context.r++;
                                    // Saves a correct answer with result flag "0" through both
                                    // record helpers. SQLiteUtilsRecord is called on the class
                                    // here, while the single-answer branches call it on the
                                    // mSQLiteUtilsRecord instance.
                                    SQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),ss.toString(),"0");
                                    mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),ss.toString(),"0");
                                    // A correct multi-select answer moves the pager to the next
                                    // page unless this is the last one.
                                    if (type.equals("3"))
                                    {
                                        if (position!=datas.size()-1)
                                            context.setCurrentView(position+1);
                                    }
                                } else {
                                    // A wrong answer bumps the wrong counter, saves result flag
                                    // "1" and adds the question, with its sub value, to the error
                                    // store.
                                    context.e++;
                                    SQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType), "1",chapter,String.valueOf(userId),ss.toString(),"0");
                                    mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType), "1",chapter,String.valueOf(userId),ss.toString(),"0");
                                    mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType), String.valueOf(userId),sub);
                                }

                                // Colours each option from its expected slot b and chosen slot a.
                                // Expected and chosen gives the right mark; expected but not
                                // chosen gives the letter's own selected icon in the primary
                                // colour; chosen but not expected gives the error mark in red;
                                // neither gives the plain icon. The B, C and D blocks below repeat
                                // this rule. For example, expected "AB" with chosen "AC" shows A
                                // right, B selected, C error and D plain.
                                if (b[0].equals("A") && a[0].equals("A"))
                                {
                                    finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                    finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (b[0].equals("A") && !a[0].equals("A"))
                                {
                                    finalViewHolder.imageA.setImageResource(R.mipmap.a_selected);
                                    finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (!b[0].equals("A") && a[0].equals("A"))
                                {
                                    finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                    finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                else
                                {
                                    finalViewHolder.imageA.setImageResource(R.mipmap.a_noselected);
                                    finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                }

                                if (b[1].equals("B") && a[1].equals("B"))
                                {
                                    finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                    finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (b[1].equals("B") && !a[1].equals("B"))
                                {
                                    finalViewHolder.imageB.setImageResource(R.mipmap.b_selected);
                                    finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (!b[1].equals("B") && a[1].equals("B"))
                                {
                                    finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                    finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                else
                                {
                                    finalViewHolder.imageB.setImageResource(R.mipmap.b_noselected);
                                    finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                }

                                if (b[2].equals("C") && a[2].equals("C"))
                                {
                                    finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                    finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (b[2].equals("C") && !a[2].equals("C"))
                                {
                                    finalViewHolder.imageC.setImageResource(R.mipmap.c_selected);
                                    finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (!b[2].equals("C") && a[2].equals("C"))
                                {
                                    finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                    finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                else
                                {
                                    finalViewHolder.imageC.setImageResource(R.mipmap.c_noselected);
                                    finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                }

                                if (b[3].equals("D") && a[3].equals("D"))
                                {
                                    finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                    finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (b[3].equals("D") && !a[3].equals("D"))
                                {
                                    finalViewHolder.imageD.setImageResource(R.mipmap.d_selected);
                                    finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }
                                else if (!b[3].equals("D") && a[3].equals("D"))
                                {
                                    finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                    finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }
                                else
                                {
                                    finalViewHolder.imageD.setImageResource(R.mipmap.d_noselected);
                                    finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                }

                                // Lets the activity refresh its display now that r or e has
                                // changed.
                                context.setRE();
                                finalViewHolder.downView.setVisibility(View.VISIBLE);
                                // Builds the expected answer text, for example "AB" from
                                // {"A","B","",""}, to show after the answer label in the panel.
                                StringBuffer ss2 = new StringBuffer();
                                for (String s : b)
                                    ss2.append(s);
                                finalViewHolder.answerText.setText(context.getResources().getString(R.string.answer) + ss2.toString());

                                // Totals are recomputed over every position rather than
                                // incremented, so they stay consistent however many pages were
                                // answered. For example, three locked pages with two correct give
                                // totalNum 2 and number 3.
                                context.totalNum = 0;
                                for (int i=0;i<mycount.length;i++)
                                    context.totalNum += mycount[i];
                                context.number = 0;
                                for (int i=0;i<myclicked.length;i++)
                                    context.number += myclicked[i];

                                break;

                            // Single-answer tap on A is compared with the stored correct letter. A
                            // match earns the score, saves flag "0" with answer "A", marks A and
                            // advances unless on the last page. Any other letter saves flag "1"
                            // with "A", logs the error, marks A red and the correct letter green.
                            // If the stored letter is none of A to D, nothing is drawn, but the
                            // page is already locked.
                            case R.id.stv_a_lay:
                                if (!type.equals("3"))
                                {
                                    if (osanswer.equals("A"))
                                    {
                                        mycount[position] = myscore[position];
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"A","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"A","0");
                                        context.r++;
                                        finalViewHolder.imageA.setImageResource(R.mipmap.a_selected);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position!=datas.size()-1)
                                            context.setCurrentView(position+1);
                                    }
                                    else if (osanswer.equals("B"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"A","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"A","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    else if (osanswer.equals("C"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"A","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"A","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    else if (osanswer.equals("D"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"A","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"A","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                else
                                {
                                    // Multi-select tap on A toggles slot 0 between "A" and "". The
                                    // selected state is painted in blue and the cleared state in
                                    // plain grey, and nothing is graded until confirm.
                                    a = thisanswerlist.get(position);
                                    if (a[0].equals(""))
                                    {
                                        a[0] = "A";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.a_blue);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }
                                    else
                                    {
                                        a[0]  = "";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.a_noselected);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }

                                break;
                            // Same handling as A for option B. On a single-answer page the saved
                            // user answer is "B", and on a multi-select page the tap toggles slot
                            // 1.
                            case R.id.stv_b_lay:
                                if (!type.equals("3"))
                                {
                                    if (osanswer.equals("A"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"B","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"B","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }
                                    else if (osanswer.equals("B"))
                                    {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"B","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"B","0");
                                        finalViewHolder.imageB.setImageResource(R.mipmap.b_selected);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position!=datas.size()-1)
                                            context.setCurrentView(position+1);
                                    }
                                    else if (osanswer.equals("C"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"B","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"B","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    else if (osanswer.equals("D"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"B","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"B","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }

                                }
                                else
                                {
                                    a = thisanswerlist.get(position);
                                    if (a[1].equals(""))
                                    {
                                        a[1] = "B";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageB.setImageResource(R.mipmap.b_blue);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }
                                    else
                                    {
                                        a[1]  = "";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageB.setImageResource(R.mipmap.b_noselected);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }

                                break;
                            // Same handling as A for option C. On a single-answer page the saved
                            // user answer is "C", and on a multi-select page the tap toggles slot
                            // 2.
                            case R.id.stv_c_lay:
                                if (!type.equals("3"))
                                {
                                    if (osanswer.equals("A"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"C","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"C","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }
                                    else if (osanswer.equals("B"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"C","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"C","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }
                                    else if (osanswer.equals("C"))
                                    {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"C","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"C","0");
                                        finalViewHolder.imageC.setImageResource(R.mipmap.c_selected);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position!=datas.size()-1)
                                            context.setCurrentView(position+1);
                                    }
                                    else if (osanswer.equals("D"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"C","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"C","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                else
                                {
                                    a = thisanswerlist.get(position);
                                    if (a[2].equals(""))
                                    {
                                        a[2] = "C";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageC.setImageResource(R.mipmap.c_blue);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }
                                    else
                                    {
                                        a[2]  = "";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageC.setImageResource(R.mipmap.c_noselected);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }

                                break;
                            // Same handling as A for option D. On a single-answer page the saved
                            // user answer is "D", and on a multi-select page the tap toggles slot
                            // 3.
                            case R.id.stv_d_lay:
                                if (!type.equals("3"))
                                {
                                    if (osanswer.equals("A"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"D","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"D","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }
                                    else if (osanswer.equals("B"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"D","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"D","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }
                                    else if (osanswer.equals("C"))
                                    {
                                        context.e++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"D","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"1",chapter,String.valueOf(userId),"D","0");
                                        mSQLiteUtilsError.insertErrorQuestion(tid,String.valueOf(context.questionType),String.valueOf(userId),sub);
                                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }
                                    else if (osanswer.equals("D"))
                                    {
                                        mycount[position] = myscore[position];
                                        context.r++;
                                        mSQLiteUtilsRecord.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"D","0");
                                        mSqLiteUtils.insertQuestion(tid,String.valueOf(context.questionType),"0",chapter,String.valueOf(userId),"D","0");
                                        finalViewHolder.imageD.setImageResource(R.mipmap.d_selected);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        if (position!=datas.size()-1)
                                            context.setCurrentView(position+1);
                                    }
                                }
                                else
                                {
                                    a = thisanswerlist.get(position);
                                    if (a[3].equals(""))
                                    {
                                        a[3] = "D";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageD.setImageResource(R.mipmap.d_blue);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }
                                    else
                                    {
                                        a[3]  = "";
                                        thisanswerlist.set(position,a);
                                        finalViewHolder.imageD.setImageResource(R.mipmap.d_noselected);
                                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }

                                break;
                        }
                        // On single-answer pages, any option tap opens the explanation panel
                        // showing the correct letter and re-sums the totals. Multi-select pages do
                        // this only in the confirm branch, so toggling options leaves the panel
                        // hidden.
                        if (!type.equals("3"))
                        {
                            context.setRE();
                            finalViewHolder.downView.setVisibility(View.VISIBLE);
                            finalViewHolder.answerText.setText(context.getResources().getString(R.string.answer) + osanswer);

                            context.totalNum = 0;
                            for (int i=0;i<mycount.length;i++)
                                context.totalNum += mycount[i];
                            context.number = 0;
                            for (int i=0;i<myclicked.length;i++)
                                context.number += myclicked[i];

                        }
                    }
                }
            };

            // The trimmed answer string is read once and drives the expected arrays, the reveal
            // and replay marking, and the answer text.
            final String answer = datas.getString(position,"answer").trim();
            // A missing or empty explanation becomes "" so the description view is cleared instead
            // of keeping text from an earlier binding.
            if (TextUtils.isEmpty(datas.getString(position,"explain")) || datas.getString(position,"explain").length()==0)
                explan = "";
            else
                explan = datas.getString(position,"explain").trim();

            // Multi-select page: the label is prefixed to the title, the multi-select icon is
            // added and the confirm button is shown. The expected slots are set by letter
            // containment, so answer "DCA" gives {"A","","C","D"} regardless of order and ignores
            // any other characters.
            if (type.equals("3"))
            {
                title = context.getString(R.string.stv_type3) + " " + datas.getString(position,"title");
                span = new ImageSpan(context,R.mipmap.duoxuan);
                finalViewHolder.confirmButton.setVisibility(View.VISIBLE);

                String b[] = new String[4];
                b[0] = "A";b[1] = "B";b[2] = "C";b[3] = "D";

                if (!answer.contains("A"))
                    b[0] = "";
                if (!answer.contains("B"))
                    b[1] = "";
                if (!answer.contains("C"))
                    b[2] = "";
                if (!answer.contains("D"))
                    b[3] = "";
                answerlist.set(position,b);

                finalViewHolder.describeText.setText(explan);
                // Every recognised question type is worth one point, and mycount copies this value
                // when answered correctly.
                myscore[position] = 1;
            }
            else if (type.equals("2"))
            {
                // Single-choice page: no confirm button, and the correct letter is kept in
                // myanswer for the listener to compare against.
                title = context.getString(R.string.stv_type2) + " " + datas.getString(position,"title");
                span = new ImageSpan(context,R.mipmap.danxuan);
                finalViewHolder.confirmButton.setVisibility(View.GONE);

                myanswer[position] = answer;
                finalViewHolder.describeText.setText(explan);
                myscore[position] = 1;
            }
            else if (type.equals("1"))
            {
                // True/false-style page labelled with the type-1 string. It is graded exactly like
                // type 2, and it only shows the option rows whose keys are present in the row.
                title = context.getString(R.string.stv_type1) + " " + datas.getString(position,"title");
                span = new ImageSpan(context,R.mipmap.panduan);
                finalViewHolder.confirmButton.setVisibility(View.GONE);

                myanswer[position] = answer;
                finalViewHolder.describeText.setText(explan);
                myscore[position] = 1;
            }
            else
            {
                // Unknown types get an empty, icon-less title. myscore stays 0 and myanswer stays
                // unset for that position.
                title = "";
                span = null;
            }

            // The type icon replaces the first three characters of the title, so the label plus
            // its separating space is expected to cover at least those characters.
            stylename = new SpannableStringBuilder(title);
            if (span != null)
                stylename.setSpan(span,0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalViewHolder.titleText.setText(stylename);
            // An option row is shown only when the row has that key, and its text is cleared
            // otherwise so a reused view does not keep an old option. The same rule applies to B,
            // C and D.
            if (datas.containsItem(position,"a"))
            {
                finalViewHolder.layoutA.setVisibility(View.VISIBLE);
                finalViewHolder.textA.setText(datas.getString(position,"a"));
            }
            else
            {
                finalViewHolder.layoutA.setVisibility(View.GONE);
                finalViewHolder.textA.setText("");
            }

            if (datas.containsItem(position,"b"))
            {
                finalViewHolder.layoutB.setVisibility(View.VISIBLE);
                finalViewHolder.textB.setText(datas.getString(position,"b"));
            }
            else
            {
                finalViewHolder.layoutB.setVisibility(View.GONE);
                finalViewHolder.textB.setText("");
            }

            if (datas.containsItem(position,"c"))
            {
                finalViewHolder.layoutC.setVisibility(View.VISIBLE);
                finalViewHolder.textC.setText(datas.getString(position,"c"));
            }
            else
            {
                finalViewHolder.layoutC.setVisibility(View.GONE);
                finalViewHolder.textC.setText("");
            }

            if (datas.containsItem(position,"d"))
            {
                finalViewHolder.layoutD.setVisibility(View.VISIBLE);
                finalViewHolder.textD.setText(datas.getString(position,"d"));
            }
            else
            {
                finalViewHolder.layoutD.setVisibility(View.GONE);
                finalViewHolder.textD.setText("");
            }
            ViewHolder finalViewHolder1 = viewHolder;
            // Reveal mode. For single-answer pages, the if/else chain marks only the first of A to
            // D found in the answer. For multi-select pages, every expected letter gets the right
            // mark. The panel is shown, confirm is hidden and no listener is set in this branch.
            if (mIsBackProblemModel) {
                if (!type.equals("3"))
                {
                    if (answer.contains("A"))
                    {
                        finalViewHolder.imageA.setImageResource(R.mipmap.a_selected);
                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    else if (answer.contains("B"))
                    {
                        finalViewHolder1.imageB.setImageResource(R.mipmap.b_selected);
                        finalViewHolder1.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    else if (answer.contains("C"))
                    {
                        finalViewHolder.imageC.setImageResource(R.mipmap.c_selected);
                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    else if (answer.contains("D"))
                    {
                        finalViewHolder.imageD.setImageResource(R.mipmap.d_selected);
                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                }
                else
                {
                    String[] a = answerlist.get(position);
                    if (a[0].equals("A"))
                    {
                        finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                        finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (a[1].equals("B"))
                    {
                        finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                        finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (a[2].equals("C"))
                    {
                        finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                        finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                    if (a[3].equals("D"))
                    {
                        finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                        finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                }
                finalViewHolder.downView.setVisibility(View.VISIBLE);
                finalViewHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                finalViewHolder.confirmButton.setVisibility(View.GONE);

            } else {
                // Looks up an answer this user already saved for this question and type, using the
                // same tid, questionType and userId the listener writes. A hit is drawn as a
                // finished page instead of a live one.
                Records records = mSQLiteUtilsRecord.queryRecord(tid, String.valueOf(context.questionType),"0", String.valueOf(userId));
                if (records != null) {
                    String uanswer = records.getUanswer();

                    if (!type.equals("3"))
                    {
                        // Replay for a single-answer page is driven by the correct letter. If the
                        // stored letter matches, only that option gets its selected icon;
                        // otherwise the stored letter is marked red as an error and the correct
                        // one green as right.
                        if (answer.equals("A"))
                        {
                            if (uanswer.equals(answer))
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.a_selected);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("B"))
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("C"))
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("D"))
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                        else if (answer.equals("B"))
                        {
                            if (uanswer.equals(answer))
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.b_selected);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("A"))
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("C"))
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("D"))
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                        else if (answer.equals("C"))
                        {
                            if (uanswer.equals(answer))
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.c_selected);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("A"))
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("B"))
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("D"))
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                        else if (answer.equals("D"))
                        {
                            if (uanswer.equals(answer))
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.d_selected);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("A"))
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("B"))
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else if (uanswer.equals("C"))
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    }
                    else
                    {
                        // Replay for a multi-select page turns the stored answer into four slots
                        // by containment, for example "AC" into {"A","","C",""}, then compares
                        // them slot by slot with the expected array.
                        String[] b = new String[4];
                        b[0] = "A";b[1] = "B";b[2] = "C";b[3] = "D";

                        if (!uanswer.contains("A"))
                            b[0] = "";
                        if (!uanswer.contains("B"))
                            b[1] = "";
                        if (!uanswer.contains("C"))
                            b[2] = "";
                        if (!uanswer.contains("D"))
                            b[3] = "";

                        String[] a = answerlist.get(position);
                        // Chosen and expected gives the right mark; chosen but not expected gives
                        // the error mark. When the option was not chosen, it gets its selected
                        // icon only if it was expected (missed), and is left untouched otherwise.
                        // For example, expected "AB" with stored "AC" shows A right, B selected, C
                        // error and D unchanged. B, C and D follow the same pattern.
                        if (!b[0].equals(""))
                        {
                            if (a[0].equals(b[0]))
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        }
                        else
                        {
                            if (a[0].equals("A"))
                            {
                                finalViewHolder.imageA.setImageResource(R.mipmap.a_selected);
                                finalViewHolder.textA.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }

                        if (!b[1].equals(""))
                        {
                            if (a[1].equals(b[1]))
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        }
                        else
                        {
                            if (a[1].equals("B"))
                            {
                                finalViewHolder.imageB.setImageResource(R.mipmap.b_selected);
                                finalViewHolder.textB.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }

                        if (!b[2].equals(""))
                        {
                            if (a[2].equals(b[2]))
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        }
                        else
                        {
                            if (a[2].equals("C"))
                            {
                                finalViewHolder.imageC.setImageResource(R.mipmap.c_selected);
                                finalViewHolder.textC.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }

                        if (!b[3].equals(""))
                        {
                            if (a[3].equals(b[3]))
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_right);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                            else
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.selected_error);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.color_red_03));
                            }
                        }
                        else
                        {
                            if (a[3].equals("D"))
                            {
                                finalViewHolder.imageD.setImageResource(R.mipmap.d_selected);
                                finalViewHolder.textD.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }

                    }

                    // A replayed page always shows the panel with the correct answer and hides
                    // confirm. No listener is attached in this branch, so the page cannot be
                    // answered again.
                    finalViewHolder.downView.setVisibility(View.VISIBLE);
                    finalViewHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                    finalViewHolder.confirmButton.setVisibility(View.GONE);

                } else {
                    // Live page: every option row and the confirm button share the listener built
                    // above.
                    finalViewHolder1.layoutA.setOnClickListener(myOnClickLintener);
                    finalViewHolder1.layoutB.setOnClickListener(myOnClickLintener);
                    finalViewHolder1.layoutC.setOnClickListener(myOnClickLintener);
                    finalViewHolder1.layoutD.setOnClickListener(myOnClickLintener);
                    finalViewHolder1.confirmButton.setOnClickListener(myOnClickLintener);

                    // Starts this position with a new empty selection, so toggles made before the
                    // page was destroyed and rebuilt are discarded.
                    thisanswerlist.set(position, new String[]{"", "", "", ""});
                    finalViewHolder1.imageA.setImageResource(R.mipmap.a_noselected);
                    finalViewHolder1.imageB.setImageResource(R.mipmap.b_noselected);
                    finalViewHolder1.imageC.setImageResource(R.mipmap.c_noselected);
                    finalViewHolder1.imageD.setImageResource(R.mipmap.d_noselected);

                    // The panel stays hidden until an answer is graded, and confirm is shown only
                    // for multi-select pages.
                    finalViewHolder1.downView.setVisibility(View.GONE);

                    if ("3".equals(type)) {
                        finalViewHolder1.confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        finalViewHolder1.confirmButton.setVisibility(View.GONE);
                    }
                }
            }

            if (datas.containsItem(position,"image"))
            {
                finalViewHolder.questionImage.setVisibility(View.VISIBLE);
                final String imageUrl = "file:///android_asset/km1_km4_imgs/" + datas.getString(position,"image").trim() + ".webp";
                String imageUrl2 = "km1_km4_imgs/" + datas.getString(position,"image").trim() + ".webp";
                //获取图像的原始大小
                ImageUtils.ImageBean imageBean =  ImageUtils.getWebpSize(context, imageUrl2);
                // The asset's own width and height decide below how the image view is laid out.
                int width = imageBean.getWidth();

                int height = imageBean.getHeight();

                // A picture more than 30 px taller than wide is sized by its content width. For
                // example, 400x500 takes this branch, while 500x520 (a 20 px difference) and any
                // landscape picture get a fixed width of 720. Both branches cap the height at 600
                // and let bounds follow the aspect ratio.
                if(width < height && height -width > 30){
                    ViewGroup.LayoutParams lp =  finalViewHolder.questionImage.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    finalViewHolder.questionImage.setMaxHeight(600);
                    finalViewHolder.questionImage.setLayoutParams(lp);
                    finalViewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    finalViewHolder.questionImage.setAdjustViewBounds(true);//调整边界
                }else{
                    ViewGroup.LayoutParams lp =  finalViewHolder.questionImage.getLayoutParams();
                    lp.width = 720;
                    finalViewHolder.questionImage.setLayoutParams(lp);
                    finalViewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    finalViewHolder.questionImage.setMaxHeight(600);
                    finalViewHolder.questionImage.setAdjustViewBounds(true);//调整边界
                }

                // CenterInside is applied to both static bitmaps and animated WebP drawables.
                // WebpDrawableTransformation is the wrapper that carries the transform to animated
                // frames.
                CenterInside centerInside = new CenterInside();
                Glide.with(finalViewHolder.questionImage).load(imageUrl)
                        .optionalTransform(centerInside)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                        .into(finalViewHolder.questionImage);

                // Each tap builds a new enlarged-picture dialog for this page's URL before showing
                // it, so initBigImg must run first to assign bigImgdialog.
                finalViewHolder.questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initBigImg(imageUrl);
                        bigImgdialog.show();
                    }
                });
            }
            else
            {
                finalViewHolder.questionImage.setVisibility(View.GONE);
            }

        } catch (AppException | IOException e) {
            e.printStackTrace();
        }


        container.addView(view);
        return view;
    }


    /**大图*/
    private void initBigImg(String url) {
        // Builds the full-screen viewer for one picture: a new dialog with the custom style, a
        // PhotoView loaded by Glide with the same CenterInside handling as the page, zoom gestures
        // enabled with enable(), and a tap that dismisses the dialog. The dialog is replaced on
        // each call and is not shown here.
        bigImgdialog = new Dialog(context, R.style.custom_dialog_style);
        mImageView = getImageView();
        CenterInside centerInside = new CenterInside();
        Glide.with(mImageView).load(url)
                .optionalTransform(centerInside)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .into(mImageView);
        //初始化photoview
        mImageView.enable();
        bigImgdialog.setContentView(mImageView);
        final Window window = bigImgdialog.getWindow();
        // Stretches the dialog window across the whole screen so the zoomable view has the full
        // area. This is done after setContentView, once the window holds its content.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击关闭Dialog
                bigImgdialog.dismiss();
            }
        });
    }
    private PhotoView getImageView() {
        // Creates the zoomable view with CENTER scaling, full width and no padding. A placeholder
        // is decoded from the default_03 resource so something shows until Glide's load finishes.
        PhotoView view = new PhotoView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setPadding(0, 0, 0, 0);
        Drawable drawable = null;
        // try-with-resources closes the resource stream. If reading fails, the drawable stays null
        // and the view is left empty until Glide sets the picture.
        try (InputStream in = context.getResources().openRawResource(R.mipmap.default_03)) {
            drawable = BitmapDrawable.createFromStream(in,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setImageDrawable(drawable);

        return view;
    }
}
