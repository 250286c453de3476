/*
 * Settings screen that routes each row tap through one shared click listener. A tap leads to
 * navigation, an update check, cache clearing behind a storage-permission check, logout, or
 * account deletion. The update check and account deletion each send a request through the
 * HttpURLConnectionParam singleton and decode the reply in a callback with the same two-level
 * scheme: serverError first, then isok. The wait dialog made in initData is shared state that
 * getLogoutAccount shows before its request and hides at the end of its callback. Cache clearing
 * runs either directly or from permissionSuccess, once the request code it passed comes back.
 */
package com.p244860950.yqz.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DownLoadInstall;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity {
    // 刷新
    private ImageView shuaxin;

    /**
     * Created in initData and reused by getLogoutAccount; it is null until initData runs, which is
     * why its users check for null first.
     */
    private Dialog waitDialog =null;//进度

    @Override
    protected void initView() throws Exception {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_setting);
        // bartitle
        TextView bartitle = (TextView) findViewById(R.id.toolbar_title);
        bartitle.setText(R.string.setting);
        // 返回按钮
        LinearLayout see_back = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        // The shared toolbar's back slot is hidden by default in the layout as used here, so it is
        // made visible; its click is handled as finish() in clickListener.
        see_back.setVisibility(View.VISIBLE);

        see_back.setOnClickListener(clickListener);

        // 关于我们
        findViewById(R.id.about_us).setOnClickListener(clickListener);
        // 检查更新
        findViewById(R.id.check_the_update).setOnClickListener(clickListener);
        // 修改密码
        findViewById(R.id.change_password).setOnClickListener(clickListener);
        // 清理缓存
        findViewById(R.id.clear_the_cache).setOnClickListener(clickListener);
        // 意见反馈
        findViewById(R.id.opinion_back).setOnClickListener(clickListener);
        // 退出按钮
        findViewById(R.id.logout).setOnClickListener(clickListener);

        // 注销账号
        findViewById(R.id.logout_of_account).setOnClickListener(clickListener);
        // Kept as a field so both the direct cache-clear branch and permissionSuccess can toggle
        // it around the clear.
        shuaxin = (ImageView) findViewById(R.id.shuaxin);

    }

    @Override
    protected void initData() throws Exception {
        // Builds the dialog stored in waitDialog; getLogoutAccount calls show and dismiss on it.
        waitDialog = Utils.showWaitDialog(this);

    }

    //事件监听
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id; ids without a case do nothing.
            switch (v.getId()) {
                case R.id.toolbar_left_btn: // 返回
                    finish();
                    break;
                case R.id.about_us:
                    startActivity(new Intent(SettingActivity.this,AboutUsActivity.class));
                    break;
                case R.id.check_the_update:
                    getUpdateVerson();
                    break;
                case R.id.change_password:
                    startActivity(new Intent(SettingActivity.this,ChangePasswordActivity.class));
                    break;
                case R.id.opinion_back:
                    startActivity(new Intent(SettingActivity.this,OpinionBackActivity.class));
                    break;
                case R.id.clear_the_cache:
                    // Cache clearing needs storage access. The permission path is taken only when
                    // both READ and WRITE are denied; otherwise the cache is cleared at once.
                    if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(SettingActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            ) {

                        // When the system would show no rationale for either permission, a dialog
                        // asks the user and then the permissions are requested. Otherwise the else
                        // branch offers to open the app's system settings instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(SettingActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(SettingActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Utils.showCommDialog(SettingActivity.this,
                                    getString(R.string.permission_to_cache),
                                    "不清理", new Utils.OnDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            // 4369 is the request code that permissionSuccess
                                            // compares against, so the same clear runs once access
                                            // is granted.
                                            requestPermission(new String[]{
                                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    },
                                                    4369, SettingActivity.this, getString(R.string.permission_to_cache));
                                        }

                                        @Override
                                        public void dialogInnerBack() {

                                        }
                                    });
                        } else {
                            Utils.showPermissionDialog(SettingActivity.this,
                                    getString(R.string.permission_to_cache),
                                    "不清理", new Utils.OnDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            openPermissionSettings();
                                        }

                                        @Override
                                        public void dialogInnerBack() {

                                        }
                                    });
                        }
                    } else {
                        // The refresh icon is shown before the cleanCache call and hidden right
                        // after it, with the success toast in between.
                        shuaxin.setVisibility(View.VISIBLE);
                        Utils.cleanCache(SettingActivity.this);

                        showToast(getString(R.string.cache_success));
                        shuaxin.setVisibility(View.GONE);
                    }
                    break;
                case R.id.logout:
                    // Logs the member out through Utils with argument "0", the same call
                    // getLogoutAccount makes after a successful deletion.
                    Utils.memberExit(SettingActivity.this, "0");
                    break;
                case R.id.logout_of_account:
                    // Deletion needs a second confirmation: only the confirm button reaches
                    // getLogoutAccount, and the cancel callback does nothing.
                    Utils.showCommTwoBtnDialog(SettingActivity.this,"如使用本APP学习驾照，注销账号后所涉及的科目一、科目四学时及信息将无法恢复，请再次确认是否需要注销账号？","取消","确认注销",new Utils.OnDialogClick(){

                        @Override
                        public void dialogInnerSure() {
                            getLogoutAccount();
                        }

                        @Override
                        public void dialogInnerBack() {

                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void permissionSuccess(int requesetCode) {
        // The base class handles the result first; only code 4369, from the clear-cache request,
        // triggers the clear here.
        super.permissionSuccess(requesetCode);
        if (requesetCode == 4369) {
            shuaxin.setVisibility(View.VISIBLE);
            Utils.cleanCache(SettingActivity.this);

            showToast(getString(R.string.cache_success));
            shuaxin.setVisibility(View.GONE);
        }

    }
    /**
     * 检查版本更新，type 为 “android”
     */

    private void getUpdateVerson(){

        // Sends type "android" to Person/getVersion. Exceptions thrown while building or sending
        // the request are only printed, so the user sees nothing in that case.
        try {

            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam
                    .getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("type","android");
            httpURLConnectionParam.doRequest(this, "Person", "getVersion",
                    dataObject, new AppCallback() {
                        @Override
                        public void callBack(DataObject object) throws Exception {
                            // serverError is checked first: -10, -20 and -30 each map to their own
                            // net_error string and stop there. Any other value lets isok decide
                            // the rest.
                            int serverError = object.getInt("serverError");
                            if (serverError == -10) {
                                showToast(getString(R.string.net_error_5));
                            } else if (serverError == -20) {
                                showToast(getString(R.string.net_error_1));
                            } else if (serverError == -30) {
                                showToast(getString(R.string.net_error_2));
                            } else {
                                int isok = object.getInt("isok");
                                // isok -1 and any value outside -1..1 show fixed error strings, 0
                                // shows the server's msg, and 1 carries the version data.
                                if (isok == -1) {
                                    showToast(getString(R.string.net_error_3));
                                } else if (isok == 0) {
                                    String msg = object.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    int version = object.getInt("version");
                                    int flag = object.getInt("flag");
                                    String url = object.getString("url");
                                    String type = object.getString("type");
                                    String updateMsg = object.getString("updatemsg");
                                    //服务器版本号大于本地版本号时提示升级
                                    if(version > Utils.getVersionCode(SettingActivity.this)){
                                        // flag 0 and flag 1 both open the dialog, which itself
                                        // hides the skip button for 1; any other flag with a newer
                                        // version shows nothing.
                                        if (flag == 0){//非强制升级
                                            showVersonTipsDialog(SettingActivity.this,flag,url,updateMsg);
                                        }else if (flag == 1){//强制升级
                                            showVersonTipsDialog(SettingActivity.this,flag,url,updateMsg);
                                        }
                                    }else{
                                        showToast(getString(R.string.the_latest_version_is_now_available));
                                    }
                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    //升级弹窗
    public void showVersonTipsDialog(Context context, final int flag, final String url, String content) {
        // The dialog cannot be dismissed by back or by an outside touch, so it closes only through
        // its buttons.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        // The cast requires context to be an Activity; the only caller here passes
        // SettingActivity.this.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_update_verson_layout, null);
        TextView tvContent = (TextView) view.findViewById(R.id.content);
        tvContent.setText(content);
        TextView tvTemporarilyNotUpdate = (TextView) view.findViewById(R.id.temporarily_not_update);
        TextView tvUpdate = (TextView) view.findViewById(R.id.update_now);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // flag 1 removes the skip option, leaving only the update button; any other flag keeps
        // skip visible and wires it.
        if (flag == 1) {
            tvTemporarilyNotUpdate.setVisibility(View.GONE);
        } else {
            tvTemporarilyNotUpdate.setVisibility(View.VISIBLE);
            //暂不更新
            tvTemporarilyNotUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping stores 0 under update_verson_tips_statistics in the yunautoUSP
                    // store before closing.
                    IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", 0);
                    dialog.cancel();
                }
            });
        }
        //立即更新
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled after checkUpdate whether or not it throws; any
                // exception is only printed.
                try {
                    DownLoadInstall.checkUpdate(SettingActivity.this, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
    }

    //账号注销
    private void getLogoutAccount(){
        // The wait dialog is shown before the request and dismissed at the end of the callback,
        // after every branch.
        if(waitDialog != null){
            waitDialog.show();
        }

        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam
                    .getInstance();
            DataObject dataObject = new DataObject();
            // The student id comes from the yunautoUSP store and defaults to 0 when none is saved.
            dataObject.put("stuid",IApp.getIntValue("yunautoUSP","stuid",0));
            httpURLConnectionParam.doRequest(this, "StuLogin", "studentDel",
                    dataObject, new AppCallback() {
                        @Override
                        public void callBack(DataObject object) throws Exception {
                            // Uses the same serverError-then-isok decoding as getUpdateVerson.
                            int serverError = object.getInt("serverError");
                            if (serverError == -10) {
                                showToast(getString(R.string.net_error_5));
                            } else if (serverError == -20) {
                                showToast(getString(R.string.net_error_1));
                            } else if (serverError == -30) {
                                showToast(getString(R.string.net_error_2));
                            } else {
                                int isok = object.getInt("isok");
                                if (isok == -1) {
                                    showToast(getString(R.string.net_error_3));
                                } else if (isok == 0) {
                                    String msg = object.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    // On success the member is logged out through the same
                                    // Utils.memberExit call the logout button uses.
                                    showToast("账号注销成功！");
                                    Utils.memberExit(SettingActivity.this, "0");
                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
