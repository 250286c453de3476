/*
 * Builds a filter screen as a list of titled sections, each with a grid of options loaded from
 * string arrays, and tracks what is picked in three shared maps. mSelectedList holds the chosen
 * grid positions for each two-letter type key, with "0" as the default cell. mSelectMap holds
 * display text keyed by type plus position, or by seat value, plus "es8" for the custom range.
 * dataObject holds the comma-joined request codes for each type. Grid clicks update the first two
 * maps, then setSelectedFeature rebuilds dataObject and hands it to the activity's getNewCarCount;
 * the custom displacement inputs take the getCustomEsData path instead.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CarScreenAdapter extends BaseAdapter {
    /**
     * The hosting activity, used to inflate layouts, read resources and colors, get the input
     * method service, and receive every recount request through getNewCarCount.
     */
    private NewCarScreenItemActivity context;
    private List<String> list;
    /**
     * Set by getView to the grid adapter it created most recently; resetData refreshes only this
     * instance.
     */
    private CarScreenItemAdapter carScreenItemAdapter;
    //存放子page调用数据
    private DataObject screenListData = new DataObject();
    /**
     * Chosen grid positions, stored as strings, for each type key such as "es" or "st". Lists of
     * the multi-select types es and ct can hold several positions.
     */
    private Map<String, List<String>> mSelectedList = new HashMap<>();
    //选择的数据条件
    private Map<String, Object> mSelectMap = new HashMap<>();

    //最后需要传递的数据
    private DataObject dataObject = new DataObject();

    /**
     * The given mSelectMap replaces the field's own empty map, so every later put, remove or clear
     * acts on the caller's map.
     */
    public CarScreenAdapter(NewCarScreenItemActivity context, List<String> list, Map<String, Object> mSelectMap) {
        this.context = context;
        this.list = list;
        this.mSelectMap = mSelectMap;


        // The six ids registered here are the keys getView passes to CarScreenItemAdapter and the
        // prefixes that setSelectedFeature writes into mSelectMap.
        initDatas("gb", context.getResources().getStringArray(R.array.bsx));//变速箱
        initDatas("es", context.getResources().getStringArray(R.array.pl));//排量
        initDatas("ct", context.getResources().getStringArray(R.array.pfbz));//排放标准
        initDatas("dv", context.getResources().getStringArray(R.array.qd));//驱动
        initDatas("eg", context.getResources().getStringArray(R.array.fdj));//发动机类型
        initDatas("st", context.getResources().getStringArray(R.array.zws));//座位数

        //SelectMap解析成SelectList
        if (mSelectMap != null && mSelectMap.size() > 0) {
            // Every key is read as a two-character type followed by a suffix, so "gb3" gives type
            // "gb" and value "3". A key shorter than two characters makes substring throw.
            Iterator iter = mSelectMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                List<String> itemlist = new ArrayList<>();
                String type = ((String) entry.getKey()).substring(0, 2);
                String value = ((String) entry.getKey()).substring(2, ((String) entry.getKey()).length());
                // The es8 entry holds free text that getView writes back into the two inputs, not
                // a grid position, so it is kept out of mSelectedList.
                if (!"es8".equals(entry.getKey())) {//es8是自定义
                    // Seat keys end in the seat value written by setSelectedFeature, not in a
                    // position, so getStPosition maps them back; "st5" restores position "3".
                    if ("st".equals(type)) {
                        itemlist.add(getStPosition(value));
                    } else {
                        itemlist.add(value);
                    }
                    // A second key of the same type, for example "es2" after "es5", is appended to
                    // the existing list, so multi-select choices come back together.
                    if (mSelectedList.get(type) != null && mSelectedList.get(type).size() > 0) {
                        mSelectedList.get(type).addAll(itemlist);
                        mSelectedList.put(type, mSelectedList.get(type));
                    } else {
                        mSelectedList.put(type, itemlist);
                    }
                }
            }
        }
    }

    /**
     * Builds one DataStore row per array entry, holding the entry text and the type id. The id is
     * stored in each row so that a grid cell can find its type from the row alone. Failures on a
     * single put are printed and the loop goes on.
     */
    private void initDatas(String id, String[] res) {
        DataStore store = new DataStore();
        for (int i = 0; i < res.length; i++) {
            try {
                store.put(i, "itemdata", res[i]);
                store.put(i, "id", id);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        try {
            screenListData.put(id, store);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears all three maps, which also empties the caller's map. It then sends the now empty
     * dataObject for a recount and redraws both the outer list and the last grid.
     */
    public void resetData(){
        mSelectedList.clear();
        dataObject.clear();
        mSelectMap.clear();

        context.getNewCarCount(dataObject);

        //更新item
        carScreenItemAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One section per title in list; getItem gives null, so sections are known only by
        // position.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent; the returned row is handed back to the ListView, which
            // attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_screen_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        try {
            holder.titleText.setText(list.get(position));
            // Hidden first because a recycled row may have been the displacement row; only that
            // branch shows it again.
            holder.customLayout.setVisibility(View.GONE);
            if ("变速箱".equals(list.get(position))) {
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("gb"), "gb");
                holder.gridView.setAdapter(carScreenItemAdapter);
            } else if ("排量".equals(list.get(position))) {
                holder.customLayout.setVisibility(View.VISIBLE);
                // Fills the inputs from the stored custom range, for example "2L-5L" gives "2" and
                // "5". showCustomEsData is parsed twice, once for each field.
                if (!TextUtils.isEmpty((String) (mSelectMap.get("es8"))) && ((String) (mSelectMap.get("es8"))).length() > 0) {
                    holder.smallInput.setText(showCustomEsData((String) (mSelectMap.get("es8")))[0]);
                    holder.bigInput.setText(showCustomEsData((String) (mSelectMap.get("es8")))[1]);
                }

                // Unit labels show only for fields that already hold text, so a restored range
                // appears with its units.
                if (!TextUtils.isEmpty(holder.smallInput.getText().toString())) {
                    holder.smallUnitText.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(holder.bigInput.getText().toString())) {
                    holder.bigUnitText.setVisibility(View.VISIBLE);
                }

                // The watcher saved on the holder is removed before a new one is added, so
                // rebinding a recycled row leaves each field with a single watcher from this
                // adapter.
                holder.smallInput.removeTextChangedListener(holder.smallWatcher);
                holder.smallInput.addTextChangedListener(holder.smallWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Both unit labels appear as soon as either field starts to change.
                        holder.smallUnitText.setVisibility(View.VISIBLE);
                        holder.bigUnitText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The confirm button is clickable only while at least one of the two
                        // fields has text; otherwise it is greyed out.
                        if (TextUtils.isEmpty(holder.smallInput.getText().toString()) &&
                                TextUtils.isEmpty(holder.bigInput.getText().toString())) {
                            holder.confirmButton.setClickable(false);
                            holder.confirmButton.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
                        } else {
                            holder.confirmButton.setClickable(true);
                            holder.confirmButton.setBackgroundResource(R.drawable.corners_green20_green20_5dp);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Input must match isOnlyPointNumber; otherwise the character just before
                        // the cursor (or the first one when the cursor is at the start) is removed.
                        // For example, typing "1.55" leaves "1.5". setText
                        // fires this watcher again, and it stops once the text matches.
                        int selectionStart = holder.smallInput.getSelectionStart();
                        int selectionEnd = holder.smallInput.getSelectionEnd();
                        if (!CarScreenAdapter.isOnlyPointNumber(holder.smallInput.getText().toString()) && s.length() > 0) {
                            if (selectionStart > 0) {
                                selectionStart -= 1;
                            } else {
                                selectionStart = 0;
                                selectionEnd = Math.max(selectionEnd, 1);
                            }
                            s.delete(selectionStart, selectionEnd);
                            holder.smallInput.setText(s);
                            holder.smallInput.setSelection(s.length());
                        }
                    }
                });

                holder.bigInput.removeTextChangedListener(holder.bigWatcher);
                holder.bigInput.addTextChangedListener(holder.bigWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        holder.smallUnitText.setVisibility(View.VISIBLE);
                        holder.bigUnitText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (TextUtils.isEmpty(holder.smallInput.getText().toString()) &&
                                TextUtils.isEmpty(holder.bigInput.getText().toString())) {
                            holder.confirmButton.setClickable(false);
                            holder.confirmButton.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
                        } else {
                            holder.confirmButton.setClickable(true);
                            holder.confirmButton.setBackgroundResource(R.drawable.corners_green20_green20_5dp);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same rule as the small field, with the range worked out in one call.
                        // With "1.55" and the cursor at 4, it deletes [3,4) and leaves "1.5"; with
                        // the cursor at 0, it deletes [0,1).
                        int selectionStart = holder.bigInput.getSelectionStart();
                        int selectionEnd = holder.bigInput.getSelectionEnd();
                        if (!CarScreenAdapter.isOnlyPointNumber(holder.bigInput.getText().toString()) && s.length() > 0) {
                            s.delete(Math.max(selectionStart - 1, 0), Math.max(selectionEnd, 1));
                            holder.bigInput.setText(s);
                            holder.bigInput.setSelection(s.length());
                        }
                    }
                });

                // Replaced on every bind. Confirm turns the two inputs into a custom code and then
                // closes the soft keyboard.
                holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCustomEsData(holder.smallInput.getText().toString(), holder.bigInput.getText().toString());

                        // 隐藏键盘
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert imm != null;
                        imm.hideSoftInputFromWindow(holder.smallInput.getWindowToken(), 0);
                    }
                });

                // The displacement grid is built after the custom inputs are wired, so this row
                // gets both.
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("es"), "es");
                holder.gridView.setAdapter(carScreenItemAdapter);
            } else if ("排放标准".equals(list.get(position))) {
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("ct"), "ct");
                holder.gridView.setAdapter(carScreenItemAdapter);
            } else if ("驱动".equals(list.get(position))) {
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("dv"), "dv");
                holder.gridView.setAdapter(carScreenItemAdapter);
            } else if ("发动机类型（进气方式）".equals(list.get(position))) {
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("eg"), "eg");
                holder.gridView.setAdapter(carScreenItemAdapter);
            } else if ("座位数".equals(list.get(position))) {
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("st"), "st");
                holder.gridView.setAdapter(carScreenItemAdapter);
            }
        } catch (AppException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches the row's views, plus the watchers attached to its two inputs so getView can detach
     * them before attaching new ones.
     */
    class ViewHolder {
        TextView titleText;
        MyGridViewForScrollView gridView;
        //自定义排量
        LinearLayout customLayout;
        TextView smallUnitText;
        EditText smallInput;
        TextView bigUnitText;
        EditText bigInput;
        TextView confirmButton;
        TextWatcher smallWatcher;
        TextWatcher bigWatcher;

        ViewHolder(View v) {
            this.titleText = v.findViewById(R.id.item_screen_text);
            this.gridView = v.findViewById(R.id.item_screen_gridview);


            this.customLayout = v.findViewById(R.id.custom_displacement_ll);
            this.smallUnitText = v.findViewById(R.id.custom_displacement_small_unit);
            this.smallInput = v.findViewById(R.id.custom_displacement_small_et);
            this.bigUnitText = v.findViewById(R.id.custom_displacement_big_unit);
            this.bigInput = v.findViewById(R.id.custom_displacement_big_et);
            this.confirmButton = v.findViewById(R.id.custom_displacement_determine);
        }
    }

    /**
     * Grid for one type. It reads and writes the outer mSelectedList and mSelectMap directly, and
     * selectItem is a working reference to one of those lists, not a copy.
     */
    class CarScreenItemAdapter extends BaseAdapter {
        private DataStore mDatas;
        private List<String> selectItem = new ArrayList<>();
        private String mTypeName;

        public CarScreenItemAdapter(DataStore mDatas, String mTypeName) {
            this.mDatas = mDatas;
            this.mTypeName = mTypeName;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows come back as stored in the DataStore; the click handler reads fields by
            // position, not through getItem.
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CarItemViewHolder carItemHolder;

            if (convertView != null) {
                carItemHolder = (CarItemViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.car_screen_gridview_item, null);
                carItemHolder = new CarItemViewHolder(convertView);
                convertView.setTag(carItemHolder);
            }

            try {
                final String data = mDatas.getString(position, "itemdata");
                final String id = mDatas.getString(position, "id");


                // Seeds a missing or empty list with "0" so the first cell is highlighted when
                // nothing else is chosen. This is also what refills a list emptied by a deselect.
                if (mSelectedList.get(id) == null || mSelectedList.get(id).size() == 0) {
                    //给默认值
                    List<String> SelList = new ArrayList<>();
                    SelList.add("0");
                    mSelectedList.put(id, SelList);
                }

                //item显示
                carItemHolder.itemText.setVisibility(View.VISIBLE);
                //不能直接判空，因为默认0会起作用；
                // 需要判空大小，默认值必有，一般是0，用size过滤默认值
                // 所以下面必须 != null 这个判断
                if (mSelectedList.get(id) != null && mSelectedList.get(id).contains(String.valueOf(position))) {
                    carItemHolder.itemText.setBackgroundResource(R.drawable.corners_green21_green23_3dp);
                    carItemHolder.itemText.setTextColor(context.getResources().getColor(R.color.color_green_20));
                } else {
                    carItemHolder.itemText.setBackgroundResource(R.drawable.corners_grey01_white_3dp);
                    carItemHolder.itemText.setTextColor(context.getResources().getColor(R.color.color_grey_15));
                }
                carItemHolder.itemText.setText(data);
            } catch (AppException e) {
                e.printStackTrace();
            }

            // The position is stored as the view id so the single shared listener can get it back
            // through getId.
            convertView.setId(position);
            convertView.setOnClickListener(itemClickListener);

            return convertView;
        }

        /**
         * One listener for every cell. It toggles the clicked position, updates mSelectMap, and
         * then rebuilds the request data.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the row lookup fails, id and data stay empty, and the map lookups below miss.
                String id = "";
                int position = v.getId();
                String data = "";
                try {
                    data = mDatas.getString(position, "itemdata");
                    id = mDatas.getString(position, "id");
                } catch (AppException e) {
                    e.printStackTrace();
                }

                // Clicking a selected cell deselects it and drops the matching mSelectMap entry
                // (key id+position, or for seats the seat key, whose value is this cell's text).
                if (mSelectedList.get(id) != null && mSelectedList.get(id).contains(String.valueOf(position))) {
                    selectItem = mSelectedList.get(id);
                    // Removing the last position leaves an empty list; setSelectedFeature then
                    // writes "" for the type, and the next getView reseeds "0".
                    selectItem.remove(String.valueOf(position));

                    Iterator iter = mSelectMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry1 = (Map.Entry) iter.next();
                        // An entry is removed only when its text equals this cell's text. Seat
                        // entries match by the "st" prefix because their key ends in the seat
                        // value, not the position.
                        if ((((String) entry1.getKey()).contains(id + String.valueOf(position)) || ("st".equals(id) && ((String) entry1.getKey()).startsWith(id))) && ((String) entry1.getValue()).equals(data)) {
                            iter.remove();
                        }
                    }
                } else {
                    //选中的存储
                    if (mSelectedList.get(id) != null) {
                        // getView seeds a list for every type it shows, so a list normally exists
                        // here; otherwise selectItem stays the list this adapter last used.
                        selectItem = mSelectedList.get(id);
                    }

                    //排量和排放标准支持多选
                    if ("es".equals(id) || "ct".equals(id)) {
                        if (position == 0) {
                            selectItem.clear();
                        }
                        if (selectItem.contains("0")) {
                            selectItem.clear();
                        }

                        selectItem.add(String.valueOf(position));
                    } else {
                        //单选，清除全部选择再添加,-----座位改成单选形式
                        selectItem.clear();
                        selectItem.add(String.valueOf(position));
                    }
                    // Drops every mSelectMap key that contains the type id, which for es includes
                    // the custom "es8" entry. setSelectedFeature then adds entries back for the
                    // positions still selected.
                    Iterator iter = mSelectMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry1 = (Map.Entry) iter.next();
                        if (((String) entry1.getKey()).contains(id)) {
                            iter.remove();
                        }
                    }
                }

                // Writes the list back under its type; in both branches it is usually the same
                // list object that was already stored.
                mSelectedList.put(id, selectItem);

                // The request data and the count are updated before the cells are redrawn with the
                // new highlights.
                setSelectedFeature();
                notifyDataSetChanged();
            }
        };

        class CarItemViewHolder {
            TextView itemText;

            CarItemViewHolder(View v) {
                this.itemText = (TextView) v.findViewById(R.id.car_item);

            }
        }
    }

    /**
     * For each type in mSelectedList it builds a comma-joined code string, writes the cell text
     * into mSelectMap, and stores the codes in dataObject. All types go out in one getNewCarCount
     * call at the end.
     */
    public void setSelectedFeature() {
        if (mSelectedList == null || mSelectedList.size() == 0) {
            return;
        }

        Iterator iter = mSelectedList.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) (iter.next());

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.delete(0, stringBuilder.length());
            for (String id : mSelectedList.get(key)) {
                try {

                    // Skipping "0" means a type whose only selection is the default ends up with
                    // an empty code.
                    if (!id.equals("0")) {//过滤不限
                        if ("es".equals(key) || "ct".equals(key)) {
                            if ("es".equals(key)) {
                                // Position 8 is not a grid code, so it is left out here; its value
                                // comes from getCustomEsCode below. Other positions go through
                                // getPldata, so position 2 adds "1.1-1.6".
                                if (!"8".equals(id)) {//排量自定义
                                    stringBuilder.append(getPldata(Integer.valueOf(id)));
                                    stringBuilder.append(',');

                                    // The entry key+id is written only when it is missing or holds
                                    // different text, so an existing matching entry is left as is.
                                    if (!(mSelectMap.get(key + id) != null && mSelectMap.get(key + id).equals(screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata")))) {
                                        mSelectMap.put(key + id, screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata"));
                                    }
                                }
                            } else {
                                // Emission-standard codes are the positions themselves, so
                                // ["2","4"] becomes "2,4".
                                stringBuilder.append(id);
                                stringBuilder.append(',');
                                if (!(mSelectMap.get(key + id) != null && mSelectMap.get(key + id).equals(screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata")))) {
                                    mSelectMap.put(key + id, screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata"));
                                }
                            }
                        } else if ("st".equals(key)) {
                            try {
                                // Seat position 6 uses the fixed code "7m" and key "st7m". Other
                                // positions use the first character of the cell text as both the
                                // code and the key suffix, so text starting with "5" gives key
                                // "st5" and code "5".
                                if (Integer.valueOf(id) == 6) {
                                    if (!(mSelectMap.get("st7m") != null && mSelectMap.get("st7m").equals(screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata")))) {
                                        mSelectMap.put("st7m", screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata"));
                                    }
                                    stringBuilder.append("7m");
                                } else {
                                    String positionKey = "st" + screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata").substring(0, 1);
                                    if (!(mSelectMap.get(positionKey) != null && mSelectMap.get(positionKey).equals(screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata")))) {
                                        mSelectMap.put(positionKey, screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata"));
                                    }
                                    stringBuilder.append(screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata").substring(0, 1));
                                }
                            } catch (AppException e) {
                                e.printStackTrace();
                            }

                            stringBuilder.append(',');
                        } else if ("lc".equals(key) || "ye".equals(key)) {
                            //不处理
                        } else {
                            // Remaining types such as gb, dv and eg send the position itself as
                            // the code.
                            stringBuilder.append(id);
                            stringBuilder.append(',');

                            if (!(mSelectMap.get(key + id) != null && mSelectMap.get(key + id).equals(screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata")))) {
                                mSelectMap.put(key + id, screenListData.getDataStore(key).getString(Integer.valueOf(id), "itemdata"));
                            }
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }

            try {
                // An empty builder still writes the key, with an empty value, so a type cleared by
                // the user overwrites its earlier code.
                if (stringBuilder.length() == 0) {
                    dataObject.put(key, "");
                } else {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);//删除结尾的逗号
                    //es和自定义type
                    if ("es".equals(key)) {
                        //清空
                        String customCode = getCustomEsCode();
                        if (!TextUtils.isEmpty(customCode)) {
                            dataObject.put("es", "");
                            dataObject.put("es", stringBuilder.toString() + "," + customCode);
                        } else {
                            //清空
                            dataObject.put("es", "");
                            dataObject.put("es", stringBuilder.toString());
                        }
                    } else {
                        //清空
                        dataObject.put(key, "");
                        dataObject.put(key, stringBuilder.toString());
                    }
                }


                // lc and ye have no grid, so their code is parsed from the exact mSelectMap keys
                // "lc" and "ye". That text must be in one of the forms showLcData or showYeData
                // accept, with whole-number bounds.
                if ("lc".equals(key)) {
                    String[] lcdata = showLcData((String) mSelectMap.get("lc"));
                    //清空
                    dataObject.put("lc", "");
                    dataObject.put("lc", getLcOrYeData(Integer.valueOf(lcdata[0]), Integer.valueOf(lcdata[1])));
                } else if ("ye".equals(key)) {
                    String[] yedata = showYeData((String) mSelectMap.get("ye"));
                    //清空
                    dataObject.put("ye", "");
                    dataObject.put("ye", getLcOrYeData(Integer.valueOf(yedata[0]), Integer.valueOf(yedata[1])));
                }
            } catch (AppException e) {
                e.printStackTrace();
            }

        }


        // A single recount request goes out after every type has been written.
        context.getNewCarCount(dataObject);

    }


    /**
     * Accepts one or more digits, an optional point, and at most one decimal digit. "12", "1." and
     * "1.5" match; "", ".5" and "1.55" do not.
     */
    public static boolean isOnlyPointNumber(String number) {
        String regex = "^\\d+\\.?\\d{0,1}$";
        return Pattern.compile(regex).matcher(number).matches();
    }

    //最后传递过去的数据
    public DataObject getSelectData() {
        if (dataObject == null) {
            return null;
        }

        return dataObject;
    }

    //最后返回的显示的数据
    public Map<String, Object> getSelectShowData() {
        if (mSelectMap == null) {
            return null;
        }
        return mSelectMap;
    }


    /**
     * 车龄显示
     */
    private void showYeData(int mmin, int mmax, TextView ye, String diy, String ybl, String max) {
        if (mmin > 0 && mmax < 12) {
            if (mmin == mmax) {
                ye.setText(String.valueOf(mmax) + max);
            } else {
                ye.setText(String.valueOf(mmin) + "-" + String.valueOf(mmax) + max);
            }
        } else if (mmin >= 1 && mmax == 12) {
            ye.setText(String.valueOf(mmin) + diy);
        } else if (mmin == 0 && mmax < 12) {
            ye.setText(String.valueOf(mmax) + ybl);
        } else if (mmin == 0 && mmax == 12) {
            ye.setText("不限");
        }
    }

    /**
     * The two edge ranges have their own codes: (0,1) gives "1m" and (11,12) gives "11l". Anything
     * else becomes "min-max", so (2,5) gives "2-5".
     */
    private String getLcOrYeData(int mmin, int mmax) {
        if (mmin == 0 && mmax == 1) {
            return "1m";
        }
        if (mmin == 11 && mmax == 12) {
            return "11l";
        }
        return String.valueOf(mmin) + "-" + String.valueOf(mmax);

    }

    /**
     * 自定义排量
     */
    private void getCustomEsData(String samll, String big) {
        try {
            if (TextUtils.isEmpty(samll) && TextUtils.isEmpty(big)) {
                return;
            }
            String custom = "";
            if (!TextUtils.isEmpty(samll) && !"0".equals(samll)) {
                if (!TextUtils.isEmpty(big) && !"0".equals(big)) {//都不为空--2~5
                    if (!TextUtils.isEmpty(samll) && !TextUtils.isEmpty(big)) {
                        mSelectMap.put("es8", samll + "L-" + big + "L");
                        custom = samll + "-" + big;
                    }
                } else {//有小，没有大--5L及以上
                    mSelectMap.put("es8", samll + "L及以上");
                    custom = samll + "m";
                }
            } else {//有大，没有小--5L及以下
                mSelectMap.put("es8", big + "L及以下");
                custom = big + "l";
            }

            // The custom code is added after the displacement codes selected in the grid, separated
            // by a comma.
            StringBuilder codes = new StringBuilder();
            if (mSelectedList.get("es") != null) {
                for (String id : mSelectedList.get("es")) {
                    if (!"0".equals(id) && !"8".equals(id)) {
                        codes.append(getPldata(Integer.valueOf(id))).append(',');
                    }
                }
            }
            dataObject.put("es", codes.toString() + custom);

            context.getNewCarCount(dataObject);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses the es8 text into [small, big]. "5L及以下" gives ["0","5"], "2L及以上" gives ["2",""],
     * and "2L-5L" gives ["2","5"] after the last character of each side is cut off.
     */
    private String[] showCustomEsData(String data) {
        if (data.contains("L及以下")) {
            return new String[]{"0", data.replace("L及以下", "")};
        } else if (data.contains("L及以上")) {
            return new String[]{data.replace("L及以上", ""), ""};
        } else {
            String str1 = data.split("-")[0];
            String str2 = data.split("-")[1];
            return new String[]{str1.substring(0, str1.length() - 1), str2.substring(0, str2.length() - 1)};
        }
    }

    /**
     * Rebuilds from es8 the same code that getCustomEsData made, so setSelectedFeature can append
     * it later. ["2",""] gives "2m", ["2","5"] gives "2-5", and ["0","5"] gives "5l".
     */
    private String getCustomEsCode() {
        String es8 = (String) mSelectMap.get("es8");
        if (TextUtils.isEmpty(es8)) {
            return "";
        }
        String[] range = showCustomEsData(es8);
        if (!TextUtils.isEmpty(range[0]) && !"0".equals(range[0])) {
            return TextUtils.isEmpty(range[1]) ? range[0] + "m" : range[0] + "-" + range[1];
        }
        return range[1] + "l";
    }


    /**
     * Turns the mileage text into [min, max], with "0" as the open lower end and "12" as the open
     * upper end. Any other text must be "a-b" followed by the unit.
     */
    private String[] showLcData(String meter) {
        if (meter.contains("万公里以内")) {
            return new String[]{"0", meter.replace("万公里以内", "")};
        } else if (meter.contains("万公里以上")) {
            return new String[]{meter.replace("万公里以上", ""), "12"};
        } else {
            meter = meter.replace("万公里", "");
            return new String[]{meter.split("-")[0], meter.split("-")[1]};
        }
    }


    /**
     * 车龄解析
     */
    private String[] showYeData(String year) {
        if (year.contains("年以内")) {
            return new String[]{"0", year.replace("年以内", "")};
        } else if (year.contains("年以上")) {
            return new String[]{year.replace("年以上", ""), "12"};
        } else {
            year = year.replace("年", "");
            return new String[]{year.split("-")[0], year.split("-")[1]};
        }
    }


    /**
     * 排量convert
     */
    private String getPldata(int position) {
        if (position == 1) {
            return "1.0l";
        } else if (position == 2) {
            return "1.1-1.6";
        } else if (position == 3) {
            return "1.7-2.0";
        } else if (position == 4) {
            return "2.1-2.5";
        } else if (position == 5) {
            return "2.6-3.0";
        } else if (position == 6) {
            return "3.1-4.0";
        } else if (position == 7) {
            return "4.0m";
        }
        return "";
    }

    /**
     * 座位数convert
     */
    private String getStPosition(String value) {
        String position = "0";
        if ("2".equals(value)) {
            position = "1";
        } else if ("4".equals(value)) {
            position = "2";
        } else if ("5".equals(value)) {
            position = "3";
        } else if ("6".equals(value)) {
            position = "4";
        } else if ("7".equals(value)) {
            position = "5";
        } else if ("7m".equals(value)) {
            position = "6";
        }
        return position;
    }
}
