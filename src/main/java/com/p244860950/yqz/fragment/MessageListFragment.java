/*
 * Shows a message screen: a header with three badge counters plus a list of chat conversations,
 * refreshed on resume, on pull-down, on a "jhrefresh.action" broadcast and when the adapter
 * signals a deletion. getMessageList drives each refresh: getNewMsgCount fetches the badge counts,
 * and ChatActivity.queryContacts hands conversation JSON to handler. handler drops names stored
 * under del_account, then getChatStu fetches nickname and avatar rows before the adapter is
 * rebuilt. Non-zero counts are merged into the msg_num preference list, and their total is
 * broadcast as "msgcount.action". initView must run before initData, since initData uses
 * refreshLayout and field_practice_car_rl, which initView assigns.
 */
package com.p244860950.yqz.fragment;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p244860950.im.bean.MessageList;
import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.MessageListAdapter;
import com.p244860950.yqz.bottomtab.MySkipZanBroadCastReceiver;
import com.p244860950.yqz.message.AtttentionActivity;
import com.p244860950.yqz.message.PingLunActivity;
import com.p244860950.yqz.message.ZanActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageListFragment extends BaseFragment {
    /**
     * Replaced by a new instance on every reload rather than updated in place.
     */
    private MessageListAdapter messageListAdapter;
    private ListView mListView;
    private SmartRefreshLayout refreshLayout;
    private Gson gson;
    /**
     * Badge views in the list header; a count of 0 hides a badge, and a click clears it before
     * opening its screen.
     */
    private TextView msg_zan_count, msg_pinglun_count, msg_tongzhi_count;
    private RelativeLayout field_practice_car_rl;
    private View mHeadView;
    private MySkipZanBroadCastReceiver mySkipZanBroadCastReceiver;
    private RelativeLayout msg_tongzhi_rl, msg_pinglun_rl, msg_zan_rl;
    /**
     * True while mySkipZanBroadCastReceiver is registered, so registerReceiver and
     * unregisterReceiver each act once per registration.
     */
    private boolean mSkipZanReceiverTag = false;

    /**
     * Lets showAttentionDialog report which of its two buttons was pressed.
     */
    public interface OnAttentionClick{
        void dialogInnerSure();
        void dialogInnerCancel();
    }

    /**
     * Besides building the view, this registers the broadcast receiver, which onDestroy later
     * unregisters.
     */
    @Override
    public View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) throws Exception {
        View view = layoutInflater.inflate(R.layout.fragment_message_list, viewGroup, false);
        //设置title
        TextView materialTitle = (TextView) view.findViewById(R.id.toolbar_title);
        materialTitle.setText(R.string.message);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mListView = (ListView) view.findViewById(R.id.message_list);
        //设置刷新头的loading样式
        MaterialHeader materialHeader = new MaterialHeader(getActivity());
        materialHeader.setShowBezierWave(false);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setRefreshHeader(materialHeader);
        gson = new Gson();

        //addHeadView
        LayoutInflater headViewInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because ListView owns it as a header view.
        mHeadView = headViewInflater.inflate(R.layout.message_list_headview, null);
        msg_tongzhi_count = (TextView) mHeadView.findViewById(R.id.msg_tongzhi_count);
        msg_pinglun_count = (TextView) mHeadView.findViewById(R.id.msg_pinglun_count);
        msg_zan_count = (TextView) mHeadView.findViewById(R.id.msg_zan_count);
        msg_tongzhi_rl = (RelativeLayout) mHeadView.findViewById(R.id.msg_tongzhi_rl);
        msg_tongzhi_rl.setOnClickListener(headClickListener);
        msg_pinglun_rl = (RelativeLayout) mHeadView.findViewById(R.id.msg_pinglun_rl);
        msg_pinglun_rl.setOnClickListener(headClickListener);
        mHeadView.findViewById(R.id.fork_img).setOnClickListener(headClickListener);
        field_practice_car_rl = (RelativeLayout) mHeadView.findViewById(R.id.field_practice_car_rl);
        msg_zan_rl = (RelativeLayout) mHeadView.findViewById(R.id.msg_zan_rl);
        msg_zan_rl.setOnClickListener(headClickListener);
        // The header is added before any setAdapter call, the order ListView needs on older
        // platform versions.
        mListView.addHeaderView(mHeadView);
        mySkipZanBroadCastReceiver = new MySkipZanBroadCastReceiver();
        registerReceiver();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs after initView, whose refreshLayout and field_practice_car_rl it uses.
     */
    @Override
    public void initData() throws Exception {
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                try {
                    getMessageList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs as soon as getMessageList returns; it does not wait for the AppCallback or
                // handler that getMessageList starts.
                refreshLayout.finishRefresh();
            }
        });

        String ptType = IApp.getStringValue("yunautoUSP", "pttype", "");
        //设置自营车为自营车陪驾用户是否显示
        if ("1".equals(ptType)) {
            field_practice_car_rl.setVisibility(View.VISIBLE);
        } else if ("2".equals(ptType)) {
            field_practice_car_rl.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by the three header rows and fork_img; a badge is emptied and hidden before its
     * activity starts, so it stays cleared until the next count fetch.
     */
    View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.msg_tongzhi_rl:
                    msg_tongzhi_count.setText("");
                    msg_tongzhi_count.setVisibility(View.GONE);
                    Intent attentionIntent = new Intent(getActivity(), AtttentionActivity.class);
                    startActivity(attentionIntent);
                    break;
                case R.id.msg_pinglun_rl:
                    msg_pinglun_count.setText("");
                    msg_pinglun_count.setVisibility(View.GONE);
                    Intent pingLunIntent = new Intent(getActivity(), PingLunActivity.class);
                    startActivity(pingLunIntent);
                    break;
                case R.id.fork_img:
                    //设置自营车陪驾用户是否显示
                    field_practice_car_rl.setVisibility(View.GONE);
                    break;
                case R.id.msg_zan_rl:
                    msg_zan_count.setText("");
                    msg_zan_count.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), ZanActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * The flag is set before registering, so a second call is a no-op until unregisterReceiver
     * clears it.
     */
    private void registerReceiver(){
        if(!mSkipZanReceiverTag){
            IntentFilter skipZanFilter = new IntentFilter();
            mSkipZanReceiverTag = true;
            skipZanFilter.addAction("jhrefresh.action");
            getActivity().registerReceiver(mySkipZanBroadCastReceiver, skipZanFilter);
            mySkipZanBroadCastReceiver.setOnSkipZanReceiveLinstener(new MySkipZanBroadCastReceiver.OnSkipZanReceiveLinstener() {
                @Override
                public void onReceive() {
                    // From API 19 on, a broadcast refreshes the list only when notifications are
                    // enabled; otherwise tosettion_attention paces the dialog. Example: after a
                    // cancel the counter is 0, four broadcasts raise it to 4, and the fifth shows
                    // the dialog again. Pressing the sure button leaves the counter at 4, so every
                    // later broadcast shows the dialog until notifications are on.
                    if (Build.VERSION.SDK_INT >= 19) {
                        /** 判断是否开启推送权限
                        * 1、有权限则直接刷新消息列表
                        * 2、没有权限时，若 tosettion_attention 的值等于 4 则弹出对话框，否则将该值加 1
                        * 3、对话框中点击取消会将 tosettion_attention 的值改为 0
                        * **/
                        if (isNotificationEnabled(getActivity())) {
                            getMessageList();
                        } else {
                            if (IApp.getIntValue("yunautoUSP", "tosettion_attention", 4) == 4) {
                                //弹出对话框
                                showAttentionDialog(new OnAttentionClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        toSetting();
                                    }

                                    @Override
                                    public void dialogInnerCancel() {
                                        IApp.putIntValue("yunautoUSP", "tosettion_attention", 0);
                                    }
                                });
                            } else {
                                IApp.putIntValue("yunautoUSP", "tosettion_attention", IApp.getIntValue("yunautoUSP", "tosettion_attention", 4) + 1);
                            }
                        }
                    } else {
                        getMessageList();
                    }
                }
            });
        }
    }

    /**
     * Safe to call when not registered because the flag guards the call.
     */
    private void unregisterReceiver(){
        if(mSkipZanReceiverTag) {
            mSkipZanReceiverTag = false;
            getActivity().unregisterReceiver(mySkipZanBroadCastReceiver);
        }
    }

    /**
     * Reloads each time the fragment returns to the front, e.g. after one of the header activities
     * closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessageList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * 获取评论、赞、通知的新消息数量
     */
    public void getNewMsgCount() {
        // Sends the stored lasttzid (0 if none); only a result with isok == 1 changes the badges.
        try {
            HttpURLConnectionParam connect = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("lasttzid", IApp.getIntValue("yunautoUSP", "lasttzid", 0));
            connect.doRequest(getActivity(), "StuQuan", "getNewMsgCount", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    if (result.getInt("isok") == 1) {
                        int zanCount = result.getInt("zannew");//赞新消息条数
                        // A zero count hides the badge but leaves its entry in msg_num untouched;
                        // only non-zero counts reach saveMessageCount.
                        if (zanCount == 0) {
                            msg_zan_count.setVisibility(View.GONE);
                        } else {
                            msg_zan_count.setText(String.valueOf(zanCount));
                            msg_zan_count.setVisibility(View.VISIBLE);
                            saveMessageCount("yjxzancount", String.valueOf(zanCount));
                        }

                        int pinLunCount = result.getInt("plnew");
                        if (pinLunCount == 0) {
                            msg_pinglun_count.setVisibility(View.GONE);
                        } else {
                            msg_pinglun_count.setText(String.valueOf(pinLunCount));
                            msg_pinglun_count.setVisibility(View.VISIBLE);
                            saveMessageCount("yjxpingluncount", String.valueOf(pinLunCount));
                        }

                        int tongzhiCount = result.getInt("tznew");
                        if (tongzhiCount == 0) {
                            msg_tongzhi_count.setVisibility(View.GONE);
                        } else {
                            msg_tongzhi_count.setText(String.valueOf(tongzhiCount));
                            msg_tongzhi_count.setVisibility(View.VISIBLE);
                            saveMessageCount("yjxtongzhicount", String.valueOf(tongzhiCount));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list at once with an empty MessageList, so old rows are not shown while new data
     * loads; handler or getChatStu later sets the filled adapter.
     */
    public void getMessageList() {
        getNewMsgCount();
        MessageList messageList = new MessageList();
        messageListAdapter = new MessageListAdapter(getActivity(), messageList, null, deleteItemHandler);
        mListView.setAdapter(messageListAdapter);
        // handler expects msg.obj to be a JSON string that parses into MessageList.
        ChatActivity.queryContacts(handler);
    }

    /**
     * Receives conversation JSON, removes names listed under del_account, and collects ids from
     * names containing "MI" for getChatStu.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonStr = (String) msg.obj;
            StringBuilder id = new StringBuilder();
            //解析消息列表
            MessageList messageList = gson.fromJson(jsonStr, MessageList.class);
            //先移除已删除的会话，再交给 adapter
            List<String> dataList = getDataList();
            if (dataList != null && dataList.size() > 0) {
                Iterator<String> it = dataList.iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    // The index steps back after each removal so the element shifted into slot j
                    // is checked too.
                    for (int j = 0; j < messageList.getData().size(); j++) {
                        if (str.equals(messageList.getData().get(j).getName())) {
                            messageList.getData().remove(j);
                            j--;
                        }
                    }
                }
            }
            //获取聊天 name 里的学员 id
            if (messageList.getData() != null && messageList.getData().size() > 0) {
                for (int i = 0; i < messageList.getData().size(); i++) {
                    String studentId = messageList.getData().get(i).getName();
                    if (studentId.contains("MI")) {
                        // Drops the first two characters and subtracts 23655; e.g. "MI30000" gives
                        // 30000 - 23655 = 6345. A name whose digits do not parse makes
                        // Integer.valueOf throw.
                        int studentID = Integer.valueOf(studentId.substring(2, studentId.length())) - 23655;
                        id.append(String.valueOf(studentID));
                        id.append(',');
                    }
                }
            }
            //联网获取学员信息
            if (!TextUtils.isEmpty(id.toString()) && id.toString().length() > 0) {
                // Strips the trailing comma; e.g. "6345,6346," becomes "6345,6346".
                id.deleteCharAt(id.length() - 1);
                getChatStu(id.toString(), messageList);
            } else {
                // No "MI" names, so the adapter gets no student data.
                messageListAdapter = new MessageListAdapter(getActivity(), messageList, null, deleteItemHandler);
                mListView.setAdapter(messageListAdapter);
            }
        }
    };
    /**
     * Passed to every adapter; any message it receives triggers a full reload through
     * getMessageList.
     */
    private Handler deleteItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getMessageList();
        }
    };

    /**
     * T is erased, so Gson builds elements from the JSON alone: strings stay String, which is what
     * handler compares against conversation names. Gson returns null for an empty string, which
     * the caller's null check covers.
     */
    public <T> List<T> getDataList() {
        List<T> mDataList = new ArrayList<T>();
        String Jsonstr = IApp.getStringValue("yunautoUSP", "del_account", "");
        if (Jsonstr == null) {
            return mDataList;
        } else {
            Gson gson = new Gson();
            List<T> list = gson.fromJson(Jsonstr, new TypeToken<List<T>>() {
            }.getType());
            return list;
        }

    }

    //获取每个跳转界面的数字
    public <T> List<T> getCountDataList() {
        List<T> dataList = new ArrayList<T>();
        String Jsonstr = IApp.getStringValue("yunautoUSP", "msg_num", "");
        if (Jsonstr == null) {
            return dataList;
        } else {
            Gson gson = new Gson();
            List<T> list = gson.fromJson(Jsonstr, new TypeToken<List<T>>() {
            }.getType());
            return list;
        }

    }

    /**
     * 根据id获取学员的昵称和头像
     *
     * @param stuidstr 以逗号分隔的学员id
     */
    private void getChatStu(String stuidstr, final MessageList list) {
        try {
            HttpURLConnectionParam connect = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("stuidstr", stuidstr);

            connect.doRequest(getActivity(), "StuChat", "getChatStu", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    DataStore dataStore = result.getDataStore("data");
                    if (dataStore.rowCount() > 0) {
                        DataStore dataStore1 = new DataStore();
                        for (int i = 0; i < dataStore.size(); i++) {
                            dataStore1.put(i, "nickname", dataStore.getString(i, "nickname"));
                            dataStore1.put(i, "img", dataStore.getString(i, "img"));
                            dataStore1.put(i, "stuid", dataStore.getInt(i, "stuid"));
                        }
                        messageListAdapter = new MessageListAdapter(getActivity(), list, dataStore1, deleteItemHandler);
                        mListView.setAdapter(messageListAdapter);
                    } else {
                        messageListAdapter = new MessageListAdapter(getActivity(), list, null, deleteItemHandler);
                        mListView.setAdapter(messageListAdapter);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xm_id 消息标号，先判断本地是否保存了数据，如果没有则添加数据，如果有数据，判断数据列表中是否包含 xmid，如果包含，则替换掉原先的数据
     * 未包含则直接添加
     *
     * @param xm_id
     * @param xmcount
     */
    private void saveMessageCount(String xm_id, String xmcount) {

        List<Map<String, String>> mDataList = getCountDataList();
        if (mDataList != null && mDataList.size() > 0) {
            List<String> xmIds = new ArrayList<>();
            for (int i = 0; i < mDataList.size(); i++) {
                Map<String, String> mp = mDataList.get(i);
                String xm = mp.get("xmid");
                xmIds.add(xm);
            }

            if (xmIds.contains(xm_id)) {
                // Only the first matching entry is replaced; the new map goes to the end, so list
                // order follows the latest update.
                int index = xmIds.indexOf(xm_id);

                Map<String, String> map = new HashMap<>();
                map.put("xmid", xm_id);
                map.put("xmcount", xmcount);

                mDataList.remove(index);
                mDataList.add(map);
                String jsonStr = gson.toJson(mDataList);
                IApp.putStringValue("yunautoUSP", "msg_num", jsonStr);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("xmid", xm_id);
                map.put("xmcount", xmcount);
                mDataList.add(map);
                String jsonStr = gson.toJson(mDataList);
                IApp.putStringValue("yunautoUSP", "msg_num", jsonStr);
            }
        } else {
            //列表中不含有数据，此时初始化下数据列表
            mDataList = new ArrayList<>();

            Map<String, String> map = new HashMap<>();
            map.put("xmid", xm_id);
            map.put("xmcount", xmcount);
            mDataList.add(map);
            String jsonStr = gson.toJson(mDataList);
            IApp.putStringValue("yunautoUSP", "msg_num", jsonStr);
        }

        // Sums every stored count, including counts for other xmid keys saved earlier.
        int myCount = 0;
        for (Map<String, String> mp : mDataList) {
            String xm = mp.get("xmcount");
            myCount += Integer.valueOf(xm);
        }
        // The two branches differ only in messageIsShow, which is false exactly when the total is
        // 0.
        if (myCount == 0) {
            String MESSAGEACTION = "msgcount.action";
            Intent intent = new Intent(MESSAGEACTION);
            intent.putExtra("messageIsShow", false);
            intent.putExtra("mesageCount", myCount);
            getActivity().sendBroadcast(intent);
        } else {
            String MESSAGEACTION = "msgcount.action";
            Intent intent = new Intent(MESSAGEACTION);
            intent.putExtra("messageIsShow", true);
            intent.putExtra("mesageCount", myCount);
            getActivity().sendBroadcast(intent);
        }


    }
    /**
     * 权限提示框
     **/
    public void showAttentionDialog(final OnAttentionClick clickListener){

        // Translucent_NoTitle is the dialog's theme.
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_apply_attention_layout, null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView okButton = (TextView) dialogView.findViewById(R.id.ok_button);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel_button);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText("约驾校需要您开启接收通知权限\n以便您接收圈子中的赞和评论的消息！");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.dialogInnerSure();
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.dialogInnerCancel();
                dialog.cancel();
            }
        });
    }

    /**
     * 判断是否开启推送权限
     */
    private boolean isNotificationEnabled(Context context) {

        // Reads the hidden checkOpNoThrow method and OP_POST_NOTIFICATION field of AppOpsManager
        // by reflection and returns true only for MODE_ALLOWED.
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            int value = (Integer) opPostNotificationValue.get(Integer.class);

            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= 24) {
                return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
            }
        }
        return false;
    }
    /**
     * 跳转到应用详情设置页
     **/
    private void toSetting() {
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings screen start in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(localIntent);
    }

}
