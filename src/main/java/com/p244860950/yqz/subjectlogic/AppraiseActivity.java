/*
 * Lets the student rate today's coach on three star scales, write a comment and choose yes or no,
 * then uploads the evaluation. initData reads todayid from the intent, fetches the coach's name
 * with getJrcoachName and registers the rating listeners. Those listeners copy each bar's value
 * into evaluationScore, professionalDegreeScore and carHealthScore. The shared click listener
 * handles the back button, the yes/no toggle that sets sfrm, and submit, which calls
 * submitAppraiseData only when all three scores are nonzero. Both requests show a wait dialog that
 * closes as soon as their callback runs, and a successful upload with flag 1 finishes the
 * activity.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

public class AppraiseActivity extends BaseActivity {

    private RatingBar star, professional_degree_star,car_health_star;
    private TextView username, evaluation_score, professional_degree_score, car_health_score;
    private EditText appraise_tv;

    /**
     * Zero means not rated yet. Submit refuses to send while any of the three scores is still 0.
     */
    private float evaluationScore = 0.0f;
    private float professionalDegreeScore = 0.0f;
    private float carHealthScore = 0.0f;
    /**
     * Taken from the intent's todayid extra (0 when the extra is absent) and sent with both
     * requests.
     */
    private int todayid;
    private ImageView yes_img, no_img;
    /**
     * Starts at 0, so submitting without tapping either option sends rm 0.
     */
    private int sfrm = 0; // 1=yes, 0=no

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_appraise);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.appraise);
        LinearLayout back = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(onClickListener);

        star = (RatingBar) findViewById(R.id.star);
        professional_degree_star = (RatingBar) findViewById(R.id.professional_degree_star);
        car_health_star = (RatingBar) findViewById(R.id.car_health_star);
        username = (TextView) findViewById(R.id.username);
        evaluation_score = (TextView) findViewById(R.id.evaluation_score);
        professional_degree_score = (TextView) findViewById(R.id.professional_degree_score);
        car_health_score = (TextView) findViewById(R.id.car_health_score);
        appraise_tv = (EditText) findViewById(R.id.appraise_tv);

        // Submit and both yes/no rows share onClickListener with the back button, and the switch
        // on the view id tells them apart.
        findViewById(R.id.submit).setOnClickListener(onClickListener);
        findViewById(R.id.yes_ll).setOnClickListener(onClickListener);
        findViewById(R.id.no_ll).setOnClickListener(onClickListener);

        yes_img = (ImageView) findViewById(R.id.yes_img);
        no_img = (ImageView) findViewById(R.id.no_img);

    }

    @Override
    protected void initData() throws Exception {
        // Relies on initView having run first, since star and the other views used below are
        // assigned there.
        todayid = getIntent().getIntExtra("todayid", 0);
        getJrcoachName(todayid);
        // Each listener stores its bar's value and shows it followed by the secord string. For
        // example, a rating of 3.5 displays "3.5" plus that suffix.
        star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                evaluationScore = v;// 记录分数
                evaluation_score.setText(String.valueOf(v) + getString(R.string.secord));
            }
        });
        professional_degree_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                professionalDegreeScore = v;// 记录分数
                professional_degree_score.setText(String.valueOf(v) + getString(R.string.secord));
            }
        });

        car_health_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                carHealthScore = v;// 记录分数
                car_health_score.setText(String.valueOf(v) + getString(R.string.secord));
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.submit:
                    // The checks run in order and stop at the first unrated scale, so each tap
                    // shows at most one toast.
                    if (evaluationScore == 0) {
                        showToast(getString(R.string.score_cannot_be_empty));
                        return;
                    }
                    if (professionalDegreeScore == 0) {
                        showToast(getString(R.string.degree_score_cannot_be_empty));
                        return;
                    }
                    if (carHealthScore == 0) {
                        showToast(getString(R.string.car_health_score_cannot_be_empty));
                        return;
                    }
                    submitAppraiseData();
                    break;
                case R.id.yes_ll:
                    // Yes and no exclude each other. Each branch selects its own image, clears the
                    // other one and sets sfrm to match.
                    yes_img.setImageResource(R.mipmap.selected_squre);
                    no_img.setImageResource(R.mipmap.noselected);
                    sfrm = 1;
                    break;
                case R.id.no_ll:
                    yes_img.setImageResource(R.mipmap.noselected);
                    no_img.setImageResource(R.mipmap.selected_squre);
                    sfrm = 0;
                    break;
            }
        }
    };

    private void getJrcoachName(int todayid) {
        // The wait dialog is shown before sending and is cancelled first thing in the callback,
        // whatever the result.
        final Dialog waitDialog = Utils.showWaitDialog(this);
        waitDialog.show();
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            params.put("todayid", todayid);
            instance.doRequest(AppraiseActivity.this, "Person", "getJrcoachName"
                    , params, new AppCallback() {
                        @Override
                        public void callBack(DataObject rstCtx) throws Exception {
                            waitDialog.cancel();
                            // Same error ladder as the upload. serverError -10, -20 and -30 each
                            // show their own toast; otherwise isok -1, 0 (the server's msg) or 1
                            // decides, and any other isok gets a generic toast.
                            int serverError = rstCtx.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if(serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if(serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = rstCtx.getInt("isok");
                                if(isok == -1){
                                    showToast(R.string.net_error_3) ;
                                }else if(isok == 0){
                                    String msg = rstCtx.getString("msg");
                                    showToast(msg);
                                }else if(isok == 1){
                                    // For isok 1 the response carries the coach's name, which is
                                    // shown in username; nothing else from the response is used.
                                    String name = rstCtx.getString("name");
                                    username.setText(name);

                                }else{
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void submitAppraiseData() {
        final Dialog waitDialog = Utils.showWaitDialog(this);
        waitDialog.show();
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            params.put("todayid", todayid);
            // Scores are sent as text through String.valueOf, so a 4.5 rating goes out as "4.5",
            // while todayid and rm go out as ints.
            params.put("jxnum", String.valueOf(evaluationScore));
            params.put("zynum", String.valueOf(professionalDegreeScore));
            params.put("cnnum", String.valueOf(carHealthScore));
            // The comment text is not checked and may be empty.
            params.put("text", appraise_tv.getText().toString());
            params.put("rm", sfrm);
            instance.doRequest(AppraiseActivity.this, "Person", "uploadJrcoachPj"
                    , params, new AppCallback() {
                        @Override
                        public void callBack(DataObject rstCtx) throws Exception {
                            waitDialog.cancel();
                            int serverError = rstCtx.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if(serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if(serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = rstCtx.getInt("isok");
                                if(isok == -1){
                                    showToast(R.string.net_error_3) ;
                                }else if(isok == 0){
                                    String msg = rstCtx.getString("msg");
                                    showToast(msg);
                                }else if(isok == 1){
                                    int flag = rstCtx.getInt("flag");
                                    // flag 1 means the evaluation was saved, and the activity
                                    // closes. Any other flag keeps the form open with a failure
                                    // toast, so the user can submit again.
                                    if(flag == 1) {
                                        showToast(getString(R.string.evaluation_of_success));
                                        finish();
                                    } else {
                                        showToast(getString(R.string.evaluation_of_failure));
                                    }
                                }else{
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
