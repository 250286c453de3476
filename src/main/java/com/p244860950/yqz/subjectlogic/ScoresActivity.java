/*
 * Shows an exam result from four int extras: score, elapsed time in seconds, correct count and
 * wrong count. initView turns on a translucent status bar, binds the views and wires the back and
 * share buttons. initData then reads the extras, styles the screen by score band, and writes the
 * score, a mm:ss time and the right/wrong line. It also shows a ranking percentage built from
 * Utils.getMarkProportion.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 考试成绩界面
 */

public class ScoresActivity extends BaseActivity {

    /**
     * These default to 0 and are replaced in initData; a missing extra also reads as 0.
     */
    private int score = 0;
    private int time = 0;
    private int right = 0;
    private int error = 0;
    private RelativeLayout scores_layout_all;
    private ImageView scores_img;
    private TextView scores_jige;
    private TextView scores_num;
    private TextView scores_tv;
    private TextView scores_time;
    private TextView scores_right_and_wrong;
    private TextView scores_over_percentage;
    @Override
    protected void initView() throws Exception {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_scores);
        findViewById(R.id.scores_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoresActivity.this.finish();
            }
        });
        scores_layout_all = (RelativeLayout)findViewById(R.id.scores_layout_all);
        scores_jige = (TextView)findViewById(R.id.scores_jige);
        scores_num = (TextView)findViewById(R.id.scores_num);
        scores_tv = (TextView)findViewById(R.id.scores_tv);
        scores_img = (ImageView)findViewById(R.id.scores_img);
        scores_time = (TextView)findViewById(R.id.scores_time);
        scores_right_and_wrong = (TextView)findViewById(R.id.scores_right_and_wrong);
        scores_over_percentage = (TextView)findViewById(R.id.scores_over_percentage);
        findViewById(R.id.scores_wechat).setOnClickListener(clickListener);
        findViewById(R.id.scores_wechat_circle).setOnClickListener(clickListener);
        findViewById(R.id.scores_sina).setOnClickListener(clickListener);
        findViewById(R.id.scores_qq).setOnClickListener(clickListener);

    }

    @Override
    protected void initData() throws Exception {
        // With no score extra the score is 0, which lands in the below-80 band.
        score = getIntent().getIntExtra("score",0);
        time = getIntent().getIntExtra("score_time",0);
        right = getIntent().getIntExtra("score_right",0);
        error = getIntent().getIntExtra("score_error",0);
        // There are three bands. 90 and up is a pass with green text, while 80 to 89 and below 80
        // are both fails with red text but different backgrounds and images. For example, 85 gets
        // color_pingfen_02 and keep_trying.
        if (score>=90){
            //合格 背景色 字体颜色
            scores_layout_all.setBackgroundResource(R.color.color_pingfen_03);
            scores_jige.setText("合格");
            scores_jige.setTextColor(getResources().getColor(R.color.color_green_19));
            scores_num.setTextColor(getResources().getColor(R.color.color_green_19));
            scores_tv.setTextColor(getResources().getColor(R.color.color_green_19));
            scores_img.setImageResource(R.mipmap.the_lr);
        }else if (score >= 80&&score<90){
            //不合格 背景色 字体颜色
            scores_layout_all.setBackgroundResource(R.color.color_pingfen_02);
            scores_jige.setText("不合格");
            scores_jige.setTextColor(getResources().getColor(R.color.color_red_06));
            scores_num.setTextColor(getResources().getColor(R.color.color_red_06));
            scores_tv.setTextColor(getResources().getColor(R.color.color_red_06));
            scores_img.setImageResource(R.mipmap.keep_trying);
        }else if (score<80){
            //不合格 背景色 字体颜色
            scores_layout_all.setBackgroundResource(R.color.color_pingfen_01);
            scores_jige.setText("不合格");
            scores_jige.setTextColor(getResources().getColor(R.color.color_red_06));
            scores_num.setTextColor(getResources().getColor(R.color.color_red_06));
            scores_tv.setTextColor(getResources().getColor(R.color.color_red_06));
            scores_img.setImageResource(R.mipmap.road_killer);
        }
        scores_num.setText(String.valueOf(score));


        // Splits seconds into minutes and seconds, e.g. 125 gives 2 and 5, shown as 02:05; %02d
        // only pads, so 6000 seconds shows 100:00.
        int minutes = time/60;
        int seconds = time%60;
        scores_time.setText(getString(R.string.time_use)+String.format(Locale.CHINA,"%02d:%02d",minutes,seconds));
        scores_right_and_wrong.setText(getString(R.string.answer_correctly)+right+"  "+getString(R.string.wrong)+error);

        // score/10 picks the tens band and score%10 scales within it: for 85, getMarkProportion(8)
        // is read and the result is p[0] + p[1]*5, so each extra point adds p[1].
        float[] mark_proportion = Utils.getMarkProportion(score/10);
        float over_percentage = mark_proportion[0] + mark_proportion[1]*(score%10);

        // new BigDecimal(float) keeps the float's exact binary value; setScale then rounds half-up
        // to two decimals before the percent sign is appended.
        BigDecimal bdover_percentage = new BigDecimal(over_percentage);
        scores_over_percentage.setText(bdover_percentage.setScale(2, BigDecimal.ROUND_HALF_UP)+"%");
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.scores_wechat:
                    break;
                case R.id.scores_wechat_circle:
                    break;
                case R.id.scores_sina://新浪微博
                    break;
                case R.id.scores_qq:
                    break;
            }
        }
    };

    /**
     * Only defers to the superclass; no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
