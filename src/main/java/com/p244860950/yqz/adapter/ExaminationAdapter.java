/*
 * Builds one ViewPager page per question row held in a DataStore: a title with a type icon, up to
 * four options, an explanation panel and an optional image. Question types "1" and "2" are graded
 * on the first option tap, while type "3" lets options be toggled and is graded only when the
 * confirm button is pressed. Grading writes "isClick", "selectAnswer" and "status" back into the
 * row, so a page built again later draws the graded state from the data rather than from its old
 * view. Grading also updates the per-position arrays and the activity's shared counters r, e,
 * totalNum and number, records wrong questions through SQLiteUtilsError, and moves the pager to
 * the next page. Tapping the question image opens a full-screen zoomable dialog built by
 * initBigImg.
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
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.ImageUtils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.ExaminationActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class ExaminationAdapter extends PagerAdapter {

    /**
     * Question rows indexed by page position. They are read for type, tid, sub, answer, explain,
     * title, options a to d and image, and written with "isClick", "selectAnswer" and "status"
     * when the user answers.
     */
    private DataStore datas;
    /**
     * Points earned per position. A correct grade copies myscore into it, and the confirm and
     * single-tap paths both sum the whole array into context.totalNum.
     */
    private int[] mycount;
    /**
     * Points available per position. instantiateItem sets the entry to 1 when it binds a type "1",
     * "2" or "3" page, so a position whose page was never built still holds 0 here.
     */
    private int[] myscore;
    /**
     * Per-position lock: 0 while the question can still be answered, 1 once graded. The listener
     * ignores taps while it is 1, and the sum of the array becomes context.number, the count of
     * graded questions.
     */
    private int[] myclicked;

    /**
     * Correct letter for single-answer questions, filled in when the page is bound. Type "3"
     * entries are left unset because their branches never compare this value.
     */
    private String[] myanswer;
    /**
     * Per position, a four-slot array of the correct letters, with "" where an option is not part
     * of the answer. For example, answer "AC" becomes {"A","","C",""}. The constructor stores the
     * caller's list object itself, so the slots written for type "3" are visible to the caller.
     */
    private ArrayList<String[]> answerlist = new ArrayList<>();
    /**
     * Per position, a four-slot array of the options the user has toggled on a type "3" question,
     * in the same layout as answerlist. The listener mutates the arrays in place. Each entry must
     * exist before its page is tapped, because get(position) is called without a check.
     */
    private ArrayList<String[]> thisanswerlist = new ArrayList<>();

    /**
     * Activity that owns the pager. It is used for inflation, resources and toasts, and its fields
     * r, e, totalNum, number and questionType and its methods setCurrentView and setRE are driven
     * by grading.
     */
    private ExaminationActivity context;
    /**
     * Number of upcoming getItemPosition calls that should still answer POSITION_NONE. It is armed
     * by notifyDataSetChanged.
     */
    private int mChildCount = 0;
    /**
     * Pool of page views. instantiateItem inflates a fresh view when the pool is empty, and
     * destroyItem drops a destroyed page from it.
     */
    private LinkedList<View> mCaches = new LinkedList<>();
    private SQLiteUtils sqLiteUtils;
    /**
     * Receives one insertErrorQuestion call for each wrong grade, with the question's tid, the
     * activity's questionType, the user id and sub, all as strings.
     */
    private SQLiteUtilsError sqLiteUtilsError;
    /**
     * Read once at construction and passed as a string to every wrong-question record.
     */
    private int userId = 0;

    /**
     * Rebuilt by initBigImg on each image tap, then shown by the tap handler.
     */
    private Dialog bigImgdialog;
    private PhotoView mImageView;
    /**
     * The three int arrays and myanswer are sized once from datas.size() here. So datas must be
     * non-null at construction, and positions beyond this size have no slot in them.
     */
    public ExaminationAdapter(ExaminationActivity context, DataStore datas, ArrayList<String[]> answerlist, ArrayList<String[]> thisanswerlist){
        this.context = context;
        this.datas = datas;
        this.answerlist = answerlist;
        this.thisanswerlist = thisanswerlist;

        mycount = new int[datas.size()];
        myscore = new int[datas.size()];
        myclicked = new int[datas.size()];

        myanswer = new String[datas.size()];

        sqLiteUtils = new SQLiteUtils(context);
        sqLiteUtilsError = new SQLiteUtilsError(context);

        userId = IApp.getIntValue("yunautoUSP", "stuid", 0);
    }

    @Override
    public int getCount() {
        // A null store is treated as zero pages.
        return datas == null ? 0 : datas.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page view. It is also removed from the pool so a destroyed view is not
        // handed out again.
        container.removeView((View) object);
        mCaches.remove(object);
    }
    /**
     * Forwards to notifyDataSetChanged, which makes the pager rebuild the pages it currently
     * holds.
     */
    public void removePosition(){
        notifyDataSetChanged();
    }
    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }
    @Override
    public int getItemPosition(Object object) {
        if(mChildCount > 0){
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ViewHolder holder = null;
        View view = null;
        if(mCaches.size() == 0){
            holder = new ViewHolder();
            // Inflated without a parent; the view is attached to the container at the end of this
            // method.
            view = LayoutInflater.from(context).inflate(R.layout.student_test_view, null);
            holder.titleText = view.findViewById(R.id.stv_title);
            holder.optionALayout = view.findViewById(R.id.stv_a_lay);
            holder.optionBLayout = view.findViewById(R.id.stv_b_lay);
            holder.optionCLayout = view.findViewById(R.id.stv_c_lay);
            holder.optionDLayout = view.findViewById(R.id.stv_d_lay);
            holder.optionAImage = view.findViewById(R.id.stv_a_img);
            holder.optionBImage = view.findViewById(R.id.stv_b_img);
            holder.optionCImage = view.findViewById(R.id.stv_c_img);
            holder.optionDImage = view.findViewById(R.id.stv_d_img);
            holder.optionAText = view.findViewById(R.id.stv_a);
            holder.optionBText = view.findViewById(R.id.stv_b);
            holder.optionCText = view.findViewById(R.id.stv_c);
            holder.optionDText = view.findViewById(R.id.stv_d);
            holder.downView = view.findViewById(R.id.stv_downview);
            holder.describeText = view.findViewById(R.id.student_test_describe);
            holder.questionImage = view.findViewById(R.id.student_test_image);
            holder.confirmButton = view.findViewById(R.id.stv_confirm);
            holder.answerText = view.findViewById(R.id.answer_tv);
            // The holder is stored as the view's tag so the view's child references can be reached
            // from the view alone.
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
            view = mCaches.removeFirst();
        }

        // Final copy so the anonymous click listener can capture the holder.
        final ViewHolder viewHolder = holder;

        // The explanation panel stays hidden unless the graded-state branch below shows it again.
        viewHolder.downView.setVisibility(View.GONE);
        try {
            // "1" and "2" are single-answer types graded on the first tap; "3" is the
            // toggle-and-confirm type. Other values leave the title empty and the icon unset.
            final String type = datas.getString(position, "type").trim();

            // tid and sub are only used to identify the question in wrong-question records.
            final String tid = datas.getString(position, "tid").trim();

            final String sub = datas.getString(position, "sub").trim();

            // One listener is shared by the four option layouts and the confirm button, and it
            // dispatches on the tapped view's id. It captures position, type, tid, sub and the
            // holder, so it belongs to this binding of the page.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Set on every tap, including type "3" toggles before confirmation. That
                        // is why the rebuild check below also requires myclicked for type "3".
                        datas.put(position, "isClick", true);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // Read at tap time from the value stored during binding. It is null for type
                    // "3", whose branches never compare it.
                    String answer = myanswer[position];
                    // A graded question ignores further taps. Type "3" stays at 0 until confirm,
                    // so its options can be toggled any number of times.
                    if(myclicked[position] == 0){
                        // Single-answer questions lock on the first tap, before grading, so a
                        // second fast tap does nothing.
                        if(!type.equals("3")){
                            myclicked[position] = 1;
                        }
                        switch(view.getId()){
                            case R.id.stv_a_lay:
                                try {
                                    // In the A case this write happens for every type, type "3"
                                    // included. A type "3" confirm later overwrites it with the
                                    // comma-separated list.
                                    datas.put(position, "selectAnswer", "A");
                                } catch (AppException e) {
                                    e.printStackTrace();
                                }
                                if(!type.equals("3")){
                                    // A correct tap earns the position's score, marks status "1",
                                    // increments r and paints the tapped option with its selected
                                    // icon. A wrong tap increments e, marks status "0", records
                                    // the question and paints the tapped option red and the
                                    // correct one as right. For example, with answer "C", tapping
                                    // A shows A as an error and C as right.
                                    if(answer.equals("A")){
                                        mycount[position] = myscore[position];
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        context.r = context.r + 1;
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }else if(answer.equals("B")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }else if(answer.equals("C")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }else if(answer.equals("D")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    // Moves the pager on after grading unless this is the last
                                    // page. With 20 questions, position 19 stays where it is.
                                    if(position != datas.size() - 1){
                                        context.setCurrentView(position + 1);
                                    }
                                }else{
                                    // Type "3" toggle for A: slot 0 flips between "A" and "", and
                                    // the icon switches between the blue picked style and the grey
                                    // unpicked style. set() stores the same array object again.
                                    String[] thisanswer = thisanswerlist.get(position);
                                    if(thisanswer[0].equals("")){
                                        thisanswer[0] = "A";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_blue);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }else{
                                        thisanswer[0] = "";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.a_noselected);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            case R.id.stv_b_lay:

                                // Same grading as the A case with B as the tapped option. Here
                                // selectAnswer is written only for single-answer types, so a type
                                // "3" toggle of B leaves it unchanged.
                                if(!type.equals("3")){
                                    try {
                                        datas.put(position, "selectAnswer", "B");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    if(answer.equals("A")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }else if(answer.equals("B")){
                                        // B is correct: the position earns its score and only B is
                                        // repainted.
                                        mycount[position] = myscore[position];
                                        context.r = context.r + 1;
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }else if(answer.equals("C")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }else if(answer.equals("D")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    if(position != datas.size() - 1){
                                        context.setCurrentView(position + 1);
                                    }
                                }else{
                                    // Type "3" toggle for B uses slot 1 of the pick array,
                                    // flipping between "B" and "".
                                    String[] thisanswer = thisanswerlist.get(position);
                                    if(thisanswer[1].equals("")){
                                        thisanswer[1] = "B";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_blue);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }else{
                                        thisanswer[1] = "";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            case R.id.stv_c_lay:
                                // Same grading pattern with C as the tapped option; the correct
                                // option, if different, is shown as right next to C's error icon.
                                if(!type.equals("3")){
                                    try {
                                        datas.put(position, "selectAnswer", "C");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    if(answer.equals("A")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }else if(answer.equals("B")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }else if(answer.equals("C")){
                                        // C is correct: score copied into mycount, r incremented,
                                        // status "1".
                                        mycount[position] = myscore[position];
                                        context.r = context.r + 1;
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }else if(answer.equals("D")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    if(position != datas.size() - 1){
                                        context.setCurrentView(position + 1);
                                    }
                                }else{
                                    // Type "3" toggle for C uses slot 2 of the pick array.
                                    String[] thisanswer = thisanswerlist.get(position);
                                    if(thisanswer[2].equals("")){
                                        thisanswer[2] = "C";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_blue);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }else{
                                        thisanswer[2] = "";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            case R.id.stv_d_lay:
                                // Same grading pattern with D as the tapped option.
                                if(!type.equals("3")){
                                    try {
                                        datas.put(position, "selectAnswer", "D");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    if(answer.equals("A")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }else if(answer.equals("B")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }else if(answer.equals("C")){
                                        context.e = context.e + 1;
                                        try {
                                            datas.put(position, "status", "0");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                        viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                        viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                    }else if(answer.equals("D")){
                                        // D is correct: score copied into mycount, r incremented,
                                        // status "1".
                                        mycount[position] = myscore[position];
                                        context.r = context.r + 1;
                                        try {
                                            datas.put(position, "status", "1");
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                    }
                                    if(position != datas.size() - 1){
                                        context.setCurrentView(position + 1);
                                    }
                                }else{
                                    // Type "3" toggle for D uses slot 3 of the pick array.
                                    String[] thisanswer = thisanswerlist.get(position);
                                    if(thisanswer[3].equals("")){
                                        thisanswer[3] = "D";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_blue);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                                    }else{
                                        thisanswer[3] = "";
                                        thisanswerlist.set(position, thisanswer);
                                        viewHolder.optionDImage.setImageResource(R.mipmap.d_noselected);
                                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_grey_12));
                                    }
                                }
                                break;
                            // Grades a type "3" question from the toggled picks. This branch also
                            // refreshes the explanation and totals itself, because the block after
                            // the switch only runs for other types.
                            case R.id.stv_confirm:
                                String[] thisanswer = thisanswerlist.get(position);
                                // With nothing picked, a toast is shown and the question stays
                                // open: myclicked is not set and the button stays visible.
                                if(thisanswer[0].equals("") && thisanswer[1].equals("") && thisanswer[2].equals("") && thisanswer[3].equals("")){
                                    context.showToast(R.string.stv_none);
                                    break;
                                }
                                // The question locks here, so later option taps are ignored.
                                viewHolder.confirmButton.setVisibility(View.GONE);
                                myclicked[position] = 1;
                                String[] rightanswer = answerlist.get(position);
                                // All-or-nothing grading: all four slots must match exactly. For
                                // example, with answer "AC" the right array is {"A","","C",""};
                                // picking only A leaves slot 2 as "" instead of "C", so the
                                // question counts as wrong, e increases and an error row is
                                // recorded.
                                if(thisanswer[0].equals(rightanswer[0]) && thisanswer[1].equals(rightanswer[1]) && thisanswer[2].equals(rightanswer[2]) && thisanswer[3].equals(rightanswer[3])){
                                    mycount[position] = myscore[position];
                                    context.r = context.r + 1;
                                    try {
                                        datas.put(position, "status", "1");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    context.e = context.e + 1;
                                    try {
                                        datas.put(position, "status", "0");
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                    sqLiteUtilsError.insertErrorQuestion(tid, String.valueOf(context.questionType), String.valueOf(userId), sub);
                                }

                                // The pager advances to the next page unless this is the last
                                // question.
                                if(type.equals("3")){
                                    if(position != datas.size() - 1){
                                        context.setCurrentView(position + 1);
                                    }
                                }
                                // Stored as a comma-separated list, "0" marking an unselected option
                                StringBuilder stringBuilder1 = new StringBuilder();
                                // Unpicked slots are written as "0" and a comma follows every
                                // slot. For example, picks {"A","","C",""} become "A,0,C,0" once
                                // the final comma is removed. The pick array has four slots, so
                                // the builder is never empty when deleteCharAt runs.
                                for(String s : thisanswer){
                                    if(!TextUtils.isEmpty(s)){
                                        stringBuilder1.append(s);
                                    }else{
                                        stringBuilder1.append("0");
                                    }
                                    stringBuilder1.append(',');
                                }
                                try {
                                    datas.put(position, "selectAnswer", stringBuilder1.deleteCharAt(stringBuilder1.length() - 1).toString());
                                } catch (AppException e) {
                                    e.printStackTrace();
                                }
                                // Each option is painted by its own rule. A correct option that
                                // was picked gets the right icon, and a correct option that was
                                // missed gets its selected letter icon. Any option that is not
                                // part of the answer is painted red as an error, whether or not it
                                // was picked.
                                if(rightanswer[0].equals("A") && thisanswer[0].equals("A")){
                                    viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                    viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else if(rightanswer[0].equals("A") && !thisanswer[0].equals("A") ){
                                    viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                                    viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else{
                                    viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                    viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }

                                if(rightanswer[1].equals("B") && thisanswer[1].equals("B")){
                                    viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                    viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else if(rightanswer[1].equals("B") && !thisanswer[1].equals("B")){
                                    viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                                    viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else{
                                    viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                    viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }

                                if(rightanswer[2].equals("C") && thisanswer[2].equals("C")){
                                    viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                    viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else if(rightanswer[2].equals("C") && !thisanswer[2].equals("C")){
                                    viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                                    viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else{
                                    viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                    viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }

                                if(rightanswer[3].equals("D") && thisanswer[3].equals("D")){
                                    viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                    viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else if(rightanswer[3].equals("D") && !thisanswer[3].equals("D")){
                                    viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                                    viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else{
                                    viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                    viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                }

                                // The answer line joins the four correct slots and empty slots
                                // vanish, so {"A","","C",""} is shown as "AC".
                                context.setRE();
                                viewHolder.downView.setVisibility(View.VISIBLE);
                                StringBuilder stringBuilder = new StringBuilder();
                                for(String s : rightanswer){
                                    stringBuilder.append(s);
                                }
                                viewHolder.answerText.setText(context.getResources().getString(R.string.answer) + stringBuilder.toString());

                                // Totals are recomputed from scratch each time rather than
                                // incremented. totalNum is the sum of earned points and number is
                                // the count of graded positions.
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
                        // Single-answer finish after any option tap: reveal the explanation with
                        // the stored correct letter, then recompute the same two totals as the
                        // confirm path.
                        if(!type.equals("3")){
                            context.setRE();
                            viewHolder.downView.setVisibility(View.VISIBLE);

                            viewHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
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
            String title = "";
            String answer = datas.getString(position, "answer").trim();
            // A missing or empty explanation becomes "", and only non-empty text is trimmed.
            String describe = datas.getString(position, "explain");
            if (TextUtils.isEmpty(describe)) {
                describe = "";
            }
            if (describe.length() != 0) {
                describe = describe.trim();
            }
            ImageSpan imageSpan = null;
            // For type "3", the answer string is turned into the four-slot right-answer array by
            // letter membership. For example, "BD" gives {"","B","","D"}. The array is rebuilt and
            // stored in answerlist on every bind.
            if(type.equals("3")){
                title = context.getString(R.string.stv_type3) + " " + datas.getString(position, "title");
                imageSpan = new ImageSpan(context, R.mipmap.duoxuan);
                viewHolder.confirmButton.setVisibility(View.VISIBLE);
                String[] itemanswer = {"A", "B", "C", "D"};
                if (!answer.contains("A")) {
                    itemanswer[0] = "";
                }
                if (!answer.contains("B")) {
                    itemanswer[1] = "";
                }
                if (!answer.contains("C")) {
                    itemanswer[2] = "";
                }
                if (!answer.contains("D")) {
                    itemanswer[3] = "";
                }
                answerlist.set(position, itemanswer);
                viewHolder.describeText.setText(describe);
                myscore[position] = 1;
            }else if(type.equals("2")){
                title = context.getString(R.string.stv_type2) + " " + datas.getString(position, "title");
                imageSpan = new ImageSpan(context, R.mipmap.danxuan);
                viewHolder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                viewHolder.describeText.setText(describe);
                myscore[position] = 1;
            }else if(type.equals("1")){
                title = context.getString(R.string.stv_type1) + " " + datas.getString(position, "title");
                imageSpan = new ImageSpan(context, R.mipmap.panduan);
                viewHolder.confirmButton.setVisibility(View.GONE);
                myanswer[position] = answer;
                viewHolder.describeText.setText(describe);
                myscore[position] = 1;
            }

            // The type icon is drawn in place of the first three characters of the title, the
            // start of the type label, so the title must be at least three characters long.
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            builder.setSpan(imageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.titleText.setText(builder);

            // Each option row is shown only when the row has that key. Its text is cleared
            // otherwise so a reused view shows no stale option.
            if(datas.containsItem(position, "a")){
                viewHolder.optionALayout.setVisibility(View.VISIBLE);
                viewHolder.optionAText.setText(datas.getString(position, "a"));
            }else{
                viewHolder.optionALayout.setVisibility(View.GONE);
                viewHolder.optionAText.setText("");
            }
            if(datas.containsItem(position, "b")){
                viewHolder.optionBLayout.setVisibility(View.VISIBLE);
                viewHolder.optionBText.setText(datas.getString(position, "b"));
            }else{
                viewHolder.optionBLayout.setVisibility(View.GONE);
                viewHolder.optionBText.setText("");
            }
            if(datas.containsItem(position, "c")){
                viewHolder.optionCLayout.setVisibility(View.VISIBLE);
                viewHolder.optionCText.setText(datas.getString(position, "c"));
            }else{
                viewHolder.optionCLayout.setVisibility(View.GONE);
                viewHolder.optionCText.setText("");
            }
            if(datas.containsItem(position, "d")){
                viewHolder.optionDLayout.setVisibility(View.VISIBLE);
                viewHolder.optionDText.setText(datas.getString(position, "d"));
            }else{
                viewHolder.optionDLayout.setVisibility(View.GONE);
                viewHolder.optionDText.setText("");
            }

            // Draws the graded state instead of wiring taps. Single-answer pages need only
            // "isClick". Type "3" also needs myclicked, because "isClick" is already set by mere
            // toggles while myclicked is 1 only after confirm in this adapter.
            if(datas.getBoolean(position, "isClick") && (!type.equals("3") || myclicked[position] == 1)){
                // Holds a single letter for single-answer types, or the comma list written by
                // confirm for type "3".
                String selectAnswer = datas.getString(position, "selectAnswer");
                if(!type.equals("3")){
                    // Redraws exactly what the tap handler painted: the selected icon when the
                    // stored pick equals the answer, otherwise the picked option red and the
                    // correct one as right.
                    if(answer.equals("A")){
                        if(selectAnswer.equals(answer)){
                            viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                            viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            if(selectAnswer.equals("B")){
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("C")){
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("D")){
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    }else if(answer.equals("B")){
                        if(selectAnswer.equals(answer)){
                            viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                            viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            if(selectAnswer.equals("A")){
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("C")){
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("D")){
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    }else if(answer.equals("C")){
                        if(selectAnswer.equals(answer)){
                            viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                            viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            if(selectAnswer.equals("A")){
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("B")){
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("D")){
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    }else if(answer.equals("D")){
                        if(selectAnswer.equals(answer)){
                            viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                            viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            if(selectAnswer.equals("A")){
                                viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("B")){
                                viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }else if(selectAnswer.equals("C")){
                                viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                                viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                                viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                                viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    }
                }else{
                    String[] split;
                    // A single letter becomes a one-element array, and a comma list such as
                    // "A,0,C,0" splits into one entry per option.
                    if(selectAnswer.length() == 1){
                        split = new String[]{selectAnswer};
                    }else{
                        split = selectAnswer.split(",");
                    }
                    String[] tempanswers = answerlist.get(position);
                    // A picked slot is drawn right if it equals the stored correct slot, otherwise
                    // as an error. A "0" slot gets the letter's selected icon only when that
                    // option was part of the answer.
                    if (!split[0].equals("0")) {
                        if (tempanswers[0].equals(split[0])) {
                            viewHolder.optionAImage.setImageResource(R.mipmap.selected_right);
                            viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            viewHolder.optionAImage.setImageResource(R.mipmap.selected_error);
                            viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                        }
                    }else{
                        if(tempanswers[0].equals("A")){
                            viewHolder.optionAImage.setImageResource(R.mipmap.a_selected);
                            viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }

                    if(!split[1].equals("0")){
                        if(tempanswers[1].equals(split[1])){
                            viewHolder.optionBImage.setImageResource(R.mipmap.selected_right);
                            viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            viewHolder.optionBImage.setImageResource(R.mipmap.selected_error);
                            viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                        }
                    }else{
                        if(tempanswers[1].equals("B")){
                            viewHolder.optionBImage.setImageResource(R.mipmap.b_selected);
                            viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }

                    if(!split[2].equals("0")){
                        if(tempanswers[2].equals(split[2])){
                            viewHolder.optionCImage.setImageResource(R.mipmap.selected_right);
                            viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            viewHolder.optionCImage.setImageResource(R.mipmap.selected_error);
                            viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                        }
                    }else{
                        if(tempanswers[2].equals("C")){
                            viewHolder.optionCImage.setImageResource(R.mipmap.c_selected);
                            viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }

                    if(!split[3].equals("0")){
                        if(tempanswers[3].equals(split[3])){
                            viewHolder.optionDImage.setImageResource(R.mipmap.selected_right);
                            viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }else{
                            viewHolder.optionDImage.setImageResource(R.mipmap.selected_error);
                            viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_red_03));
                        }
                    }else{
                        if(tempanswers[3].equals("D")){
                            viewHolder.optionDImage.setImageResource(R.mipmap.d_selected);
                            viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }
                }
                // Whatever the type, a graded page shows the explanation, the raw answer string
                // and no confirm button.
                viewHolder.downView.setVisibility(View.VISIBLE);
                viewHolder.answerText.setText(context.getResources().getString(R.string.answer) + answer);
                viewHolder.confirmButton.setVisibility(View.GONE);
            }else{
                // Still answerable: the shared listener is attached and every option starts with
                // its unselected icon.
                viewHolder.optionALayout.setOnClickListener(clickListener);
                viewHolder.optionBLayout.setOnClickListener(clickListener);
                viewHolder.optionCLayout.setOnClickListener(clickListener);
                viewHolder.optionDLayout.setOnClickListener(clickListener);
                viewHolder.confirmButton.setOnClickListener(clickListener);
                viewHolder.optionAImage.setImageResource(R.mipmap.a_noselected);
                viewHolder.optionBImage.setImageResource(R.mipmap.b_noselected);
                viewHolder.optionCImage.setImageResource(R.mipmap.c_noselected);
                viewHolder.optionDImage.setImageResource(R.mipmap.d_noselected);
                viewHolder.downView.setVisibility(View.GONE);

                // Type "3" needs the confirm button and any earlier toggles drawn again.
                if("3".equals(type)){
                    viewHolder.confirmButton.setVisibility(View.VISIBLE);
                    // Options toggled before the page was destroyed are drawn as picked again.
                    String[] picked = thisanswerlist.get(position);
                    if(!picked[0].equals("")){
                        viewHolder.optionAImage.setImageResource(R.mipmap.a_blue);
                        viewHolder.optionAText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                    }
                    if(!picked[1].equals("")){
                        viewHolder.optionBImage.setImageResource(R.mipmap.b_blue);
                        viewHolder.optionBText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                    }
                    if(!picked[2].equals("")){
                        viewHolder.optionCImage.setImageResource(R.mipmap.c_blue);
                        viewHolder.optionCText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                    }
                    if(!picked[3].equals("")){
                        viewHolder.optionDImage.setImageResource(R.mipmap.d_blue);
                        viewHolder.optionDText.setTextColor(context.getResources().getColor(R.color.color_blue_05));
                    }
                }else{
                    viewHolder.confirmButton.setVisibility(View.GONE);
                }
            }

            // The image name builds two paths to the same asset: a file URL for Glide and an
            // asset-relative path for reading the size. An IOException from the size read is
            // caught below.
            if(datas.containsItem(position, "image")){
                viewHolder.questionImage.setVisibility(View.VISIBLE);
                final String imageUrl = "file:///android_asset/km1_km4_imgs/" + datas.getString(position, "image").trim() + ".webp";
                String str = "km1_km4_imgs/" + datas.getString(position, "image").trim() + ".webp";
                ImageUtils.ImageBean imageBean = ImageUtils.getWebpSize(context, str);
                int width = imageBean.getWidth();
                int height = imageBean.getHeight();
                // Images taller than wide by more than 30 px take their own width. Others are
                // forced to 720 px wide. For example, 300x500 differs by 200 and wraps, while
                // 400x420 differs by 20 and gets 720. Height is capped at 600 px, with bounds
                // adjusted to keep the aspect ratio.
                if (width < height) {
                    if ((height - width) > 30) {
                        ViewGroup.LayoutParams layoutParams = viewHolder.questionImage.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        viewHolder.questionImage.setLayoutParams(layoutParams);
                        viewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        viewHolder.questionImage.setMaxHeight(600);
                        viewHolder.questionImage.setAdjustViewBounds(true);
                    } else {
                        ViewGroup.LayoutParams layoutParams = viewHolder.questionImage.getLayoutParams();
                        layoutParams.width = 720;
                        viewHolder.questionImage.setLayoutParams(layoutParams);
                        viewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        viewHolder.questionImage.setMaxHeight(600);
                        viewHolder.questionImage.setAdjustViewBounds(true);
                    }
                }else{
                    ViewGroup.LayoutParams layoutParams = viewHolder.questionImage.getLayoutParams();
                    layoutParams.width = 720;
                    viewHolder.questionImage.setLayoutParams(layoutParams);
                    viewHolder.questionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.questionImage.setMaxHeight(600);
                    viewHolder.questionImage.setAdjustViewBounds(true);
                }
                // The same CenterInside transform is applied to still images and, through
                // WebpDrawableTransformation, to animated WebP drawables.
                CenterInside centerInside = new CenterInside();
                Glide.with(viewHolder.questionImage)
                        .load(imageUrl)
                        .optionalTransform(centerInside)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                        .into(viewHolder.questionImage);
                // Each tap builds a new dialog for this page's image before showing it.
                viewHolder.questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initBigImg(imageUrl);
                        bigImgdialog.show();
                    }
                });
            }else{
                viewHolder.questionImage.setVisibility(View.GONE);
            }
        } catch (AppException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The view is added to the container and returned, so it serves as both the page and its
        // key for isViewFromObject.
        container.addView(view);

        return view;
    }

    /**
     * Creates a new dialog holding a PhotoView that shows the placeholder until Glide loads the
     * image with the same transforms as the page. enable() turns on PhotoView's zoom gestures, the
     * window is stretched to full screen after its content is set, and a tap on the image
     * dismisses the dialog.
     */
    private void initBigImg(String newurl) {
        bigImgdialog = new Dialog(context, R.style.custom_dialog_style);
        mImageView = getImageView();
        CenterInside centerInside = new CenterInside();
        Glide.with(mImageView)
                .load(newurl)
                .optionalTransform(centerInside)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .into(mImageView);
        mImageView.enable();
        bigImgdialog.setContentView(mImageView);
        bigImgdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigImgdialog.dismiss();
            }
        });
    }

    /**
     * Builds the dialog's image view. The placeholder is decoded from a raw resource stream, and
     * try-with-resources closes the stream; a read failure only leaves the view without the
     * placeholder.
     */
    private PhotoView getImageView() {
        PhotoView mImageView = new PhotoView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mImageView.setPadding(0, 0, 0, 0);
        try (InputStream in = context.getResources().openRawResource(R.mipmap.default_03)) {
            mImageView.setImageDrawable(BitmapDrawable.createFromStream(in,null));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mImageView;
    }

    /**
     * Child view references looked up once when a page is inflated and kept in the page view's
     * tag.
     */
    class ViewHolder{
        TextView titleText;
        LinearLayout optionALayout;
        LinearLayout optionBLayout;
        LinearLayout optionCLayout;
        LinearLayout optionDLayout;

        ImageView optionAImage;
        ImageView optionBImage;
        ImageView optionCImage;
        ImageView optionDImage;

        ImageView questionImage;

        TextView optionAText;
        TextView optionBText;
        TextView optionCText;
        TextView optionDText;

        TextView describeText;
        TextView answerText;

        LinearLayout downView;

        Button confirmButton;
    }
}
