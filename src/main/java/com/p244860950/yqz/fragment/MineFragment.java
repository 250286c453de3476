/*
 * Builds the "mine" profile screen. initView inflates the layout, sends every clickable row
 * through the one shared click listener, and hides the training-card and practice-record rows
 * according to the stored "pttype" and "iscoach" values. Whenever the fragment is reported
 * visible, or a launched activity returns RESULT_OK, refreshData asks the
 * "Person"/"getStudentInfo" service for the student profile, saves the first record's fields in
 * the "yunautoUSP" store and fills the header views. Opening the training-card screen needs
 * storage permission first; once it is granted through requestPermission, permissionSuccess opens
 * the same screen with the same request code.
 */
package com.p244860950.yqz.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.cybenor.yqz.realtest.TrainingRecordsActivity;
import com.beldevex.yqz.car.BrowsingHistoryActivity;
import com.beldevex.yqz.car.BuyCarListActivity;
import com.beldevex.yqz.car.MyCollectionCarActivity;
import com.beldevex.yqz.car.SellCarListActivity;
import com.p244860950.yqz.circleoffriends.PersonalCircleDetailsActivity;
import com.p244860950.yqz.oldshare.OldShareActivity;
import com.p244860950.yqz.payactivate.PaymentRecordActivity;
import com.p244860950.yqz.setting.ModifyPersonalInfoActivity;
import com.p244860950.yqz.setting.SettingActivity;
import com.p244860950.yqz.staging.StageManagementActivity;
import com.p244860950.yqz.subjectlogic.MyStudentDriverActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends BaseFragment {
    private CircleImageView headImg;
    private ImageView user_sex;
    private TextView username;
    private TextView user_point;
    private ImageView user_level;
    /**
     * Level from the last successful refresh, 0 until one succeeds; the circle screen receives it
     * as the "level" extra.
     */
    private int level = 0;
    private LinearLayout stage_management_ll;
    private RelativeLayout practice_car_record;
    private RelativeLayout learning_cart;
    /**
     * Read from the store in initView; any nonzero value hides both the learning-card and
     * practice-record rows.
     */
    private int iscoach = 0;
    private RelativeLayout payment_records;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        RelativeLayout toolbar_right_btn = (RelativeLayout) view.findViewById(R.id.toolbar_right_btn);
        toolbar_right_btn.setVisibility(View.VISIBLE);
        toolbar_right_btn.setOnClickListener(clickListener);
        TextView toolbar_right_btn_tv = (TextView) view.findViewById(R.id.toolbar_right_btn_tv);
        toolbar_right_btn_tv.setVisibility(View.VISIBLE);
        toolbar_right_btn_tv.setText(R.string.setting);
        TextView title = (TextView) view.findViewById(R.id.toolbar_title);
        title.setText(R.string.mine);
        view.findViewById(R.id.my_activities).setOnClickListener(clickListener);
        view.findViewById(R.id.my_service).setOnClickListener(clickListener);
        view.findViewById(R.id.my_circle).setOnClickListener(clickListener);
        view.findViewById(R.id.mine_oldshare).setOnClickListener(clickListener);
        view.findViewById(R.id.head_img).setOnClickListener(clickListener);
        view.findViewById(R.id.modify_personal_info).setOnClickListener(clickListener);
        view.findViewById(R.id.liulanjilu).setOnClickListener(clickListener);
        view.findViewById(R.id.wodeshoucang).setOnClickListener(clickListener);
        view.findViewById(R.id.wodemaiche).setOnClickListener(clickListener);
        view.findViewById(R.id.maichedingdan).setOnClickListener(clickListener);
        practice_car_record = (RelativeLayout) view.findViewById(R.id.practice_car_record);
        practice_car_record.setOnClickListener(clickListener);
        learning_cart = (RelativeLayout) view.findViewById(R.id.learning_cart);
        learning_cart.setOnClickListener(clickListener);
        View stage_management = view.findViewById(R.id.stage_management);
        stage_management.setOnClickListener(clickListener);
        headImg = (CircleImageView) view.findViewById(R.id.head_img);
        user_sex = (ImageView) view.findViewById(R.id.user_sex);
        username = (TextView) view.findViewById(R.id.username);
        stage_management_ll = (LinearLayout) view.findViewById(R.id.stage_management_ll);
        user_point = (TextView) view.findViewById(R.id.user_point);
        user_level = (ImageView) view.findViewById(R.id.user_level);
        payment_records = (RelativeLayout) view.findViewById(R.id.payment_records);
        payment_records.setOnClickListener(clickListener);
        // "1" shows the practice-record row and "2" hides it; any other value, including the empty
        // default, leaves the layout's own visibility.
        String pttype = IApp.getStringValue("yunautoUSP", "pttype", "");
        if("1".equals(pttype)){
            practice_car_record.setVisibility(View.VISIBLE);
        }else if("2".equals(pttype)){
            practice_car_record.setVisibility(View.GONE);
        }
        // This block runs after the pttype check and overrides it for the practice-record row. For
        // example, pttype "2" with iscoach 0 still ends with the row visible.
        iscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);
        if(iscoach==0){
            learning_cart.setVisibility(View.VISIBLE);
            practice_car_record.setVisibility(View.VISIBLE);
        }else{
            learning_cart.setVisibility(View.GONE);
            practice_car_record.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void initData() throws Exception {

    }

    /**
     * Field initializers run during construction, so this listener already exists by the time
     * initView registers it on each row.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.modify_personal_info://编辑个人资料
                    intent = new Intent(getActivity(), ModifyPersonalInfoActivity.class);
                    // onActivityResult ignores the request code, so 1004 only marks the request;
                    // returning RESULT_OK from this screen triggers a refresh.
                    startActivityForResult(intent,1004);
                    break;
                case R.id.my_circle: //我的朋友圈
                    intent = new Intent(getActivity(), PersonalCircleDetailsActivity.class);
                    intent.putExtra("isminecircle",true);
                    // Sends the level cached by the most recent refresh, or 0 if none has
                    // succeeded yet.
                    intent.putExtra("level", level);
                    startActivity(intent);
                    break;
                case R.id.mine_oldshare://我的二手分享
                    startActivity(new Intent(getActivity(), OldShareActivity.class));
                    break;
                case R.id.toolbar_right_btn://设置
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.liulanjilu:   //浏览记录
                    startActivity(new Intent(getActivity(), BrowsingHistoryActivity.class));
                    break;
                case R.id.wodeshoucang:   //我的收藏
                    intent = new Intent(getActivity(), MyCollectionCarActivity.class);
                    startActivity(intent);
                    break;
                case R.id.wodemaiche:   //我的卖车
                    intent = new Intent(getActivity(), SellCarListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.maichedingdan:
                    intent = new Intent(getActivity(), BuyCarListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.learning_cart:   //驾培卡详情
                    // Because the two checks are joined with &&, this branch runs only when both
                    // read and write are denied; if either one is granted, the screen opens
                    // directly below.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                        // When a rationale should be shown for either permission, the dialog's
                        // confirm button opens the app settings rather than asking again.
                        // Otherwise it asks for both permissions.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                        getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Utils.showPermissionDialog(getActivity(), getString(R.string.permission_to_study_car), "不查看",
                                    new Utils.OnDialogClick() {

                                        @Override
                                        public void dialogInnerSure() {
                                            openAppSettings();
                                        }

                                        @Override
                                        public void dialogInnerBack() {
                                        }

                                    });
                        } else {
                            Utils.showCommDialog(getActivity(), getString(R.string.permission_to_study_car), "不查看",
                                    new Utils.OnDialogClick() {

                                        @Override
                                        public void dialogInnerSure() {
                                            // Code 0x1111 must match the check in
                                            // permissionSuccess, which opens the training-card
                                            // screen once the grant arrives.
                                            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x1111, getActivity(),getString(R.string.permission_to_study_car));
                                        }

                                        @Override
                                        public void dialogInnerBack() {
                                        }

                                    });
                        }
                        // Returning here keeps the screen closed while permission is missing;
                        // permissionSuccess opens it later if the user grants access.
                        return;
                    }
                    intent = new Intent(getActivity(), MyStudentDriverActivity.class);
                    // Request code 1005 is also used by permissionSuccess, so both paths start the
                    // screen the same way.
                    startActivityForResult(intent,1005);
                    break;
                case R.id.stage_management:
                    intent = new Intent(getActivity(), StageManagementActivity.class);
                    startActivity(intent);
                    break;
                case R.id.practice_car_record:
                    intent = new Intent(getActivity(), TrainingRecordsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.payment_records:
                    intent = new Intent(getActivity(), PaymentRecordActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The superclass call comes first so the fragment's visibility state is updated before any
        // refresh starts.
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible the profile is fetched again; a false hint does
        // nothing.
        if (isVisibleToUser) {
            refreshData();
        }
    }


    /**
     * Sends an empty DataObject, then checks serverError against -10, -20 and -30, each with its
     * own toast. Only when none of them matches does it read isok: -1 shows a fixed error, 0 shows
     * the server's "msg", 1 applies the profile, and any other value shows a generic error.
     */
    public void refreshData(){
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dObj = new DataObject();
            httpURLConnectionParam.doRequest(getActivity(),
                    "Person", "getStudentInfo", dObj,
                    new AppCallback() {

                        @Override
                        public void callBack(DataObject dataObject)
                                throws Exception {
                            int serverError = dataObject.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if (serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if (serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = dataObject.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg=dataObject.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    // Only row 0 of the returned data store is read; every field
                                    // below comes from that single record.
                                    DataStore dStore = dataObject.getDataStore("data");
                                    // The fields are saved before the views are touched, so other
                                    // screens reading "yunautoUSP" see them even if a view update
                                    // fails. Note the renamed keys: "jifen" is stored as
                                    // "integral" and "img" as "headimg".
                                    IApp.putIntValue("yunautoUSP", "stusex", dStore.getInt(0,"stusex"));
                                    IApp.putStringValue("yunautoUSP", "stuname", dStore.getString(0,"stuname"));
                                    IApp.putStringValue("yunautoUSP", "nickname", dStore.getString(0,"nickname"));
                                    IApp.putStringValue("yunautoUSP", "headimg", dStore.getString(0,"img"));
                                    IApp.putIntValue("yunautoUSP", "level", dStore.getInt(0,"level"));
                                    IApp.putStringValue("yunautoUSP", "levelname", dStore.getString(0,"levelname"));
                                    IApp.putIntValue("yunautoUSP", "integral", dStore.getInt(0,"jifen"));
                                    IApp.putIntValue("yunautoUSP", "hascardid", dStore.getInt(0,"hascardid"));
                                    IApp.putStringValue("yunautoUSP", "sub", dStore.getString(0,"sub"));
                                    int jifen=dStore.getInt(0,"jifen");
                                    // Appending "" makes a string, for example 120 becomes "120".
                                    // Passing the bare int to setText would be treated as a string
                                    // resource id.
                                    user_point.setText(jifen+"");
                                    int stusex = dStore.getInt(0, "stusex");
                                    // 0 shows the boy icon and 1 the girl icon; any other value
                                    // leaves the previous image.
                                    if(stusex==0){
                                        user_sex.setImageResource(R.mipmap.new_boy);
                                    }else if(stusex==1){
                                        user_sex.setImageResource(R.mipmap.new_girl);
                                    }
                                    // Saved in the field so the circle screen gets the fresh
                                    // level; Utils.getLevel's result is used as a drawable
                                    // resource id.
                                    level = dStore.getInt(0, "level");
                                    user_level.setImageResource(Utils.getLevel(level));
                                    username.setText(dStore.getString(0, "nickname"));
                                    // Caches all disk variants and keeps the memory cache, so
                                    // repeat refreshes usually reuse the image. R.mipmap.headimg
                                    // is shown if loading the URL fails.
                                    RequestOptions options = new RequestOptions();
                                    options.diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .skipMemoryCache(false)
                                            .error(R.mipmap.headimg);
                                    Glide.with(getActivity())
                                            .load(dStore.getString(0, "img"))
                                            .apply(options)
                                            .into(headImg);
                                    // A "package" count above zero shows the stage-management
                                    // section; zero or a negative count hides it.
                                    if(dStore.getInt(0, "package")>0){
                                        stage_management_ll.setVisibility(View.VISIBLE);
                                    }else {
                                        stage_management_ll.setVisibility(View.GONE);
                                    }
                                    // "studentn" is only saved to the store, with no view change
                                    // here.
                                    IApp.putIntValue("yunautoUSP", "studentn", dStore.getInt(0,"studentn"));
                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are printed and swallowed,
            // so the screen keeps whatever values it showed before.
            e.printStackTrace();
        }

    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Only the training-card request code is handled here; other codes get just the superclass
        // handling.
        if (requestCode == 0x1111) {
            Intent intent = new Intent(getActivity(), MyStudentDriverActivity.class);
            startActivityForResult(intent,1005);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any launched activity returning RESULT_OK causes a refresh, whatever its request code,
        // so both the personal-info editor (1004) and the training-card screen (1005) update the
        // header.
        if(resultCode==Activity.RESULT_OK){
            refreshData();
        }
    }
}
