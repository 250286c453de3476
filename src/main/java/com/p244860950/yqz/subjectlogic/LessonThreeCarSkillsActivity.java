/*
 * Shows a fixed list of five driving-skill topics and opens a bundled HTML page in WebViewActivity
 * for whichever row is tapped. initView inflates the layout, keeps the list view and wires the
 * toolbar back button. initData builds the row data, attaches a LessonCarSkillAdapter and installs
 * the click handler. Because initData reads mListView, initView must have run first. Rows in the
 * data list and cases in the click switch are matched by position only.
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

public class LessonThreeCarSkillsActivity extends BaseActivity {

	/**
	 * Assigned in initView and used by initData; it is null until the layout has been inflated.
	 */
	private ListView mListView;
	
	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_lesson_three_car_skills);
		mListView = (ListView) findViewById(R.id.lesson_skills_list);
		
		// The toolbar comes from the ids toolbar_title and toolbar_left_btn; the left button is
		// shown here and closes this screen when clicked.
		TextView mToolBarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolBarTitle.setText(R.string.student_driver_skills);
		LinearLayout mToolBarLegtBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
		mToolBarLegtBtn.setVisibility(View.VISIBLE);
		mToolBarLegtBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LessonThreeCarSkillsActivity.this.finish();
			}
		});
	}

	@Override
	protected void initData() throws Exception {
		// Each row is a map holding a "signTitle" string and a "signImg" mipmap id. The order of
		// the add calls below fixes each row's position.
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signTitle", getString(R.string.the_car_from_the_judge));
		map.put("signImg",R.mipmap.vehicles);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("signTitle", getString(R.string.gear_operation));
		map2.put("signImg",R.mipmap.gear_operation);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("signTitle", getString(R.string.lamplight));
		map3.put("signImg",R.mipmap.lamplight);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("signTitle", getString(R.string.go_straight));
		map4.put("signImg",R.mipmap.go_straight);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("signTitle", getString(R.string.skills));
		map5.put("signImg",R.mipmap.skills);
		list.add(map);
		list.add(map2);
		list.add(map3);
		list.add(map4);
		list.add(map5);
		LessonCarSkillAdapter adapter = new LessonCarSkillAdapter(LessonThreeCarSkillsActivity.this, list);
		mListView.setAdapter(adapter);
		
		// position is the row's index in list, so case 0 serves the first map and case 4 the
		// fifth. For example, tapping the third row (position 2) loads km3_lamplight.html. A
		// position with no case leaves intent null and starts nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					// Every row passes wv_type 0 and an asset file URL to WebViewActivity; only
					// the URL differs per case.
					intent = new Intent(LessonThreeCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url", "file:///android_asset/htm/km3/km3_car_from_the_judge.html");
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(LessonThreeCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url", "file:///android_asset/htm/km3/km3_gear_operation.html");
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(LessonThreeCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url", "file:///android_asset/htm/km3/km3_lamplight.html");
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(LessonThreeCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url", "file:///android_asset/htm/km3/km3_go_straight.html");
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(LessonThreeCarSkillsActivity.this, WebViewActivity.class);
					intent.putExtra("wv_type", 0);
					intent.putExtra("url", "file:///android_asset/htm/km3/km3_skills.html");
					startActivity(intent);
					break;
				}
			}
		});
	}

}
