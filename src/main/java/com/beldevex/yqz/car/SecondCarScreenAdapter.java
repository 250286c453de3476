/*
 * Builds the filter panel for a second-hand car search: one list row per filter category, each
 * with a grid of choices, plus mileage and age range sliders and two boxes for a custom
 * displacement. Grid taps, slider releases and the confirm button update three shared holders.
 * These are mSelectedList (category code to selected grid positions), mSelectMap (labels keyed by
 * category code plus suffix, shared with the caller) and dataObject (query strings per category).
 * setSelectedFeature turns positions into query codes and labels, and each change ends by passing
 * dataObject to the activity's getOldCarInfos.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.myapp.view.RangeSeekBar;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecondCarScreenAdapter extends BaseAdapter {

    /**
     * Hosting activity; it supplies resources and the input-method service, and its getOldCarInfos
     * receives dataObject after each change.
     */
    private SecondCarScreenItemActivity context;
    /**
     * Row titles, one per filter category; getView chooses a row's grid and extra controls by
     * comparing the title with fixed Chinese strings, so the titles must match them exactly.
     */
    private List<String> list;
    /**
     * Grid adapter built most recently by getView; resetData calls it, so at least one row must
     * have been bound before resetData runs.
     */
    private CarScreenItemAdapter carScreenItemAdapter;
    /**
     * Category code to selected grid positions held as strings such as "0" or "3"; position "0" is
     * the default entry for every category except lv, and the grid adapters edit these lists in
     * place.
     */
    private Map<String,List<String>> mSelectedList = new HashMap<>();
    /**
     * Labels keyed by category code plus a suffix: the grid position for most categories, position
     * + 1 for lv, the seat code for st, and the fixed keys es8, lc and ye for the custom
     * displacement and the two ranges. The constructor replaces this initial map with the caller's
     * map, so edits here reach the caller.
     */
    private Map<String, Object> mSelectMap = new HashMap<>();
    /**
     * Category code to the DataStore of its choices; each row holds the label under "itemdata" and
     * the code under "id", so a grid cell can tell which category it belongs to.
     */
    private DataObject screenListData = new DataObject();
    /**
     * Query parameters per category code, as comma-joined codes or range strings, handed to
     * getOldCarInfos.
     */
    private DataObject dataObject = new DataObject();

    /**
     * Loads the eight choice arrays, then derives mSelectedList from the saved labels so the grids
     * open with earlier choices marked.
     */
    public SecondCarScreenAdapter(SecondCarScreenItemActivity context, List<String> list, Map<String, Object> mSelectMap) {
        this.context = context;
        this.list = list;
        this.mSelectMap = mSelectMap;
        initDatas(context.getResources().getStringArray(R.array.cldj), "lv");
        initDatas(context.getResources().getStringArray(R.array.bsx), "gb");
        initDatas(context.getResources().getStringArray(R.array.clly), "fr");
        initDatas(context.getResources().getStringArray(R.array.pl), "es");
        initDatas(context.getResources().getStringArray(R.array.pfbz), "ct");
        initDatas(context.getResources().getStringArray(R.array.qd), "dv");
        initDatas(context.getResources().getStringArray(R.array.fdj), "eg");
        initDatas(context.getResources().getStringArray(R.array.zws), "st");

        if (mSelectMap != null && mSelectMap.size() > 0) {
            for (Map.Entry<String, Object> entry : mSelectMap.entrySet()) {
                List<String> selected = new ArrayList<>();
                // Each key splits into a two-letter code and a suffix, e.g. "gb2" gives code "gb"
                // and position "2"; lc and ye give an empty suffix, which setSelectedFeature skips
                // before rebuilding those ranges from the saved text.
                String key = entry.getKey().substring(0, 2);
                String value = entry.getKey().substring(2, entry.getKey().length());
                // es8 holds the custom displacement text rather than a grid position, so it adds
                // no entry.
                if (!"es8".equals(key)) {
                    if ("lv".equals(key)) {
                        // lv keys store position + 1, so "lv3" maps back to position "2".
                        selected.add(String.valueOf(Integer.valueOf(value) - 1));
                    } else if ("st".equals(key)) {
                        // st keys store a seat code; getStPosition turns e.g. "7m" into position
                        // "6".
                        selected.add(getStPosition(value));
                    } else {
                        selected.add(value);
                    }
                    // Several keys of one category, such as "es2" and "es3", collect into a single
                    // list.
                    if ((mSelectedList.get(key) != null) && (mSelectedList.get(key).size() > 0)) {
                        mSelectedList.get(key).addAll(selected);
                        mSelectedList.put(key, mSelectedList.get(key));
                    } else {
                        mSelectedList.put(key, selected);
                    }
                }
            }
        }
    }

    /**
     * Stores one DataStore per category under levelText; row i is the i-th array entry, so grid
     * positions equal array indices. A failed put is only printed and loading continues.
     */
    private void initDatas(String[] car_message, String levelText) {
        DataStore mData = new DataStore();
        for (int i = 0; i < car_message.length; i++) {
            try {
                mData.put(i, "itemdata", car_message[i]);
                mData.put(i, "id", levelText);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        try {
            screenListData.put(levelText,mData);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all three holders and sends the now empty dataObject to the activity; mSelectMap is
     * cleared in place, so the caller's map empties too. notifyDataSetChanged on this list rebinds
     * every row, which builds fresh grid adapters.
     */
    public void resetData() {
        mSelectedList.clear();
        dataObject.clear();
        mSelectMap.clear();
        context.getOldCarInfos(dataObject);
        carScreenItemAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object; getView reads the title from list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView view复用
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binds one category row. The three optional blocks are hidden first because a recycled
        // row may have shown them, then the title picks which block to show and which DataStore
        // backs the grid. A new CarScreenItemAdapter is built on every bind.
        final ViewHolder holder;
        if (convertView!= null){
            holder = (ViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_screen_layout,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.title.setText(list.get(position));
        holder.mileageLayout.setVisibility(View.GONE);
        holder.ageLayout.setVisibility(View.GONE);
        holder.displacementLayout.setVisibility(View.GONE);
        //加载GridView数据
        try {
            if ("车辆等级".equals(list.get(position))){
                holder.mileageLayout.setVisibility(View.VISIBLE);
                holder.ageLayout.setVisibility(View.VISIBLE);
                // 12 is treated as the top of both ranges throughout, and 0 to 12 means no limit;
                // these defaults are overwritten below when a range was saved.
                holder.mileageSeekBar.setValue(0,12);
                holder.ageSeekBar.setValue(0,12);
                // A saved mileage label such as "2-6万公里" is parsed back to 2 and 6, put on the
                // slider and written to dataObject as "2-6", so each rebind keeps the query in
                // step with the label.
                if (!TextUtils.isEmpty((String) mSelectMap.get("lc")) && ((String) mSelectMap.get("lc")).length() > 0){
                    String[] lc = showLcData((String) mSelectMap.get("lc"));
                    holder.mileageSeekBar.setValue(Integer.valueOf(lc[0]),Integer.valueOf(lc[1]));
                    dataObject.put("lc",getLcOrYeData(Integer.valueOf(lc[0]),Integer.valueOf(lc[1])));
                    // The year-named TextView overload formats any range; here it gets the mileage
                    // units.
                    showYeData(Integer.valueOf(lc[0]),Integer.valueOf(lc[1]),holder.mileageNum,
                            "万公里以上","万公里以内","万公里");
                }else {
                    // An absent or empty saved label, including the empty text stored for 0 to 12,
                    // shows the unrestricted state.
                    holder.mileageSeekBar.setValue(0,12);
                    holder.mileageNum.setText("不限");
                }
                if (!TextUtils.isEmpty((String) mSelectMap.get("ye")) && ((String) mSelectMap.get("ye")).length() > 0){
                    String[] ye = showYeData((String) mSelectMap.get("ye"));
                    holder.ageSeekBar.setValue(Integer.valueOf(ye[0]),Integer.valueOf(ye[1]));
                    dataObject.put("ye",getLcOrYeData(Integer.valueOf(ye[0]),Integer.valueOf(ye[1])));
                    showYeData(Integer.valueOf(ye[0]),Integer.valueOf(ye[1]),holder.ageNum,
                            "年以上","年以内","年");
                }else {
                    holder.ageSeekBar.setValue(0,12);
                    holder.ageNum.setText("不限");
                }
                // Dragging only updates the label and the thumb descriptions; the query and the
                // saved label change when the touch ends.
                holder.mileageSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        if (isFromUser) {
                            showYeData((int) leftValue,(int)rightValue,holder.mileageNum,"万公里以上",
                                    "万公里以内","万公里");
                            // A thumb at the top value 12 reads "不限".
                            if (rightValue == 12){
                                holder.mileageSeekBar.setRightProgressDescription("不限");
                            }else {
                                holder.mileageSeekBar.setRightProgressDescription(null);
                            }
                            if (leftValue == 12){
                                holder.mileageSeekBar.setLeftProgressDescription("不限");
                            }else {
                                holder.mileageSeekBar.setLeftProgressDescription(null);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                        // The slider's float values are truncated to whole steps.
                        final float[] values = view.getCurrentRange();
                        int min = (int) values[0];
                        int max = (int) values[1];
                        try {
                            // 0–12 and 1–12 both send an empty "lc"; other ranges go through
                            // getLcOrYeData, e.g. 3–12 gives "3m" and 0–5 gives "5l".
                            if ((min == 0 || min == 1) && max == 12) {
                                dataObject.put("lc","");
                            } else {
                                dataObject.put("lc", getLcOrYeData(min,max));
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                        // The saved label is replaced with saveYeOrLcData's text, e.g. 2–6 gives
                        // "2-6万公里"; for 0–12 it is the empty string, which getView treats as no
                        // saved range.
                        mSelectMap.remove("lc");
                        if (min >= 1 || max <= 12) {
                            mSelectMap.put("lc", saveYeOrLcData(min,max,"万公里以上",
                                    "万公里以内","万公里"));
                        }
                        // The activity gets the updated query after each slider release.
                        context.getOldCarInfos(dataObject);
                    }
                });
                // Same flow as the mileage slider, writing "ye" with year units.
                holder.ageSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        if (isFromUser) {
                            showYeData((int) leftValue,(int)rightValue,holder.ageNum,"年以上",
                                    "年以内","年");
                            if (rightValue == 12){
                                holder.ageSeekBar.setRightProgressDescription("不限");
                            }else {
                                holder.ageSeekBar.setRightProgressDescription(null);
                            }
                            if (leftValue == 12){
                                holder.ageSeekBar.setLeftProgressDescription("不限");
                            }else {
                                holder.ageSeekBar.setLeftProgressDescription(null);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                        final float[] values = view.getCurrentRange();
                        int min = (int) values[0];
                        int max = (int) values[1];
                        try {
                            if ((min == 0 || min == 1) && max == 12) {
                                dataObject.put("ye","");
                            } else {
                                dataObject.put("ye", getLcOrYeData(min,max));
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                        mSelectMap.remove("ye");
                        if (min >= 1 || max <= 12) {
                            mSelectMap.put("ye", saveYeOrLcData(min,max,"年以上",
                                    "年以内","年"));
                        }
                        context.getOldCarInfos(dataObject);
                    }
                });
                // The lv grid sits in the same row as both sliders.
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("lv"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("变速箱".equals(list.get(position))){
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("gb"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("车辆来源".equals(list.get(position))){
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("fr"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("排量".equals(list.get(position))){
                // Shows the custom displacement boxes; a saved es8 such as "1.5L-2.0L" refills
                // them with "1.5" and "2.0".
                holder.displacementLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty((String) mSelectMap.get("es8")) && ((String) mSelectMap.get("es8")).length() > 0){
                    holder.smallEdit.setText(showCustomEsData((String)mSelectMap.get("es8"))[0]);
                    holder.bigEdit.setText(showCustomEsData((String)mSelectMap.get("es8"))[1]);
                }
                // Unit labels appear beside boxes that already hold text.
                if(!TextUtils.isEmpty(holder.smallEdit.getText().toString())){
                    holder.smallUnit.setVisibility(View.VISIBLE);
                }
                if(!TextUtils.isEmpty(holder.bigEdit.getText().toString())){
                    holder.bigUnit.setVisibility(View.VISIBLE);
                }
                //小排量输入限制
                holder.smallEdit.removeTextChangedListener(holder.smallWatcher);
                // Kept in the holder so the next bind of this recycled view can detach it; without
                // that removal each bind would stack another watcher on the same EditText.
                holder.smallWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Any edit to either box shows both unit labels.
                        holder.smallUnit.setVisibility(View.VISIBLE);
                        holder.bigUnit.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The confirm button is clickable and green while either box has text, and
                        // unclickable and grey when both are empty.
                        if(!TextUtils.isEmpty(holder.smallEdit.getText().toString())
                                || !TextUtils.isEmpty(holder.bigEdit.getText().toString())){
                            holder.determine.setClickable(true);
                            holder.determine.setBackgroundResource(R.drawable.corners_green20_green20_5dp);
                        }else{
                            holder.determine.setClickable(false);
                            holder.determine.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int start = holder.smallEdit.getSelectionStart();
                        int end = holder.smallEdit.getSelectionEnd();
                        // The pattern allows digits with at most one decimal place: "12." and
                        // "1.5" pass, "1.25" and ".5" fail.
                        if (!isOnlyPointNumber(holder.smallEdit.getText().toString())){
                            if (s.length() > 0){
                                // This removes the character just before the cursor, or the first
                                // character when the cursor is at the start, on the assumption that
                                // it is the one that broke the pattern. setText runs this
                                // watcher again on the shortened text.
                                s.delete(Math.max(start - 1, 0), Math.max(end, 1));
                                holder.smallEdit.setText(s);
                                holder.smallEdit.setSelection(s.length());
                            }

                        }
                    }
                };
                holder.smallEdit.addTextChangedListener(holder.smallWatcher);
                //大排量输入限制
                holder.bigEdit.removeTextChangedListener(holder.bigWatcher);
                holder.bigWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        holder.smallUnit.setVisibility(View.VISIBLE);
                        holder.bigUnit.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(!TextUtils.isEmpty(holder.smallEdit.getText().toString())
                                || !TextUtils.isEmpty(holder.bigEdit.getText().toString())){
                            holder.determine.setClickable(true);
                            holder.determine.setBackgroundResource(R.drawable.corners_green20_green20_5dp);
                        }else{
                            holder.determine.setClickable(false);
                            holder.determine.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int start = holder.bigEdit.getSelectionStart();
                        int end = holder.bigEdit.getSelectionEnd();
                        // The empty string also fails the pattern, which needs a leading digit;
                        // the length check keeps a cleared box from being trimmed further.
                        if (!isOnlyPointNumber(holder.bigEdit.getText().toString())){
                            if (s.length() > 0){
                                s.delete(Math.max(start - 1, 0), Math.max(end, 1));
                                holder.bigEdit.setText(s);
                                holder.bigEdit.setSelection(s.length());
                            }
                        }
                    }
                };
                holder.bigEdit.addTextChangedListener(holder.bigWatcher);
                //点击确定，保存用户数据
                holder.determine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both boxes are read at click time and saved as the custom range; the
                        // keyboard is then hidden through the small box's window token, which
                        // serves the whole row.
                        String smallString = holder.smallEdit.getText().toString();
                        String bigString = holder.bigEdit.getText().toString();
                        getCustomEsData(smallString,bigString);
                        //键盘收起
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert imm != null;
                        imm.hideSoftInputFromWindow(holder.smallEdit.getWindowToken(), 0);
                    }
                });
                // This grid holds the preset displacements; position "8" is skipped when the query
                // is built, which takes the custom range from es8 instead.
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("es"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("排放标准".equals(list.get(position))){
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("ct"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("驱动".equals(list.get(position))){
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("dv"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("发动机类型（进气方式）".equals(list.get(position))){
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("eg"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }else if ("座位数".equals(list.get(position))){
                carScreenItemAdapter = new CarScreenItemAdapter(screenListData.getDataStore("st"));
                holder.gridView.setAdapter(carScreenItemAdapter);
            }
        } catch (AppException e) {
            e.printStackTrace();

        }
        return convertView;
    }

    /**
     * 通过正则校验保留一位小数的数字
     */
    public static boolean isOnlyPointNumber(String str) {
        // matches() tests the whole string, so "3.0" passes and "3.0a" fails; the pattern is
        // compiled again on each call.
        Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,1}$");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * set已选择车辆的特征
     */
    public void setSelectedFeature(){

        // Turns mSelectedList into query strings in dataObject and refreshes the labels in
        // mSelectMap, then sends dataObject to the activity. A label is written only when it is
        // missing or differs. The grid click handler calls this after each tap.
        if (mSelectedList == null || mSelectedList.size() == 0){
            return;
        }

        for (String key : mSelectedList.keySet()) {
            // One comma-joined code list per category; the trailing comma is cut after the loop.
            StringBuilder selectedString = new StringBuilder();
            selectedString.delete(0, selectedString.length());
            for (String value : mSelectedList.get(key)) {
                try {
                    // Position "0" adds nothing for every category but lv, where it is the first
                    // real entry and becomes code "1" under key "lv1".
                    if (value.equals("0")){
                        if ("lv".equals(key)){
                            if (mSelectMap.get("lv"+ String.valueOf(Integer.valueOf(value) + 1)) == null
                                    || !mSelectMap.get("lv"+ String.valueOf(Integer.valueOf(value) + 1))
                                    .equals(screenListData.getDataStore("lv").getString(Integer.valueOf(value), "itemdata"))){
                                mSelectMap.put("lv"+String.valueOf(Integer.valueOf(value) + 1),
                                        screenListData.getDataStore("lv").getString(Integer.valueOf(value), "itemdata"));
                            }
                            selectedString.append(String.valueOf(Integer.valueOf(value) + 1));
                            selectedString.append(',');
                        }
                        continue;
                    }
                    // Displacement positions 1–7 become range codes through getPldata, e.g. 2
                    // gives "1.1-1.6", and position 8 is left to the custom es8 range;
                    // emission-standard positions are sent as the position itself.
                    if ("es".equals(key) || "ct".equals(key)){
                        if ("es".equals(key)){
                            if ("8".equals(value)){
                                continue;
                            }else {
                                selectedString.append(getPldata(Integer.valueOf(value)));
                                selectedString.append(',');
                                if (mSelectMap.get(key + value) == null
                                        || !mSelectMap.get(key + value).equals(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"))){
                                    mSelectMap.put(key + value, screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"));
                                }
                                continue;
                            }
                        }else {
                            selectedString.append(value);
                            selectedString.append(',');
                            if (mSelectMap.get(key + value) == null
                                    || !mSelectMap.get(key + value).equals(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"))){
                                mSelectMap.put(key + value, screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"));
                            }
                            continue;
                        }
                    }
                    if ("lv".equals(key)){
                        if (mSelectMap.get("lv"+ String.valueOf(Integer.valueOf(value) + 1)) == null
                                || !mSelectMap.get("lv"+ String.valueOf(Integer.valueOf(value) + 1))
                                .equals(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"))){
                            mSelectMap.put("lv"+String.valueOf(Integer.valueOf(value) + 1),
                                    screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"));
                        }
                        selectedString.append(String.valueOf(Integer.valueOf(value) + 1));
                        selectedString.append(',');
                        continue;
                    }
                    // Seat position 6 becomes code "7m"; other positions use the first character
                    // of their label as both code and key suffix. getStPosition maps these codes
                    // back, so the labels and that table must agree.
                    if ("st".equals(key)){
                        try {
                            if (Integer.valueOf(value) == 6){
                                if (mSelectMap.get("st7m") == null
                                        || !mSelectMap.get("st7m")
                                        .equals(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"))){
                                    mSelectMap.put("st7m",screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"));
                                }
                                selectedString.append("7m");
                            }else {
                                String substring = "st" + screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata").substring(0, 1);
                                if (mSelectMap.get(substring) == null
                                        || !mSelectMap.get(substring)
                                        .equals(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"))){
                                    mSelectMap.put(substring,screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"));
                                }
                                selectedString.append(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata").substring(0,1));
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                        selectedString.append(',');
                        continue;
                    }
                    // Ranges get no codes here; they are rebuilt from their saved labels after the
                    // loop.
                    if ("lc".equals(key) || "ye".equals(key)){
                        continue;
                    }
                    // The remaining categories send the position itself, e.g. position 2 of gb
                    // gives query "2" and key "gb2".
                    selectedString.append(value);
                    selectedString.append(',');
                    if (mSelectMap.get(key + value) == null
                            || !mSelectMap.get(key + value).equals(screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"))){
                        mSelectMap.put(key + value, screenListData.getDataStore(key).getString(Integer.valueOf(value), "itemdata"));
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A category whose entries were all skipped, or whose list is empty, gets an empty
                // query.
                if (selectedString.length() == 0){
                    dataObject.put(key,"");
                }else {
                    selectedString.deleteCharAt(selectedString.length() - 1);
                    // A saved custom displacement is appended in the form getCustomEsData sends:
                    // "1.5L-2.0L" becomes "1.5-2.0", "2.0L及以下" becomes "2.0l", "1.5L及以上" becomes
                    // "1.5m". It is appended only when at least one preset contributed a code.
                    if ("es".equals(key)){
                        if (!TextUtils.isEmpty((String) mSelectMap.get("es8"))){
                            String[] range = showCustomEsData((String) mSelectMap.get("es8"));
                            dataObject.put("es", selectedString.toString()+","+(TextUtils.isEmpty(range[0]) || "0".equals(range[0]) ? range[1] + "l" : TextUtils.isEmpty(range[1]) || "0".equals(range[1]) ? range[0] + "m" : range[0] + "-" + range[1]));
                        }else {
                            dataObject.put("es", "");
                            dataObject.put("es", selectedString.toString());
                        }
                    }else {
                        dataObject.put(key,"");
                        dataObject.put(key,selectedString.toString());
                    }

                }
                // lc and ye queries come from the saved labels, e.g. "3万公里以上" gives 3 and 12 and
                // then "3m".
                if ("lc".equals(key)){
                    String[] lc = showLcData((String) mSelectMap.get("lc"));
                    dataObject.put("lc","");
                    dataObject.put("lc",getLcOrYeData(Integer.valueOf(lc[0]),Integer.valueOf(lc[1])));
                }else if ("ye".equals(key)){
                    String[] ye = showYeData((String) mSelectMap.get("ye"));
                    dataObject.put("ye","");
                    dataObject.put("ye",getLcOrYeData(Integer.valueOf(ye[0]),Integer.valueOf(ye[1])));
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        // One activity call per rebuild, after every category has been written.
        context.getOldCarInfos(dataObject);

    }

    /**
     * Returns the live dataObject, not a copy, so later changes show through it.
     */
    public DataObject getSelectData(){
        return dataObject == null ? null : dataObject;
    }

    /**
     * Returns the same map the caller passed in, with all edits made since.
     */
    public Map<String,Object> getSelectShowData(){
        return mSelectMap == null ? null : mSelectMap;
    }


    /**
     * 里程或车龄区间的查询参数
     */
    private String getLcOrYeData(int min,int max){
        // Encodes a slider range as a query: a top of 12 gives min + "m", a bottom of 0 gives max
        // + "l", anything else "min-max". The first test wins, so 0–12 gives "0m", while 0–5 gives
        // "5l" and 2–6 gives "2-6".
        if (min >= 0 && max == 12){
            return min + "m";
        }else if ((min == 0) && max < 12){
            return max + "l";
        }else {
            return String.valueOf(min) + "-" + String.valueOf(max);
        }
    }

    /**
     * Reverses saveYeOrLcData for mileage labels: "5万公里以内" gives {"0","5"}, "3万公里以上" gives
     * {"3","12"}, and "2-6万公里" gives {"2","6"}.
     */
    private String[] showLcData(String lc){
        if(lc.contains("万公里以内")){
            return new String[]{"0",lc.replace("万公里以内", "")};
        }else if(lc.contains("万公里以上")){
            return new String[]{lc.replace("万公里以上","") ,"12"};
        }else {
            String lcValue = lc.replace("万公里", "");
            return new String[]{lcValue.split("-")[0],lcValue.split("-")[1]};
        }
    }

    /**
     * Same parsing for age labels with the 年 units, e.g. "4年以内" gives {"0","4"}.
     */
    private String[] showYeData(String ye){
        if(ye.contains("年以内")){
            return new String[]{"0",ye.replace("年以内","")};
        }else if(ye.contains("年以上")){
            return new String[]{ye.replace("年以上", "") ,"12"};
        }else {
            String yeValue = ye.replace("年","");
            return new String[]{yeValue.split("-")[0],yeValue.split("-")[1]};
        }
    }

    /**
     * Writes the label beside a slider; the three unit strings let one method serve mileage and
     * age. With age units: 2–2 shows "2年", 2–6 "2-6年", 3–12 "3年以上", 0–5 "5年以内", 0–12 "不限".
     */
    private void showYeData(int min,int max,TextView textView,String equalMore,
                            String equalLess,String measure){
        if (min > 0 && max < 12){
            if(min == max){
                textView.setText(String.valueOf(max) + measure);
            }else {
                textView.setText(String.valueOf(min) + "-" + String.valueOf(max) + measure);
            }
        }else if ((min >= 1) && max == 12){
            textView.setText(String.valueOf(min) + equalMore);
        }else if ((min == 0) && max < 12){
            textView.setText(String.valueOf(max) + equalLess);
        }else if ((min == 0) && max == 12){
            textView.setText("不限");
        }
    }

    /**
     * Builds the label kept in mSelectMap, the same as the shown text except that 0–12 gives an
     * empty string; showLcData and showYeData read it back.
     */
    private String saveYeOrLcData(int min,int max,String equalMore,String equalLess,
                                  String measure){
        if (min > 0 && max < 12){
            if(min == max){
                return String.valueOf(max) + measure;
            }else {
                return String.valueOf(min) + "-" + String.valueOf(max) + measure;
            }
        }else if ((min >= 1) && max == 12){
            return String.valueOf(min) + equalMore;
        }else if ((min == 0) && max < 12){
            return String.valueOf(max) + equalLess;
        }else {
            return "";
        }
    }

    /**
     * 自定义排量设置保存
     */
    private void getCustomEsData(String smallValue,String bigValue){
        // Saves the boxes as es8 and rebuilds the "es" query as preset codes followed by the
        // custom code; two empty boxes change nothing. An empty or "0" lower bound gives "<b>L及以下"
        // and "<b>l", two bounds give "<a>L-<b>L" and "a-b", and a lower bound alone gives
        // "<a>L及以上" and "<a>m".
        try {
            if (TextUtils.isEmpty(smallValue) && TextUtils.isEmpty(bigValue)){
                return;
            }
            String saveValue = "";
            if (TextUtils.isEmpty(smallValue) || "0".equals(smallValue)){
                mSelectMap.put("es8",bigValue + "L及以下");
                saveValue = bigValue + "l";
            }else if (!TextUtils.isEmpty(smallValue) && !TextUtils.isEmpty(bigValue) && !"0".equals(bigValue)){
                mSelectMap.put("es8",smallValue+"L-"+bigValue+"L");
                saveValue = smallValue + "-" + bigValue;
            }else if (!TextUtils.isEmpty(smallValue) && ("0".equals(bigValue) || TextUtils.isEmpty(bigValue))){
                mSelectMap.put("es8",smallValue + "L及以上");
                saveValue = smallValue + "m";
            }
            // "es" is reset to the currently selected preset ranges, so an earlier custom range is
            // not kept.
            StringBuilder presetEs = new StringBuilder();
            List<String> esSelected = mSelectedList.get("es");
            if (esSelected != null) {
                for (String value : esSelected) {
                    // The default position 0 and the custom slot 8 carry no preset code.
                    if (!"0".equals(value) && !"8".equals(value)) {
                        if (presetEs.length() > 0) {
                            presetEs.append(',');
                        }
                        presetEs.append(getPldata(Integer.valueOf(value)));
                    }
                }
            }
            dataObject.put("es", presetEs.toString());
            // The comma is added only when presets exist: presets 2 and 3 with 1.5 to 2.0 give
            // "1.1-1.6,1.7-2.0,1.5-2.0", and no presets give "1.5-2.0".
            if (!TextUtils.isEmpty((String) dataObject.get("es")) && ((String) dataObject.get("es")).length() > 0){
                dataObject.put("es", (String) dataObject.get("es")+","+saveValue);
            }else {
                dataObject.put("es", saveValue);
            }
            // mSelectedList is left untouched, so the grid marks stay as they were.
            context.getOldCarInfos(dataObject);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * 排量自定义
     */
    private String[] showCustomEsData(String es){
        // Splits an es8 label into lower and upper text for the boxes and the query: "2.0L及以下"
        // gives {"0","2.0"}, "1.5L及以上" gives {"1.5",""}, and "1.5L-2.0L" is split at "-" and loses
        // each trailing character, giving {"1.5","2.0"}.
        if(es.contains("L及以下")){
            return new String[]{"0",es.replace("L及以下","")};
        }else if(es.contains("L及以上")){
            return new String[]{es.replace("L及以上","") ,""};
        }else {
            String smallValue = es.split("-")[0];
            String bigValue = es.split("-")[1];
            return new String[]{smallValue.substring(0,smallValue.length() - 1),bigValue.substring(0,bigValue.length() - 1)};
        }
    }

    /**
     * 获取座位数在列表中的位置
     */
    private String getStPosition(String key){
        // Maps a seat code from an st key to its grid position; any other code gives "0", the
        // default position.
        if ("2".equals(key)){
            return "1";
        }else if ("4".equals(key)){
            return "2";
        }else if ("5".equals(key)){
            return "3";
        }else if ("6".equals(key)){
            return "4";
        }else if ("7".equals(key)){
            return "5";
        }else if ("7m".equals(key)){
            return "6";
        }
        return "0";
    }

    /**
     * 获取排量数据
     */
    private String getPldata(int i){
        // Preset displacement query codes for grid positions 1 to 7; any other position, including
        // the default 0 and the custom 8, gives an empty string. The "l" and "m" endings match
        // those getCustomEsData uses for 及以下 and 及以上.
        if (i == 1){
            return "1.0l";
        }else if (i == 2){
            return "1.1-1.6";
        }else if (i == 3){
            return "1.7-2.0";
        }else if (i == 4){
            return "2.1-2.5";
        }else if (i == 5){
            return "2.6-3.0";
        }else if (i == 6){
            return "3.1-4.0";
        }else if (i == 7){
            return "4.0m";
        }else {
            return "";
        }
    }

    /**
     * GridView嵌套在ListView中的数据加载
     */
    class CarScreenItemAdapter extends BaseAdapter {
        /**
         * One category's choices taken from screenListData; grid positions index its rows.
         */
        private DataStore mDatas;
        /**
         * Used as the category list when mSelectedList has none yet; after a tap it usually
         * aliases the outer list, so edits to it change mSelectedList directly.
         */
        private List<String> selectItem = new ArrayList<>();

        public CarScreenItemAdapter(DataStore mDatas) {
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Draws one choice and marks it when its position is in the category's list; lv
            // choices show an icon with coloured text, the others a framed text cell.
            CarItemViewHolder holder;
            if (convertView!=null){
                holder=(CarItemViewHolder) convertView.getTag();
            }else {
                convertView=LayoutInflater.from(context).inflate(R.layout.car_second_screen_gridview_item,null);
                holder=new CarItemViewHolder(convertView);
                convertView.setTag(holder);
            }
            try {
                final String tempStr = mDatas.getString(position, "itemdata");
                final String levelStr = mDatas.getString(position, "id");
                if ("lv".equals(levelStr)){
                    holder.levelLayout.setVisibility(View.VISIBLE);
                    holder.carItemText.setVisibility(View.GONE);
                    if (mSelectedList.get(levelStr) != null && mSelectedList.get(levelStr).contains(String.valueOf(position))){
                        holder.levelText.setTextColor(context.getResources().getColor(R.color.color_green_20));
                    }else {
                        holder.levelText.setTextColor(context.getResources().getColor(R.color.color_grey_15));
                    }
                    if ("轿车".equals(tempStr)){
                        holder.levelImage.setImageResource(R.mipmap.jiaoche);
                    }else if ("SUV".equals(tempStr)){
                        holder.levelImage.setImageResource(R.mipmap.suv);
                    }else if ("MPV".equals(tempStr)){
                        holder.levelImage.setImageResource(R.mipmap.mpv);
                    }else if ("跑车".equals(tempStr)){
                        holder.levelImage.setImageResource(R.mipmap.paoche);
                    }else if ("面包".equals(tempStr)){
                        holder.levelImage.setImageResource(R.mipmap.mianbao);
                    }else if ("皮卡".equals(tempStr)){
                        holder.levelImage.setImageResource(R.mipmap.pika);
                    }
                    holder.levelText.setText(tempStr);
                }else {
                    //没有进行数据初始化的类型初始化
                    if (mSelectedList.get(levelStr) == null || mSelectedList.get(levelStr).size() == 0){
                        // Seeding "0" here makes the default cell selected on first draw; lv is
                        // never seeded, so it starts with nothing marked.
                        List<String> everyStr = new ArrayList<>();
                        everyStr.add("0");
                        mSelectedList.put(levelStr, everyStr);
                    }
                    holder.levelLayout.setVisibility(View.GONE);
                    holder.carItemText.setVisibility(View.VISIBLE);
                    if (mSelectedList.get(levelStr) != null && mSelectedList.get(levelStr).contains(String.valueOf(position))){
                        holder.carItemText.setBackgroundResource(R.drawable.corners_green21_green23_3dp);
                        holder.carItemText.setTextColor(context.getResources().getColor(R.color.color_green_20));
                    }else {
                        holder.carItemText.setBackgroundResource(R.drawable.corners_grey01_white_3dp);
                        holder.carItemText.setTextColor(context.getResources().getColor(R.color.color_grey_15));
                    }
                    holder.carItemText.setText(tempStr);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
            // The position rides on the view id, which the shared click listener reads back.
            convertView.setId(position);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * One listener per grid: a tap on a marked cell deselects it and any other tap selects it;
         * both paths end by rebuilding the outer state through setSelectedFeature.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = "";
                int position = v.getId();
                String  mileage = "";
                try {
                    mileage = mDatas.getString(position, "itemdata");
                    key = mDatas.getString(position, "id");
                } catch (AppException e) {
                    e.printStackTrace();
                }
                if (mSelectedList.get(key) != null && mSelectedList.get(key).contains(String.valueOf(position))) {
                    String metre = mileage;
                    String firmName = key;
                    // selectItem now aliases the outer list, so this remove edits mSelectedList
                    // directly.
                    selectItem = getOuter().mSelectedList.get(key);
                    selectItem.remove(String.valueOf(position));
                    Iterator<Map.Entry<String, Object>> it = mSelectMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> entry = it.next();
                        // The key must contain the code and position and the value must equal the
                        // label, so a longer key that merely contains that text is removed only if
                        // its label matches too.
                        if (entry.getKey().contains(firmName + String.valueOf(position)) && entry.getValue().equals(metre)) {
                            it.remove();
                        }
                        // lv keys are one ahead of the position, so deselecting position 2 removes
                        // "lv3".
                        if ("lv".equals(firmName) && entry.getKey().equals(firmName + String.valueOf(position + 1)) && entry.getValue().equals(metre)) {
                            it.remove();
                        }
                        // "st" entries are keyed by seat code, so the code is mapped back to its position.
                        if ("st".equals(firmName) && entry.getKey().startsWith(firmName)
                                && getStPosition(entry.getKey().substring(2)).equals(String.valueOf(position))
                                && entry.getValue().equals(metre)) {
                            it.remove();
                        }
                    }
                } else {
                    if (mSelectedList.get(key) != null) {
                        selectItem = getOuter().mSelectedList.get(key);
                    }
                    // Displacement and emission standard allow several choices: tapping the
                    // default 0 clears the others, and tapping any entry while 0 is marked
                    // replaces it. Every other category keeps exactly one position.
                    if ("es".equals(key) || "ct".equals(key)) {
                        if(position == 0){
                            selectItem.clear();
                        }
                        if (selectItem.contains("0")){
                            selectItem.clear();
                        }
                        selectItem.add(String.valueOf(position));
                    } else {
                        selectItem.clear();
                        selectItem.add(String.valueOf(position));
                    }
                    // Every label whose key contains the code is dropped, including es8, so any
                    // displacement tap discards a custom range; setSelectedFeature then writes
                    // labels back for the kept positions.
                    Iterator<Map.Entry<String, Object>> it = mSelectMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> entry = it.next();
                        if (entry.getKey().contains(key)) {
                            it.remove();
                        }
                    }
                }
                // Storing the list back matters when the category had none and selectItem was the
                // adapter's own list. Deselecting the last entry leaves an empty list, which the
                // redraw below reseeds with "0" for every category but lv.
                mSelectedList.put(key, selectItem);
                setSelectedFeature();
                CarScreenItemAdapter.this.notifyDataSetChanged();
            }
        };

        /**
         * Views of one grid cell, looked up once per inflated cell and reused through the view
         * tag.
         */
        class CarItemViewHolder {
            TextView carItemText;
            LinearLayout levelLayout;
            ImageView levelImage;
            TextView levelText;
            CarItemViewHolder(View view) {
                carItemText = view.findViewById(R.id.car_item);
                levelLayout = view.findViewById(R.id.level_car_ll);
                levelImage = view.findViewById(R.id.level_car_img);
                levelText = view.findViewById(R.id.level_car_text);
            }
        }

        /**
         * Gives the enclosing adapter, whose mSelectedList the click handler edits.
         */
        private SecondCarScreenAdapter getOuter() {
            return SecondCarScreenAdapter.this;
        }
    }

    /**
     * Views of one category row, cached in the row's tag; smallWatcher and bigWatcher hold the
     * watchers currently attached so getView can detach them before attaching new ones.
     */
    class ViewHolder {
        TextView title;
        MyGridViewForScrollView gridView;
        LinearLayout mileageLayout;
        RangeSeekBar mileageSeekBar;
        TextView mileageNum;
        LinearLayout ageLayout;
        RangeSeekBar ageSeekBar;
        TextView ageNum;
        LinearLayout displacementLayout;
        TextView smallUnit;
        EditText smallEdit;
        TextView bigUnit;
        EditText bigEdit;
        TextView determine;
        TextWatcher smallWatcher;
        TextWatcher bigWatcher;

        ViewHolder(View convertView) {
            title = convertView.findViewById(R.id.item_screen_text);
            gridView = convertView.findViewById(R.id.item_screen_gridview);
            mileageLayout = convertView.findViewById(R.id.car_mileage_ll);
            mileageSeekBar = convertView.findViewById(R.id.car_mileage);
            mileageNum = convertView.findViewById(R.id.mileage_num);
            ageLayout = convertView.findViewById(R.id.car_age_ll);
            ageSeekBar = convertView.findViewById(R.id.car_age);
            ageNum = convertView.findViewById(R.id.age_num);
            displacementLayout = convertView.findViewById(R.id.custom_displacement_ll);
            smallUnit = convertView.findViewById(R.id.custom_displacement_small_unit);
            smallEdit = convertView.findViewById(R.id.custom_displacement_small_et);
            bigUnit = convertView.findViewById(R.id.custom_displacement_big_unit);
            bigEdit = convertView.findViewById(R.id.custom_displacement_big_et);
            determine = convertView.findViewById(R.id.custom_displacement_determine);
        }
    }
}
