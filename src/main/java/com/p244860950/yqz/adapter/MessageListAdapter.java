package com.p244860950.yqz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p244860950.im.bean.MessageList;
import com.p244860950.im.bean.Msg;
import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.UpdateTimeUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.xiaomi.mimc.cipher.Base64;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private MessageList messageList;
    private Gson gson = new Gson();
    private DataStore dataStore = new DataStore();
    private Handler deleteItemHandler;
    public MessageListAdapter(Context context, MessageList messageList, DataStore dataStore, Handler deleteItemHandler){
        this.context = context;
        this.messageList = messageList;
        this.dataStore = dataStore;
        this.deleteItemHandler = deleteItemHandler;

    }
    @Override
    public int getCount() {
        return messageList.getData() == null ? 0 : messageList.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageListViewHolder holder;
        // A row that is not a USER conversation is bound nothing below, so it gets a fresh view.
        if (convertView == null || !"USER".equals(messageList.getData().get(position).getUserType())){
            holder = new MessageListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
            holder.avatar = convertView.findViewById(R.id.a1_img_08);
            holder.nameText = convertView.findViewById(R.id.message_list_name);
            holder.contentText = convertView.findViewById(R.id.message_list_content);
            holder.countText = convertView.findViewById(R.id.message_list_count);
            holder.itemLayout = convertView.findViewById(R.id.message_list_item_rl);
            holder.timeText = convertView.findViewById(R.id.message_list_time);
            convertView.setTag(holder);
        }else{
            holder = (MessageListViewHolder) convertView.getTag();
        }
        MessageList.DataBean dataBean = messageList.getData().get(position);
        String userType = dataBean.getUserType();
        if ("USER".equals(userType)){
            dataBean.getId();
            final String account = dataBean.getName();
            String timestamp = String.valueOf(dataBean.getTimestamp());
            MessageList.DataBean.LastMessageBean lastMessageBean = dataBean.getLastMessage();
            lastMessageBean.getFromAccount();
            String payload = lastMessageBean.getPayload();
            String payloadMsg = new String(Base64.decode(payload));
            Msg msg = null;
            try {
                msg = JSON.parseObject(payloadMsg, Msg.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date(Long.valueOf(timestamp)));
            String afterFormatTime = UpdateTimeUtil.formatMsgListTime(time);
            holder.timeText.setText(afterFormatTime);
            holder.contentText.setText(msg == null ? "" : new String(msg.getPayload()));
            String nickname = "";
            String img = "";
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.mipmap.default_02);
            if (dataStore != null && dataStore.rowCount() > 0){
                for (int i = 0; i < dataStore.size(); i++){
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true);
                    //这个是图片加载失败的时候显示的图片
                    options.error(R.mipmap.default_02);
                    try {
                        int agentId = 23655 + dataStore.getInt(i, "stuid");
                        String accountKey = "MI" + String.valueOf(agentId);
                        if (accountKey.equals(account)){
                            img = dataStore.getString(i, "img");
                            nickname = dataStore.getString(i, "nickname");
                            Glide.with(context).load(img).apply(options).into(holder.avatar);
                            holder.nameText.setText(nickname);
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
            }
            if ("".equals(nickname)){
                holder.nameText.setText(account);
                nickname = account;
            }
            holder.countText.setVisibility(View.GONE);
            holder.countText.setText("");
            int totalNum = 0;
            List<Map> list = getDataList();
            if (list != null && list.size() > 0){
                for (int i = 0; i < list.size(); i++){
                    Map map = list.get(i);
                    String xmCount = (String) map.get("xmcount");
                    String xmId = (String) map.get("xmid");
                    if (xmId.equals(account)){
                        holder.countText.setVisibility(View.VISIBLE);
                        if (Integer.valueOf(xmCount) >= 100){
                            holder.countText.setText("···");
                        }else{
                            holder.countText.setText(xmCount);
                        }
                    }
                    totalNum += Integer.valueOf(xmCount);
                }
                if (totalNum == 0){
                    Intent intent = new Intent("msgcount.action");
                    intent.putExtra("messageIsShow", false);
                    intent.putExtra("mesageCount", totalNum);
                    context.sendBroadcast(intent);
                }else{
                    Intent intent = new Intent("msgcount.action");
                    intent.putExtra("messageIsShow", true);
                    intent.putExtra("mesageCount", totalNum);
                    context.sendBroadcast(intent);
                }
            }else{
                Intent intent = new Intent("msgcount.action");
                intent.putExtra("messageIsShow", false);
                intent.putExtra("mesageCount", 0);
                context.sendBroadcast(intent);
            }
            final String finalNickname = nickname;
            final String finalImg = img;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Map> list = getDataList();
                    if (list != null && list.size() > 0){
                        for (int i = 0; i < list.size(); i++){
                            Map map = list.get(i);
                            String xmId = (String) map.get("xmid");
                            if (account.equals(xmId)){
                                list.remove(i);
                                String msgNumJson = gson.toJson(list);
                                IApp.putStringValue("yunautoUSP", "msg_num", msgNumJson);
                            }
                        }
                        int totalNum = 0;
                        for (Map map : list){
                            String num = (String) map.get("xmcount");
                            totalNum += Integer.valueOf(num);
                        }
                        if (totalNum == 0){
                            Intent intent = new Intent("msgcount.action");
                            intent.putExtra("messageIsShow", false);
                            intent.putExtra("mesageCount", totalNum);
                            context.sendBroadcast(intent);
                        }else{
                            Intent intent = new Intent("msgcount.action");
                            intent.putExtra("messageIsShow", true);
                            intent.putExtra("mesageCount", totalNum);
                            context.sendBroadcast(intent);
                        }
                    }
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("fromid", account);
                    intent.putExtra("nickname", finalNickname);
                    intent.putExtra("headimg", finalImg);
                    context.startActivity(intent);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.showRemoveDialog((Activity) context, "您确定要删除与该用户的聊天记录吗？", "确定", "取消", new Utils.OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            List<String> delList = new ArrayList<>();
                            String delJson = IApp.getStringValue("yunautoUSP", "del_account", "");
                            if (!TextUtils.isEmpty(delJson)){
                                delList = gson.fromJson(delJson, new TypeToken<List<String>>(){}.getType());
                                delList.add(account);
                            }else{
                                delList.add(account);
                            }
                            String jsonAccount = gson.toJson(delList);
                            IApp.putStringValue("yunautoUSP", "del_account", jsonAccount);
                            deleteItemHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void dialogInnerBack() {

                        }
                    });
                    return true;
                }
            });
        }

        return convertView;
    }

    public <T> List<T> getDataList(){
        List<T> dataList = new ArrayList<>();
        String dataStr = IApp.getStringValue("yunautoUSP", "msg_num", "");
        if (dataStr == null){
            return dataList;
        }else{
            Gson gson = new Gson();
            dataList = gson.fromJson(dataStr, new TypeToken<List<T>>(){}.getType());
            return dataList;
        }
    }

    class MessageListViewHolder{
        CircleImageView avatar;
        TextView nameText;
        TextView contentText;
        TextView countText;
        TextView timeText;
        RelativeLayout itemLayout;
    }
}
