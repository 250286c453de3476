/*
 * Shows the list of comment messages. initData sets a linear layout manager and calls getPlmsg
 * once. On a successful getPlmsg response it sends two broadcasts, stores 0 under circlemsg and an
 * empty string under circleimg, and binds a new MessageListAdapter to the returned msglist. Only
 * after that does it call updatePlOpen, so that request is made only once the list has arrived.
 * Both requests use the same serverError-then-isok checks, with a toast for each failure code.
 * Each row shows a nickname and an avatar, and tapping it opens CircleItemActivity with the row's
 * quanid.
 */
package com.p244860950.yqz.circleoffriends;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageListActivity extends BaseActivity {

    /**
     * Gets its adapter only inside the getPlmsg success branch; until then it has a layout manager
     * and no adapter.
     */
    private RecyclerView message_list;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_message_list);
        //标题栏
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.message);
        LinearLayout toolbarLeftBtn = findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(0);
        toolbarLeftBtn.setOnClickListener(backClickListener);

        View toolbar_bg = findViewById(R.id.toolbar_bg);
        toolbar_bg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        //评论消息列表
        message_list = findViewById(R.id.message_list);
    }

    @Override
    protected void initData() throws Exception {
        message_list.setLayoutManager(new LinearLayoutManager(this));
        // Single load per screen; there is no refresh or paging here.
        getPlmsg();
    }

    /**
     * 获取评论消息消息列表
     */
    private void getPlmsg() {
        // Request setup errors are only printed, and the list then stays without an adapter.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            // Sends an empty DataObject, so the request carries no parameters of its own.
            httpURLConnectionParam.doRequest(this, "StuQuan", "getPlmsg", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    // -10, -20 and -30 each map to a different toast and stop processing;
                    // otherwise isok decides the outcome.
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = result.getInt("isok");

                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            //广播:不显示底部状态
                            Intent intent = new Intent("jhbottomstatus.action");
                            intent.putExtra("jhisshow", false);
                            sendBroadcast(intent);
                            //广播:隐藏视图
                            Intent intent1 = new Intent("jhhiddenview.action");
                            sendBroadcast(intent1);
                            //清空本地保存的评论消息数和评论图片
                            IApp.putIntValue("yunautoUSP", "circlemsg", 0);
                            IApp.putStringValue("yunautoUSP", "circleimg", "");
                            // Each successful response builds a fresh adapter around this store
                            // rather than updating an existing one.
                            DataStore dst = result.getDataStore("msglist");
                            MessageListAdapter mla = new MessageListAdapter(dst);
                            message_list.setAdapter(mla);
                            //重置小红点状态
                            updatePlOpen();
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 进入消息列表，就关闭消息提醒
     */
    private void updatePlOpen() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            // Also sends no parameters. Nothing on this screen changes on success; failures only
            // show toasts.
            httpURLConnectionParam.doRequest(this, "StuQuan", "updatePlOpen", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            //重置了评论消息提醒状态
                            result.getInt("flag");
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field initializer, so it exists before initView assigns it to the back button.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };

    /**
     * 评论消息列表的适配器
     */
    private class MessageListAdapter extends HeaderViewRecyclerAdapter {

        /**
         * Row source for the whole adapter; each item position is used directly as a row index
         * into it.
         */
        private DataStore dataStore;

        private MessageListAdapter(DataStore dataStore) {
            this.dataStore = dataStore;
        }

        @Override
        public int getItemViewCount() {
            // Item count equals the number of rows in msglist, so zero rows gives an empty list.
            return dataStore.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, using the activity as the inflater context.
            View view = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.message_list_item_layout, null);
            return new MessageListViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MessageListViewHolder mvh = (MessageListViewHolder) holder;
            try {
                // Held in a final local so the click listener below can pass this row's quanid to
                // CircleItemActivity.
                final int quanId = dataStore.getInt(position, "quanid");
                final String img = dataStore.getString(position, "img");
                String nickname = dataStore.getString(position, "nickname");
                mvh.revert_username.setText(nickname);
                RequestOptions options = new RequestOptions();
                // Caches on disk for all sources, skips the memory cache, and shows default_02 if
                // the image load fails.
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_02);
                Glide.with(MessageListActivity.this).load(img).apply(options).into(mvh.head_img);
                mvh.message_list_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageListActivity.this, CircleItemActivity.class);
                        intent.putExtra("quanid", quanId);
                        startActivity(intent);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }

        }

        /**
         * No header or footer rows: both counts are 0, the matching create methods return null,
         * and the bind methods do nothing.
         */
        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Nullable
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        @Nullable
        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(@NonNull ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindFooterViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Holds the row container that takes the click, the round avatar view and the nickname
         * text.
         */
        private class MessageListViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout message_list_detail;
            private CircleImageView head_img;
            private TextView revert_username;

            public MessageListViewHolder(@NonNull View itemView) {
                super(itemView);
                message_list_detail = itemView.findViewById(R.id.message_list_detail);
                head_img = itemView.findViewById(R.id.head_img);
                revert_username = itemView.findViewById(R.id.revert_username);
            }
        }

    }
}
