/*
 * Leaderboard screen with four tabs (school, today, week, month), each fetching ranked students
 * from the server through HttpURLConnectionParam. Results appear as a top-three podium plus a full
 * list. initView wires the back button and tabs to tabClickListener. initData reads the subject id
 * and the stored vgid, then loads the school ranking. tabClickListener moves the tab marker among
 * view_01 to view_04 and calls getData with the tab's type. getData shows a wait dialog and sends
 * the request; its callback turns server and result codes into toasts, fills the podium and list,
 * or shows the empty-state layout.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.LeagueTableAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

//排行榜
public class LeagueTableActivity extends BaseActivity {
    /**
     * Image and text of the empty-state layout; getData and the school tab set them to match the
     * tab before showing no_school_ranking.
     */
    private ImageView nothing_img;//空白提示图
    private TextView nothing_tv;//空白提示文字
    private TextView league_table_two_name;//第二名姓名
    private TextView league_table_one_name;//第一名姓名
    private TextView league_table_three_name;//第三名姓名
    /**
     * Podium slots; getData shows or hides them by how many rows the server returned, so fewer
     * than three rows hide the unused places.
     */
    private LinearLayout ranking_first;//第一名布局
    private LinearLayout ranking_two;//第二名布局
    private LinearLayout ranking_three;//第三名布局
    private CircleImageView league_table_one_img;//头像
    private CircleImageView league_table_two_img;//头像
    private CircleImageView league_table_three_img;//头像
    /**
     * Tab markers: view_01 marks school, view_02 today, view_03 week and view_04 month; each tab
     * click leaves exactly one of them visible.
     */
    private View view_01;
    private View view_03;
    private View view_02;
    private View view_04;
    /**
     * Empty-state layout covering the ranking; hidden before each non-school fetch and shown when
     * a response has no rows or the school tab has no vgid.
     */
    private LinearLayout no_school_ranking;//无排行数据时的提示布局
    private ListView listView;
    private LeagueTableAdapter leagueTableAdapter;
    /**
     * Replaced by the server's "data" store on each isok 1 response and handed to the list
     * adapter.
     */
    private DataStore data = new DataStore();//存储排行榜信息
    /**
     * Stored school id read in initData; 0 means none, and then the school tab shows the
     * not-signed-up hint instead of fetching.
     */
    private int vgId;
    /**
     * Subject id from the "kmid" extra (default 0), sent as "km" with every ranking request.
     */
    private int kmId;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_league_table);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.league_table);
        LinearLayout mToolBarLeftBtn = findViewById(R.id.toolbar_left_btn);
        mToolBarLeftBtn.setVisibility(View.VISIBLE);
        // The back button shares the tab listener and is handled by its toolbar_left_btn case.
        mToolBarLeftBtn.setOnClickListener(tabClickListener);
        listView = findViewById(R.id.league_table_list);
        findViewById(R.id.league_table_today).setOnClickListener(tabClickListener);
        findViewById(R.id.league_table_week).setOnClickListener(tabClickListener);
        findViewById(R.id.league_table_month).setOnClickListener(tabClickListener);
        findViewById(R.id.league_table_school).setOnClickListener(tabClickListener);
        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        view_03 = findViewById(R.id.view_03);
        view_04 = findViewById(R.id.view_04);
        no_school_ranking = findViewById(R.id.no_school_ranking);
        league_table_two_img = findViewById(R.id.league_table_two_img);
        league_table_one_img = findViewById(R.id.league_table_one_img);
        league_table_three_img = findViewById(R.id.league_table_three_img);
        league_table_two_name = findViewById(R.id.league_table_two_name);
        league_table_one_name = findViewById(R.id.league_table_one_name);
        league_table_three_name = findViewById(R.id.league_table_three_name);
        // Hidden from the start so the empty state appears only once a load or the school tab
        // decides it should.
        no_school_ranking.setVisibility(View.GONE);
        ranking_first = findViewById(R.id.ranking_first);
        ranking_two = findViewById(R.id.ranking_two);
        ranking_three = findViewById(R.id.ranking_three);
        nothing_img = findViewById(R.id.nothing_img);
        nothing_tv = findViewById(R.id.nothing_tv);
    }

    @Override
    protected void initData() throws Exception {
        kmId = getIntent().getIntExtra("kmid",0);
        // Read from app preferences via IApp with 0 when unset; the school tab checks it before
        // fetching.
        vgId = IApp.getIntValue("yunautoUSP","vgid",0);
        no_school_ranking.setVisibility(View.GONE);
        // The first load always asks for the school ranking, even when vgId is 0, whereas a later
        // school tab click with vgId 0 shows the hint without a request.
        getData("school");
    }


    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn://返回
                    finish();
                    break;
                case R.id.league_table_today:
                    view_01.setVisibility(View.INVISIBLE);
                    view_02.setVisibility(View.VISIBLE);
                    view_03.setVisibility(View.INVISIBLE);
                    view_04.setVisibility(View.INVISIBLE);
                    // Each non-school tab hides the empty state before fetching, so a hint left by
                    // the previous tab does not cover the new results.
                    no_school_ranking.setVisibility(View.GONE);
                    getData("day");
                    break;
                case R.id.league_table_school:
                    view_01.setVisibility(View.VISIBLE);
                    view_02.setVisibility(View.INVISIBLE);
                    view_03.setVisibility(View.INVISIBLE);
                    view_04.setVisibility(View.INVISIBLE);
                    // With no vgid no request is made, and the podium and list keep whatever the
                    // previous tab loaded beneath the hint.
                    if (vgId == 0) {
                        nothing_img.setImageResource(R.mipmap.weibaoming);
                        nothing_tv.setText(R.string.not_sign_up);
                        no_school_ranking.setVisibility(View.VISIBLE);
                    } else {
                        getData("school");
                    }
                    break;
                case R.id.league_table_week:
                    view_01.setVisibility(View.INVISIBLE);
                    view_02.setVisibility(View.INVISIBLE);
                    view_03.setVisibility(View.VISIBLE);
                    view_04.setVisibility(View.INVISIBLE);
                    no_school_ranking.setVisibility(View.GONE);
                    getData("week");
                    break;
                case R.id.league_table_month:
                    view_01.setVisibility(View.INVISIBLE);
                    view_02.setVisibility(View.INVISIBLE);
                    view_03.setVisibility(View.INVISIBLE);
                    view_04.setVisibility(View.VISIBLE);
                    no_school_ranking.setVisibility(View.GONE);
                    getData("month");
                    break;
            }
        }
    };

    private void getData(final String type) {
        // The wait dialog is dismissed at the end of the server callback, after whichever result
        // branch ran.
        final Dialog dialog = Utils.showWaitDialog(this);
        dialog.show();
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("type",type);
            // Every request carries type and km; vgid is added only for the school type, so day,
            // week and month rankings do not depend on the stored school id.
            if(type.equals("school")){
                param.put("vgid",vgId);
            }
            param.put("km",kmId);
            // The callback receives the response as a DataObject; serverError is checked first and
            // isok only when serverError matches none of its codes.
            instance.doRequest(this, "CybeNor","getPhMc", param, new AppCallback() {
                @Override
                public void callBack(DataObject dataObj) throws Exception {
                    // The codes -10, -20 and -30 each map to their own error toast; any other
                    // value means the server answered and isok decides the outcome.
                    int rst = dataObj.getInt("serverError");
                    if (rst == -10) {
                        showToast(R.string.net_error_5);
                    } else if (rst == -20) {
                        showToast(R.string.net_error_1);
                    } else if (rst == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // isok -1 and any value other than 0 or 1 show generic error toasts, 0
                        // shows the server's own msg text, and 1 carries the ranking rows in
                        // "data".
                        rst = dataObj.getInt("isok");
                        if (rst == -1) {
                            showToast(R.string.net_error_3);
                        } else if (rst == 0) {
                            String msg = dataObj.getString("msg");
                            showToast(msg);
                        } else if (rst == 1) {
                            data = dataObj.getDataStore("data");
                            // A null or empty store falls through to the empty-state branch, whose
                            // image and text depend on type.
                            if (data!= null && data.size() > 0) {
                                no_school_ranking.setVisibility(View.GONE);
                                RequestOptions options = new RequestOptions();
                                // Avatars are cached on disk but skip the memory cache, and a
                                // failed load shows the default_02 image; the same options serve
                                // all three podium slots.
                                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_02);
                                // Rows 0, 1 and 2 fill first, second and third place: with 5 rows
                                // all three slots show, with 2 rows third place is hidden, with 1
                                // row only first place shows.
                                if(data.size()>=3){
                                    Glide.with(LeagueTableActivity.this).load(data.getString(0,"img")).apply(options).into(league_table_one_img);
                                    league_table_one_name.setText(data.getString(0,"stuname"));
                                    Glide.with(LeagueTableActivity.this).load(data.getString(1,"img")).apply(options).into(league_table_two_img);
                                    league_table_two_name.setText(data.getString(1,"stuname"));
                                    Glide.with(LeagueTableActivity.this).load(data.getString(2,"img")).apply(options).into(league_table_three_img);
                                    league_table_three_name.setText(data.getString(2,"stuname"));
                                    ranking_two.setVisibility(View.VISIBLE);
                                    ranking_three.setVisibility(View.VISIBLE);
                                    ranking_first.setVisibility(View.VISIBLE);
                                }else if(data.size()==2){
                                    Glide.with(LeagueTableActivity.this).load(data.getString(0,"img")).apply(options).into(league_table_one_img);
                                    league_table_one_name.setText(data.getString(0,"stuname"));
                                    Glide.with(LeagueTableActivity.this).load(data.getString(1,"img")).apply(options).into(league_table_two_img);
                                    league_table_two_name.setText(data.getString(1,"stuname"));
                                    ranking_first.setVisibility(View.VISIBLE);
                                    ranking_two.setVisibility(View.VISIBLE);
                                    ranking_three.setVisibility(View.GONE);
                                }else if(data.size()==1){
                                    Glide.with(LeagueTableActivity.this).load(data.getString(0,"img")).apply(options).into(league_table_one_img);
                                    league_table_one_name.setText(data.getString(0,"stuname"));
                                    ranking_first.setVisibility(View.VISIBLE);
                                    ranking_two.setVisibility(View.GONE);
                                    ranking_three.setVisibility(View.GONE);
                                }
                                // The whole store, podium rows included, goes to the list, and a
                                // fresh adapter is built on each successful load.
                                leagueTableAdapter = new LeagueTableAdapter(LeagueTableActivity.this, data);
                                listView.setAdapter(leagueTableAdapter);

                            } else {
                                // day, week and month share one empty image with their own
                                // message, while school reuses the not-signed-up image and text
                                // shown for a missing vgid.
                                if ("day".equals(type)) {
                                    nothing_img.setImageResource(R.mipmap.jinripaihangwu);
                                    nothing_tv.setText(R.string.no_one_submitted_his_grade_today);
                                } else if ("week".equals(type)) {
                                    nothing_img.setImageResource(R.mipmap.jinripaihangwu);
                                    nothing_tv.setText(R.string.no_results_were_submitted_this_week);
                                } else if ("month".equals(type)) {
                                    nothing_img.setImageResource(R.mipmap.jinripaihangwu);
                                    nothing_tv.setText(R.string.no_one_has_submitted_month);
                                } else if ("school".equals(type)) {
                                    nothing_img.setImageResource(R.mipmap.weibaoming);
                                    nothing_tv.setText(R.string.not_sign_up);
                                }
                                // The podium and list are left as they were; only this layout is
                                // shown on top.
                                no_school_ranking.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached after whichever code branch ran above, so the wait dialog closes on
                    // error toasts as well as on success.
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, the exception is only printed.
            e.printStackTrace();
        }
    }

}
