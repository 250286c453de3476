/*
 * Lists ten car-control topics and opens a matching HTML page from the app's assets in
 * WebViewActivity when a row is tapped. initView inflates the layout, stores the list and toolbar
 * views in fields and makes the toolbar's left button finish the activity. initData then builds
 * one map per row, sets the adapter on the list and installs the click handler. initData uses
 * mListView, so initView must run before it. The list order and the switch cases are tied together
 * only by index.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.LessonCarSkillAdapter;
import com.p244860950.yqz.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonTwoCarSkillsActivity extends BaseActivity {

	private TextView mToolBarTitle;
	private LinearLayout mToolBarLegtBtn;
	/**
	 * Assigned in initView; initData later gives it its adapter and item click listener.
	 */
	private ListView mListView;
	/**
	 * Holds the adapter that initData builds over the ten-row list; this class writes it only
	 * there.
	 */
	private LessonCarSkillAdapter lessonCarSkillAdapter;

	@Override
	protected void initView() throws Exception {
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.activity_lesson_two_car_skills);
		mListView = (ListView) findViewById(R.id.lesson_car_skills_list);
		mToolBarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolBarTitle.setText(R.string.student_driver_skills);
		mToolBarLegtBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
		// The back button is made visible here, and a click on it finishes this activity.
		mToolBarLegtBtn.setVisibility(View.VISIBLE);
		mToolBarLegtBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LessonTwoCarSkillsActivity.this.finish();
			}
		});

	}

	@Override
	protected void initData() throws Exception {
		// Each map is one row: "signTitle" holds the resolved string and "signImg" a mipmap
		// resource id boxed as an Integer in the Object map.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signTitle", getString(R.string.seat_belts));
		map.put("signImg", R.mipmap.arn);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("signTitle", getString(R.string.ignition_switch));
		map2.put("signImg", R.mipmap.arp);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("signTitle", getString(R.string.steering_wheel));
		map3.put("signImg", R.mipmap.arq);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("signTitle", getString(R.string.clutch));
		map4.put("signImg", R.mipmap.arr);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("signTitle", getString(R.string.accelerator_pedal));
		map5.put("signImg", R.mipmap.art);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("signTitle", getString(R.string.brake_pedal));
		map6.put("signImg", R.mipmap.ars);
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("signTitle", getString(R.string.parking_brake));
		map7.put("signImg", R.mipmap.aru);
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("signTitle", getString(R.string.seat_adjustment));
		map8.put("signImg", R.mipmap.arv);
		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("signTitle", getString(R.string.rear_view_mirror));
		map9.put("signImg", R.mipmap.arw);
		Map<String, Object> map10 = new HashMap<String, Object>();
		map10.put("signTitle", getString(R.string.skills));
		map10.put("signImg", R.mipmap.aro);
		// Adding in this order gives positions 0 to 9. Inserting or reordering a row means
		// shifting the switch cases below to match, or taps will open the wrong page.
		list.add(map);
		list.add(map2);
		list.add(map3);
		list.add(map4);
		list.add(map5);
		list.add(map6);
		list.add(map7);
		list.add(map8);
		list.add(map9);
		list.add(map10);
		lessonCarSkillAdapter = new LessonCarSkillAdapter(LessonTwoCarSkillsActivity.this, list);
		mListView.setAdapter(lessonCarSkillAdapter);

		// Maps the tapped position to a km2 asset page. For example, position 5 is the sixth map
		// (brake_pedal), so it loads km2_brake_pedal.html. Only positions 0 to 9 have cases; any
		// other starts nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_seat_belts.html");
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_ignition_switch.html");
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_steering_wheel.html");
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_clutch.html");
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_accelerator_pedal.html");
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_brake_pedal.html");
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_parking_brake.html");
					startActivity(intent);
					break;
				case 7:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_seat_adjustment.html");
					startActivity(intent);
					break;
				case 8:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_rear_view_mirror.html");
					startActivity(intent);
					break;
				// The last case matches map10, the general skills row added tenth.
				case 9:
					intent = new Intent(LessonTwoCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url",
							"file:///android_asset/htm/km2/km2_skills.html");
					startActivity(intent);
					break;
				}
			}
		});

	}

}
