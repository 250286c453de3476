/*
 * Lets the user pick a car brand, then either a whole series or a single model, and returns the
 * choice to the calling screen as a JSON string in the "brand" result extra. initData appends the
 * brand list to the shared contacts list, which ContactsAdapter shows with letter headers and the
 * WaveSideBar searches to scroll. Tapping a brand asks the server for that brand's series, using
 * the "cartype" extra as "tp". On success, a ContactsItemCarAdapter fills a side panel that slides
 * in. Dragging the brand list hides the panel again. The series header and each model row set the
 * result and finish the activity.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.view.WaveSideBar;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.p244860950.yqz.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class BrandCarActivity extends BaseActivity {
    private WaveSideBar sideBar;
    private RecyclerView rvContacts;
    private RecyclerView brand_item_list_rv;
    private LinearLayout car_list_ll;
    private ContactsCarAdapter contactsCarAdapter;

    /**
     * Shared by ContactsAdapter (which holds this same list object, not a copy) and the side-bar
     * search, so both always see the same rows and positions.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Defaults to 1 when the starting intent has no "cartype" extra; sent as "tp" with every
     * series request.
     */
    private int mCarType = 1;

    /**
     * Reacts only to the toolbar back button's id; any other view id does nothing.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            switch (clickId) {
                case R.id.toolbar_left_btn://返回
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_brand_car);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.choose_the_brand);

        LinearLayout toolbarLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        toolbarLeftBtn.setOnClickListener(backClickListener);

        car_list_ll = (LinearLayout) findViewById(R.id.car_list_ll);

        brand_item_list_rv = (RecyclerView) findViewById(R.id.brand_item_list_rv);
        brand_item_list_rv.setLayoutManager(new LinearLayoutManager(this));

        rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvContacts.setLayoutManager(layoutManager);

        // The adapter receives a reference to the still-empty contacts list; brands added later in
        // initData go into this same list.
        ContactsAdapter adapter = new ContactsAdapter(contacts);
        rvContacts.setAdapter(adapter);

        sideBar = (WaveSideBar) findViewById(R.id.side_bar);

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Linear search for the first contact whose index equals the tapped letter. With
                // indexes A, A, B, tapping "B" stops at i = 2. If no contact matches, the list
                // does not move.
                for (int i = 0; i < contacts.size(); i++) {

                    if (contacts.get(i).getIndex().equals(index)) {

                        LinearLayoutManager layoutManager1 = (LinearLayoutManager)rvContacts.getLayoutManager();
                        // Offset 0 pins the matched row, which carries the letter header, to the
                        // top of the list.
                        layoutManager1.scrollToPositionWithOffset(i, 0);

                        break;
                    }
                }
            }
        });

        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * newState == 1 表示手指拖动列表滚动，此时隐藏车系列表。
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // State 1 is RecyclerView's dragging state, so only a finger drag closes the
                // panel; settling after a fling (state 2) does not. The visibility check keeps the
                // exit animation from replaying while the panel is already gone.
                if (newState == 1 && car_list_ll.getVisibility() == View.VISIBLE) {
                    car_list_ll.setVisibility(View.GONE);
                    car_list_ll.setAnimation(AnimationUtils.makeOutAnimation(BrandCarActivity.this, true));
                }
            }

        });
    }

    @Override
    protected void initData() throws Exception {
        Intent intent = getIntent();
        mCarType = intent.getIntExtra("cartype", 1);

        // Brands are appended rather than replacing the list, so a second initData call would
        // duplicate every row.
        contacts.addAll(Contact.getEnglishContacts(this));
    }

    /**
     * Flat brand list with no header or footer rows, one item per contact.
     */
    public class ContactsAdapter extends HeaderViewRecyclerAdapter {

        private List<Contact> contacts;

        public ContactsAdapter(List<Contact> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public int getItemViewCount() {
            return contacts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, null);
            return new ContactsViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int headerPosition) {

        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int footerPosition) {

        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final Contact contact = contacts.get(i);
            ContactsViewHolder holder = (ContactsViewHolder) viewHolder;
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
            // Caches every decoded size on disk and keeps the memory cache on, so rebinding a
            // recycled row reloads the logo from cache.
            Glide.with(BrandCarActivity.this).load(contact.getImgurl()).apply(options).into(holder.avatarView);

            // Shows the letter only on the first row of each run of equal indexes. With A, A, B,
            // rows 0 and 2 show "A" and "B" and row 1 hides its header. This relies on the list
            // being grouped by index. Both branches set visibility because recycled holders keep
            // the previous row's state.
            if (i == 0 || !contacts.get(i - 1).getIndex().equals(contact.getIndex())) {
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText(contact.getIndex());
            } else {
                holder.indexView.setVisibility(View.GONE);
            }

            holder.nameView.setText(contact.getName());
            holder.carLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This brand name acts as a sentinel that skips the series request and returns
                    // immediately.
                    if ("不限品牌".equals(contact.getName())) { // 品牌不限
                        // An empty "brand" tells the caller to drop its brand filter.
                        setResult(RESULT_OK, new Intent().putExtra("brand", "{}"));
                        finish();

                    } else {

                        // Any other brand starts an asynchronous series request; the panel only
                        // appears when the response succeeds.
                        getCarTypeList(contact.getId(), contact.getName());
                    }
                }
            });
        }

        class ContactsViewHolder extends RecyclerView.ViewHolder {

            TextView indexView;
            ImageView avatarView;
            TextView nameView;
            RelativeLayout carLayout;

            ContactsViewHolder(View itemView) {
                super(itemView);
                indexView = (TextView) itemView.findViewById(R.id.tv_index);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                carLayout = (RelativeLayout) itemView.findViewById(R.id.car_rl);
            }
        }
    }

    /**
     * 获取车型列表
     */
    public void getCarTypeList(int wi,String brandname) {

        try{

            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            // "wi" carries the tapped brand's id, and "tp" carries the type read in initData.
            param.put("tp", mCarType);
            param.put("wi", wi);
            httpURLConnectionParam.doRequest(this, "car", "getCarTypeList", param, new AppCallback(){

                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    // Transport-level codes -10, -20 and -30 each map to their own toast. Any
                    // other value falls through to the "isok" check.
                    int serverError = dataObject.getInt("serverError");

                    if(serverError == -10){
                        showToast(R.string.net_error_5);
                    }else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        // "isok" is -1 for a generic failure toast, 0 for a server-supplied
                        // message, and 1 for success; any other value shows net_error_4.
                        int retStatus = dataObject.getInt("isok");

                        if(retStatus == -1){ // 失败
                            showToast(R.string.net_error_3);
                        }else if (retStatus == 0) {
                            String userMsg = dataObject.getString("msg");
                            showToast(userMsg);
                        } else if (retStatus == 1) { // 成功

                            // The brand id used by the panel header's "all" option comes from this
                            // response, not from the wi that was sent.
                            int bid = dataObject.getInt("bid");

                            DataStore dataStore = dataObject.getDataStore("data");

                            // Each successful response builds a fresh adapter, which replaces the
                            // previous brand's series in the panel.
                            ContactsItemCarAdapter contactsItemCarAdapter = new ContactsItemCarAdapter(dataStore,bid,brandname);
                            brand_item_list_rv.setAdapter(contactsItemCarAdapter);

                            // Only animates in when the panel is hidden. Tapping another brand
                            // while it is open just swaps the content.
                            if(car_list_ll.getVisibility() == View.GONE){
                                car_list_ll.setVisibility(View.VISIBLE);
                                car_list_ll.setAnimation(AnimationUtils.makeInAnimation(BrandCarActivity.this, false));
                            }
                        }else{
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch(Exception e){
            // A failure while building or sending the request is only printed; the panel stays as
            // it was.
            e.printStackTrace();
        }
    }

    /**
     * Series panel for one brand. A single header row shows the brand name and an "all" option,
     * followed by one row per series, and each series row nests its own list of models.
     */
    public class ContactsItemCarAdapter extends HeaderViewRecyclerAdapter {

        private DataStore contacts;
        private int bid;
        private String carname;
        /**
         * The wi argument is stored as bid and returned under "wi" when the header's "all" option
         * is tapped.
         */
        public ContactsItemCarAdapter(DataStore contacts,int wi,String string) {
            this.contacts = contacts;
            this.bid = wi;
            this.carname = string;
        }

        @Override
        public int getHeaderViewCount() {
            return 1;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public int getItemViewCount() {
            return contacts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_item_car_layout, null);
            TextView bic_all = (TextView) view.findViewById(R.id.brand_item_car_all);
            TextView bic_name = (TextView) view.findViewById(R.id.brand_item_car_name);
            bic_name.setText(carname);
            // Choosing the whole brand returns {"wi": bid, "brandname": carname} as JSON and
            // closes the activity.
            bic_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataObject dataObject = new DataObject();
                    try{ // 选中不限请求
                        dataObject.put("wi", bid);
                        dataObject.put("brandname",carname);

                        Intent intent = new Intent();
                        intent.putExtra("brand",JsonUtil.toJson(dataObject));
                        setResult(RESULT_OK,intent);
                        finish();
                    }catch (AppException e) {
                        e.printStackTrace();
                    }
                }
            });
            return new ContactsItemCarViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_car_item_contacts, null);
            return new ContactsItemCarViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int headerPosition) {
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int footerPosition) {}

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            final ContactsItemCarViewHolder holder = (ContactsItemCarViewHolder) viewHolder;
            // Each series object supplies "xilieid", "xilie" as its label, and "list" as its
            // models.
            DataObject object = contacts.get(i);
            try{
                final int xilieid = object.getInt("xilieid");
                String xilie = object.getString("xilie");
                holder.indexView.setText(xilie);

                DataStore datastore = object.getDataStore("list");

                // A new layout manager and adapter are set on every bind, because a recycled
                // holder would otherwise still show the models of the series it displayed before.
                holder.carListView.setLayoutManager(new LinearLayoutManager(BrandCarActivity.this));
                // This local adapter shadows the activity's field of the same name, which is left
                // untouched.
                ContactsCarAdapter contactsCarAdapter = new ContactsCarAdapter(datastore,xilieid);
                holder.carListView.setAdapter(contactsCarAdapter);

            }catch (AppException e){
                e.printStackTrace();
            }
        }

        class ContactsItemCarViewHolder extends RecyclerView.ViewHolder {

            TextView indexView;
            RecyclerView carListView;

            ContactsItemCarViewHolder(View itemView) {
                super(itemView);
                indexView = (TextView) itemView.findViewById(R.id.tv_index);
                carListView = (RecyclerView) itemView.findViewById(R.id.car_list_item);
            }
        }
    }

    /**
     * Model list inside one series row. Each model's fields are read by row index from the
     * DataStore on every bind.
     */
    public class ContactsCarAdapter extends HeaderViewRecyclerAdapter {

        private DataStore contacts;
        private int xilieid;

        public ContactsCarAdapter(DataStore contacts,int xilieid) {
            this.contacts = contacts;
            this.xilieid = xilieid;
        }

        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public int getItemViewCount() {
            return contacts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_car_contacts, null);
            // Inside this adapter, ContactsItemCarViewHolder resolves to its own nested class
            // declared below, not to the series adapter's holder of the same name.
            return new ContactsItemCarViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int headerPosition) {}

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int footerPosition) {}

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final ContactsItemCarViewHolder holder = (ContactsItemCarViewHolder) viewHolder;
            try{
                // Each row needs "id", "name", "img" and "number". If any read fails, the catch
                // below skips the rest of the bind, including the click listener.
                final int id = contacts.getInt(i, "id");
                final String name = contacts.getString(i, "name");
                String img = contacts.getString(i, "img");
                String number = contacts.getString(i, "number");

                holder.nameView.setText(name);
                holder.numberView.setText(number);

                RequestOptions options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
                Glide.with(BrandCarActivity.this).load(img).apply(options).into(holder.avatarView);

                holder.carLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataObject dataObject = new DataObject();
                        try{
                            // Model picks return their id under "ci", while brand-level picks use
                            // "wi", and both carry "brandname".
                            dataObject.put("ci", id);
                            dataObject.put("brandname",name);

                            Intent intent = new Intent();
                            intent.putExtra("brand",JsonUtil.toJson(dataObject));
                            setResult(RESULT_OK,intent);
                            finish();
                        }catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }catch (AppException e) {
                e.printStackTrace();
            }
        }

        class ContactsItemCarViewHolder extends RecyclerView.ViewHolder {

            TextView indexView;
            ImageView avatarView;
            TextView nameView;
            RelativeLayout carLayout;
            TextView numberView;

            ContactsItemCarViewHolder(View itemView) {
                super(itemView);
                indexView = (TextView) itemView.findViewById(R.id.tv_index);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                carLayout = (RelativeLayout) itemView.findViewById(R.id.car_rl);
                numberView = (TextView) itemView.findViewById(R.id.tv_number);
            }
        }
    }
}
