/*
 * Shows one car brand's series and each series' models as a nested list, and opens a screen for
 * the chosen brand or model. initView sets up the toolbar and the outer RecyclerView. initData
 * reads "bid" and "bname" from the launching Intent and calls getCarTypeList. When the server
 * answers with isok 1, its callback installs ContactsItemCarAdapter, which shows one brand header
 * row and one row per series, each row holding its own RecyclerView driven by ContactsCarAdapter.
 * Tapping the header or a model packs an id and a name into JSON, starts NewCarScreenActivity and
 * finishes this screen.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.p244860950.yqz.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class NewCarBrandListActivity extends BaseActivity {

    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Gets its adapter only inside the network callback, so it stays empty until the request
     * succeeds and stays empty on any error branch.
     */
    private RecyclerView brand_item_list_rv;
    @Override
    protected void initView() throws Exception {
        //设置布局
        setContentView(R.layout.activity_new_car_brand_car);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.choose_the_brand);

        LinearLayout toolbarBack = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbarBack.setVisibility(View.VISIBLE);
        // The same listener object is defined below as a field; it only reacts to clicks from
        // toolbar_left_btn.
        toolbarBack.setOnClickListener(backClickListener);

        brand_item_list_rv = findViewById(R.id.brand_item_list_rv);
        brand_item_list_rv.setLayoutManager(new LinearLayoutManager(this));
        brand_item_list_rv.setFocusable(false);
    }

    @Override
    protected void initData() throws Exception {

        List<Contact> englishContacts = Contact.getEnglishContacts(this);
        contacts.addAll(englishContacts);
        Intent intent = getIntent();
        // bid falls back to 0 when the extra is absent. bname may be null and is passed through
        // unchanged as the header text.
        int bid = intent.getIntExtra("bid",0);
        String bname = intent.getStringExtra("bname");
        getCarTypeList(bid,bname);
}
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the view id, so the listener only closes the screen when attached to the
            // toolbar back button.
            if(view.getId() == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };

    /**
     * Posts tp=1 and wi=bid to the "car"/"getCarTypeList" request and handles the reply
     * asynchronously. carname is final so the callback can hand it to the adapter. Exceptions
     * while building or sending the request are only printed, so the list stays empty with no
     * message.
     */
    public void getCarTypeList(int bid, final String carname) {
        try {
            HttpURLConnectionParam httpClientParam = HttpURLConnectionParam.getInstance();
            DataObject postParams = new DataObject();
            postParams.put("tp", 1);
            postParams.put("wi", bid);

            //异步请求
            httpClientParam.doRequest(this, "car", "getCarTypeList", postParams, new AppCallback() {
                @Override
                public void callBack(DataObject returnParam) throws Exception {
                    int isOk = 0;
                    // Transport errors are checked before the business flag. The values -10, -20
                    // and -30 each map to their own toast. Any other value, such as 0, falls
                    // through to the isok check, where 1 builds the list, -1 and 0 show errors,
                    // and anything else shows net_error_4.
                    int serverError = returnParam.getInt("serverError");
                    if(serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        isOk = returnParam.getInt("isok");
                        if (isOk == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isOk == 0) {
                            // With isok 0 the server supplies the text that the user sees.
                            String errorMsg = returnParam.getString("msg");
                            showToast(errorMsg);
                        } else if (isOk == 1) {
                            // The header's id comes from the response's "bid", not from the bid
                            // that was sent; the adapter stores it as its bid field.
                            int xilieid = returnParam.getInt("bid");
                            DataStore data = returnParam.getDataStore("data");
                            // Each successful reply replaces the whole adapter rather than
                            // updating the old one.
                            brand_item_list_rv.setAdapter(new ContactsItemCarAdapter(data,xilieid,carname));
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }

                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outer adapter: one header row for the whole brand followed by one row per series in the
     * DataStore, with no footer.
     */
    public class ContactsItemCarAdapter extends HeaderViewRecyclerAdapter{
        private DataStore contacts;
        private int bid;
        private String carname;
        public ContactsItemCarAdapter(DataStore contacts,int xilieid,String carname){
            this.contacts = contacts;
            this.bid = xilieid;
            this.carname = carname;
        }
        /**
         * Counts only the series rows; the single header is reported separately by
         * getHeaderViewCount.
         */
        @Override
        public int getItemViewCount() {
            //返回联系人数量
            return contacts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
            //创建header view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_item_car_layout, null);
            TextView sumItemView = view.findViewById(R.id.brand_item_car_all);

            TextView itemCarNameView = view.findViewById(R.id.brand_item_car_name);
            itemCarNameView.setText(carname);

            // The "all" link in the header opens the screen for the whole brand, sending wi (the
            // brand id) and brandname.
            sumItemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    DataObject json = new DataObject();
                    try {
                        json.put("wi", bid);
                        json.put("brandname", carname);
                        Intent intent = new Intent(NewCarBrandListActivity.this, NewCarScreenActivity.class);
                        intent.putExtra("brand",JsonUtil.toJson(json));
                        startActivity(intent);
                        // Finishing here removes the list from the back stack, so Back from the
                        // next screen does not return to it.
                        finish();
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The header reuses the item holder type; its fields are never read because
            // onBindHeaderViewHolder does nothing.
            return new ContactsItemCarViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerViewType) {
            //创建footer view
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
            //创建Item view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_car_item_contacts, null);
            return new ContactsItemCarViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定header view的数据和事件
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定footer view的数据和事件
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定item的数据
            ContactsItemCarViewHolder itemViewHolder = (ContactsItemCarViewHolder) holder;
            // position is used directly as an index into the series list, so it must count items
            // only, not the header.
            DataObject t = contacts.get(position);
            try {
                    // Each series object carries its id, its display name under "xilie" and its
                    // models under "list".
                    int xilieid = t.getInt("xilieid");
                    String xiliename = t.getString("xilie");
                    itemViewHolder.indexView.setText(xiliename);
                    DataStore data = t.getDataStore("list");
                    // 创建布局管理
                    itemViewHolder.listView.setLayoutManager(new LinearLayoutManager(NewCarBrandListActivity.this));
                    // 设置适配器
                    ContactsCarAdapter adapter = new ContactsCarAdapter(data,xilieid);
                    itemViewHolder.listView.setAdapter(adapter);

            } catch (AppException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getHeaderViewCount() {
            // Exactly one header: the brand row built in onCreateHeaderViewHolder.
            return 1;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        /**
         * Holds the series title view and the nested RecyclerView for that series' models.
         */
        class ContactsItemCarViewHolder extends RecyclerView.ViewHolder {
            TextView indexView;
            RecyclerView listView;

            ContactsItemCarViewHolder(View view) {
                super(view);
                indexView = view.findViewById(R.id.tv_index);
                listView = view.findViewById(R.id.car_list_item);
            }
        }
    }
    /**
     * Inner adapter listing the models of one series as plain rows, with no header or footer.
     */
    public class ContactsCarAdapter  extends HeaderViewRecyclerAdapter {

        private DataStore contacts;
        private int xilieid;
        public ContactsCarAdapter(DataStore contacts,int xilieid){
            this.contacts = contacts;
            this.xilieid = xilieid;
        }
        @Override
        public int getItemViewCount() {
            //返回联系人数量
            return contacts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
            //创建header view
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerViewType) {
            //创建footer view
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
            //创建Item view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_car_contacts, null);
            return new ContactsItemCarViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定header view的数据和事件
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定footer view的数据和事件
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定item的数据
            ContactsItemCarViewHolder itemViewHolder = (ContactsItemCarViewHolder) holder;
            try {
                // Fields are read by row index straight from the DataStore; a read failure skips
                // the whole bind for that row.
                int id = contacts.getInt(position, "id");
                String name = contacts.getString(position, "name");
                String img = contacts.getString(position, "img");
                String number = contacts.getString(position, "number");
                itemViewHolder.nameView.setText(name);
                itemViewHolder.numberView.setText(number);

                RequestOptions options = new RequestOptions();
                // Keeps the downloaded images in both the disk cache and the memory cache, so
                // scrolling back does not reload them.
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);

                // Binding the load to the activity ties it to the activity's lifecycle, so pending
                // loads stop when the screen is destroyed.
                Glide.with(NewCarBrandListActivity.this).load(img).apply(options).into(itemViewHolder.avatarView);

                // The listener captures this row's id and name. Every tap sends the model that was
                // bound at that moment, and a later bind replaces the listener.
                itemViewHolder.carLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DataObject json = new DataObject();
                        try {
                            // Sends ci (model id) instead of the header's wi (brand id);
                            // NewCarScreenActivity receives either form in the same "brand" extra.
                            json.put("ci",id);
                            json.put("brandname",name);
                            //跳转详情
                            Intent intent = new Intent(NewCarBrandListActivity.this, NewCarScreenActivity.class);
                            intent.putExtra("brand",JsonUtil.toJson(json));
                            startActivity(intent);
                            finish();
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }
        /**
         * This nested holder shares its name with the outer adapter's holder. The cast in this
         * adapter's onBindItemViewHolder resolves to this class, whose layout has the avatar,
         * name, number and clickable row.
         */
        class ContactsItemCarViewHolder extends RecyclerView.ViewHolder {

            ImageView avatarView;
            TextView indexView;
            TextView nameView;
            RelativeLayout carLayout;
            TextView numberView;

            ContactsItemCarViewHolder(View view) {
                super(view);
                indexView = view.findViewById(R.id.tv_index);
                avatarView = view.findViewById(R.id.iv_avatar);
                nameView = view.findViewById(R.id.tv_name);
                carLayout = view.findViewById(R.id.car_rl);
                numberView = view.findViewById(R.id.tv_number);
            }
        }
    }


}
