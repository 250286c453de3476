/*
 * Builds a fixed menu of eleven traffic sign categories and opens BanSignsActivity with the chosen
 * category's title. initView sets the toolbar title and a back button that finishes the screen.
 * initData builds one map per category with the keys "signTitle", "signImg" and "signNum", adds
 * them to a list in a fixed order and hands the list to TrafficSignsAdapter. The item click switch
 * maps list position back to a title by that same order, so both must change together: reordering
 * or inserting a category in resultList without updating the switch sends the wrong title to the
 * opened screen.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.TrafficSignsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficSignsActivity extends BaseActivity {

    /**
     * Shows the category rows; its adapter and item click listener are both set in initData.
     */
    private ListView mListView;
    private TrafficSignsAdapter trafficSignsAdapter;
    private TextView mToolBarTitle;
    private LinearLayout mToolBarLeftBtn;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_traffic_signs);
        mListView = (ListView) findViewById(R.id.act_traffic_signs_list);

        mToolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(getString(R.string.traffic_signs));
        mToolBarLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        mToolBarLeftBtn.setVisibility(View.VISIBLE);
        // The back button finishes the screen directly, with no check on the clicked view's id.
        mToolBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() throws Exception {
        // Each row is a map that TrafficSignsAdapter reads through three keys; rows appear in the
        // order they are added further down, not by the asset file numbers, so the first row uses
        // images/04.png.
        List<Map<String,Object>> resultList = new ArrayList<>();
        Map<String,Object> banSign = new HashMap<>();
        banSign.put("signTitle", getString(R.string.ban_sign));
        // The asset image is fetched here, when the list is built, once per row, through
        // Utils.getImageFromAssetsFile with this activity as the context.
        banSign.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/04.png"));
        // signNum holds the resolved string from the resource, not the resource id.
        banSign.put("signNum", getString(R.string.page_50));
        Map<String,Object> warningSigns = new HashMap<>();
        warningSigns.put("signTitle", getString(R.string.warning_signs));
        warningSigns.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/07.png"));
        warningSigns.put("signNum", getString(R.string.page_69));
        Map<String,Object> indicationSign = new HashMap<>();
        indicationSign.put("signTitle", getString(R.string.indication_sign));
        indicationSign.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/10.png"));
        indicationSign.put("signNum", getString(R.string.page_32));
        Map<String,Object> directionSign = new HashMap<>();
        directionSign.put("signTitle", getString(R.string.direction_sign));
        directionSign.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/09.png"));
        directionSign.put("signNum", getString(R.string.page_143));
        Map<String,Object> touristAreaMark = new HashMap<>();
        touristAreaMark.put("signTitle", getString(R.string.tourist_area_mark));
        touristAreaMark.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/08.png"));
        touristAreaMark.put("signNum", getString(R.string.page_17));
        Map<String,Object> roadConstructionSafetySigns = new HashMap<>();
        roadConstructionSafetySigns.put("signTitle", getString(R.string.road_construction_safety_signs));
        roadConstructionSafetySigns.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/02.png"));
        roadConstructionSafetySigns.put("signNum", getString(R.string.page_26));
        Map<String,Object> auxiliarySign = new HashMap<>();
        auxiliarySign.put("signTitle", getString(R.string.auxiliary_sign));
        auxiliarySign.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/03.png"));
        auxiliarySign.put("signNum", getString(R.string.page_27));
        Map<String,Object> banOnLine = new HashMap<>();
        banOnLine.put("signTitle", getString(R.string.ban_on_line));
        banOnLine.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/05.png"));
        banOnLine.put("signNum", getString(R.string.page_24));
        Map<String,Object> warningLine = new HashMap<>();
        warningLine.put("signTitle", getString(R.string.warning_line));
        warningLine.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/06.png"));
        warningLine.put("signNum", getString(R.string.page_13));
        Map<String,Object> instructionsMarking = new HashMap<>();
        instructionsMarking.put("signTitle", getString(R.string.instructions_marking));
        instructionsMarking.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/11.png"));
        instructionsMarking.put("signNum", getString(R.string.page_33));
        Map<String,Object> examplesOfRoadConstructionSafetyFacilities = new HashMap<>();
        examplesOfRoadConstructionSafetyFacilities.put("signTitle", getString(R.string.examples_of_road_construction_safety_facilities));
        examplesOfRoadConstructionSafetyFacilities.put("signImg", Utils.getImageFromAssetsFile(TrafficSignsActivity.this,"images/01.png"));
        examplesOfRoadConstructionSafetyFacilities.put("signNum", getString(R.string.page_15));

        // This add order fixes list positions 0 to 10, which the click switch below relies on:
        // banSign is position 0 and examplesOfRoadConstructionSafetyFacilities is position 10.
        resultList.add(banSign);
        resultList.add(warningSigns);
        resultList.add(indicationSign);
        resultList.add(directionSign);
        resultList.add(touristAreaMark);
        resultList.add(roadConstructionSafetySigns);
        resultList.add(auxiliarySign);
        resultList.add(banOnLine);
        resultList.add(warningLine);
        resultList.add(instructionsMarking);
        resultList.add(examplesOfRoadConstructionSafetyFacilities);
        // The adapter is created only after all eleven rows are in resultList.
        trafficSignsAdapter = new TrafficSignsAdapter(TrafficSignsActivity.this,resultList);
        mListView.setAdapter(trafficSignsAdapter);
        // Attached after the adapter so that the click positions line up with the rows just added.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i picks only the title; every case starts the same BanSignsActivity,
                // which receives the category through the "title" extra. For example, tapping the
                // fifth row gives i = 4 and sends tourist_area_mark.
                switch (i){
                    case 0:
                        // The title sent is the same string resource used as this row's signTitle,
                        // so the opened screen shows the label of the row that was tapped.
                        Intent intent0 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent0.putExtra("title",getString(R.string.ban_sign));
                        startActivity(intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent1.putExtra("title",getString(R.string.warning_signs));
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent2.putExtra("title",getString(R.string.indication_sign));
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent3.putExtra("title",getString(R.string.direction_sign));
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent4.putExtra("title",getString(R.string.tourist_area_mark));
                        startActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent5.putExtra("title",getString(R.string.road_construction_safety_signs));
                        startActivity(intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent6.putExtra("title",getString(R.string.auxiliary_sign));
                        startActivity(intent6);
                        break;
                    case 7:
                        Intent intent7 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent7.putExtra("title",getString(R.string.ban_on_line));
                        startActivity(intent7);
                        break;
                    case 8:
                        Intent intent8 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent8.putExtra("title",getString(R.string.warning_line));
                        startActivity(intent8);
                        break;
                    case 9:
                        Intent intent9 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent9.putExtra("title",getString(R.string.instructions_marking));
                        startActivity(intent9);
                        break;
                    // Last row; a position outside 0 to 10 matches no case and starts nothing.
                    case 10:
                        Intent intent10 = new Intent(TrafficSignsActivity.this, BanSignsActivity.class);
                        intent10.putExtra("title",getString(R.string.examples_of_road_construction_safety_facilities));
                        startActivity(intent10);
                        break;
                }
            }
        });

    }

}
