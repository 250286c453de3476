/*
 * Shows the subject-three screen: buttons that open bundled HTML pages, a skills screen or a video
 * list, plus a row of seven date tabs above a five-column grid of bookable time slots. Each resume
 * asks the server for the week's dates. Depending on a stored card flag and the reply's coach
 * fields, it either shows a prompt or enables booking, and it labels the tabs. Picking a tab
 * fetches that day's slots using the coach id saved in preferences and builds a new DateAdapter.
 * The booking button sends the adapter's selected slot and, on success, re-selects the current tab
 * so the day reloads.
 */
package com.p244860950.yqz.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.DateAdapter;
import com.p244860950.yqz.subjectlogic.LessonThreeCarSkillsActivity;
import com.p244860950.yqz.subjectlogic.VideoListActivity;

import java.util.ArrayList;
import java.util.List;

public class SubjectThreeFragment extends BaseFragment {

	/**
	 * Tabs in display order; an index here is also the row index into dateTimeList, so selectTab
	 * and formatDate both rely on the two having the same order.
	 */
	private TextView[] dateTv;
	private TextView make_appointment_practice_car;
	private RecyclerView recyclerView;
	/**
	 * Replaced by a fresh instance on every successful, non-empty day load and null before the
	 * first one, in which case the booking button does nothing.
	 */
	private DateAdapter dateAdapter;
	/**
	 * Holds the view id of the selected date tab, not an index, and is 0 until the first day
	 * loads.
	 */
	private int currentThreeSelectDay = 0;
	/**
	 * Rows of the week reply, each read for "date" and "week"; written by getKM3WeekData and read
	 * by selectTab to find the date for a tab index.
	 */
	private DataStore dateTimeList;
	private TextView prompting_tv, no_time_list;
	private LinearLayout prompting_ll, loading_time;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
		// Reuses the subject-two layout, then retitles the test-gauge button and hides
		// section_two_tab in favour of item_tab_ll.
		View rootView = inflater.inflate(R.layout.fragment_subject_two, container, false);
		TextView section_two_test_gauge = (TextView) rootView.findViewById(R.id.section_two_test_gauge);
		section_two_test_gauge.setText(R.string.section_three_test_gauge);
		section_two_test_gauge.setOnClickListener(clickListener);
		rootView.findViewById(R.id.examination_showed).setOnClickListener(clickListener);
		rootView.findViewById(R.id.student_driver_skills).setOnClickListener(clickListener);
		rootView.findViewById(R.id.learning_video).setOnClickListener(clickListener);
		rootView.findViewById(R.id.section_two_tab).setVisibility(View.GONE);
		rootView.findViewById(R.id.item_tab_ll).setVisibility(View.VISIBLE);
		TextView date_one_tv = (TextView) rootView.findViewById(R.id.date_one_tv);
		date_one_tv.setOnClickListener(clickListener);
		TextView date_two_tv = (TextView) rootView.findViewById(R.id.date_two_tv);
		date_two_tv.setOnClickListener(clickListener);
		TextView date_three_tv = (TextView) rootView.findViewById(R.id.date_three_tv);
		date_three_tv.setOnClickListener(clickListener);
		TextView date_four_tv = (TextView) rootView.findViewById(R.id.date_four_tv);
		date_four_tv.setOnClickListener(clickListener);
		TextView date_five_tv = (TextView) rootView.findViewById(R.id.date_five_tv);
		date_five_tv.setOnClickListener(clickListener);
		TextView date_six_tv = (TextView) rootView.findViewById(R.id.date_six_tv);
		date_six_tv.setOnClickListener(clickListener);
		TextView date_seven_tv = (TextView) rootView.findViewById(R.id.date_seven_tv);
		date_seven_tv.setOnClickListener(clickListener);
		dateTv = new TextView[] { date_one_tv, date_two_tv, date_three_tv, date_four_tv, date_five_tv, date_six_tv,
				date_seven_tv };
		make_appointment_practice_car = (TextView) rootView.findViewById(R.id.make_appointment_practice_car);
		make_appointment_practice_car.setOnClickListener(clickListener);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.data_recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		prompting_tv = (TextView) rootView.findViewById(R.id.prompting_tv);
		// 204 out of 255 leaves the prompt background about 80% opaque.
		prompting_tv.getBackground().setAlpha(204);
		prompting_ll = (LinearLayout) rootView.findViewById(R.id.prompting_ll);
		no_time_list = (TextView) rootView.findViewById(R.id.no_time_list);
		loading_time = (LinearLayout) rootView.findViewById(R.id.loading_time);
		// Booking stays off until a week reply with a non-zero coach id, or a day load that finds
		// slots while the prompt is hidden, turns it on.
		make_appointment_practice_car.setClickable(false);
		return rootView;
	}

	@Override
	public void initData() throws Exception {
	}

	/**
	 * Repeats the same week request that onResume sends.
	 */
	public void refreshData() {
		getKM3WeekData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen refreshes both the dates and
		// the coach state.
		getKM3WeekData();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.section_two_test_gauge:
				Intent section_two_intent = new Intent(getActivity(), com.p244860950.yqz.webview.WebViewActivity.class);
				section_two_intent.putExtra("wv_type", 0);
				section_two_intent.putExtra("title", getString(R.string.section_three_test_gauge));
				section_two_intent.putExtra("url", "file:///android_asset/htm/km3/km3_exam_regulations_small_car.html");
				startActivity(section_two_intent);
				break;
			case R.id.examination_showed:
				Intent examination_showed_intent = new Intent(getActivity(), com.p244860950.yqz.webview.WebViewActivity.class);
				examination_showed_intent.putExtra("wv_type", 0);
				examination_showed_intent.putExtra("title", getString(R.string.examination_showed));
				examination_showed_intent.putExtra("url", "file:///android_asset/htm/km3/km3_exam_tips.html");
				startActivity(examination_showed_intent);
				break;
			case R.id.student_driver_skills:
				Intent student_driver_skills_intent = new Intent(getActivity(), LessonThreeCarSkillsActivity.class);
				startActivity(student_driver_skills_intent);
				break;
			case R.id.learning_video:
				Intent learning_video_intent = new Intent(getActivity(), VideoListActivity.class);
				learning_video_intent.putExtra("kmid", 3);
				startActivity(learning_video_intent);
				break;
			// Each date case highlights its tab, which also starts loading that day. It records
			// the tab's view id so that a successful booking can reload the same day.
			case R.id.date_one_tv:
				selectTab(R.id.date_one_tv);
				currentThreeSelectDay = R.id.date_one_tv;
				break;
			case R.id.date_two_tv:
				selectTab(R.id.date_two_tv);
				currentThreeSelectDay = R.id.date_two_tv;
				break;
			case R.id.date_three_tv:
				selectTab(R.id.date_three_tv);
				currentThreeSelectDay = R.id.date_three_tv;
				break;
			case R.id.date_four_tv:
				selectTab(R.id.date_four_tv);
				currentThreeSelectDay = R.id.date_four_tv;
				break;
			case R.id.date_five_tv:
				selectTab(R.id.date_five_tv);
				currentThreeSelectDay = R.id.date_five_tv;
				break;
			case R.id.date_six_tv:
				selectTab(R.id.date_six_tv);
				currentThreeSelectDay = R.id.date_six_tv;
				break;
			case R.id.date_seven_tv:
				selectTab(R.id.date_seven_tv);
				currentThreeSelectDay = R.id.date_seven_tv;
				break;
			case R.id.make_appointment_practice_car:
				// A null adapter means no day has loaded slots yet; a selected id of 0 counts as
				// nothing chosen and prompts instead of sending.
				if (dateAdapter != null) {
					if (dateAdapter.getSelectedId() == 0)
						showToast(getString(R.string.please_choose));
					else {
						uploadAppointmentTime(dateAdapter.getSelectedId());
					}
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Walks all seven tabs. The matching tab gets a grey background and white text and triggers a
	 * slot load for the date at the same index, and every other tab is reset. If id matches no
	 * tab, as with currentThreeSelectDay still 0, all tabs reset and nothing loads. Before the
	 * week reply sets dateTimeList, a click only changes colours.
	 */
	private void selectTab(int id) {
		for (int i = 0; i < dateTv.length; i++) {
			if (id == dateTv[i].getId()) {
				dateTv[i].setBackgroundResource(R.drawable.select_grey_app_0dp);
				dateTv[i].setTextColor(getResources().getColor(R.color.white));
				try {
					if (dateTimeList != null)
						getAppointmentTimeData(dateTimeList.getString(i, "date"));
				} catch (AppException e) {
					e.printStackTrace();
				}
			} else {
				dateTv[i].setBackgroundResource(R.drawable.select_colorprimary_grey_0dp);
				dateTv[i].setTextColor(getResources().getColor(R.color.color_grey_12));
			}
		}
	}

	/**
	 * 获取一周的日期
	 */
	private void getKM3WeekData() {
		// Read once, before the request, with 1 as the default; the final copy is what the
		// callback branches on.
		final int hasCardId = IApp.getIntValue("yunautoUSP", "hascardid", 1);
		try {
			HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
			DataObject para = new DataObject();
			para.put("km", 3);
			para.put("coachid", 0);
			param.doRequest(getActivity(), "CybeNor", "getCoachCourseTitle", para, new AppCallback() {
				@Override
				public void callBack(DataObject data) throws Exception {
					// Reply ladder shared by all three callbacks: serverError -10, -20 and -30
					// each map to a toast. Otherwise isok -1 and any value other than 0 or 1 show
					// fixed toasts, 0 shows the server's msg, and only 1 goes on.
					int serverError = data.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
					} else if (serverError == -20) {
						showToast(R.string.net_error_1);
					} else if (serverError == -30) {
						showToast(R.string.net_error_2);
					} else {
						int isok = data.getInt("isok");
						if (isok == -1) {
							showToast(R.string.net_error_3);
						} else if (isok == 0) {
							String msg = data.getString("msg");
							showToast(msg);
						} else if (isok == 1) {
							// With flag 1, the no_registration prompt stays up and the tabs are
							// labelled, but no day is selected and booking stays off. Any flag
							// other than 0 or 1 does nothing here.
							if (hasCardId == 1) {
								if (prompting_ll != null && prompting_tv != null && loading_time != null) {
									prompting_ll.setVisibility(View.VISIBLE);
									loading_time.setVisibility(View.GONE);
									prompting_tv.setText(R.string.no_registration);
								}
								dateTimeList = data.getDataStore("data");
								if (dateTimeList != null && dateTimeList.size() > 0) {
									for (int i = 0; i < dateTimeList.size(); i++) {
										formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
									}
								}
							} else if (hasCardId == 0) {
								// The coach id is stored under km3coachid only when ordercoach is
								// 1; the slot and booking requests read it back with a default of
								// 0.
								int coachid = data.getInt("coachid");
								int isOrdercoach = data.getInt("ordercoach");
								if (isOrdercoach == 1) {
									IApp.putIntValue("yunautoUSP", "km3coachid", coachid);
									if (coachid == 0) {
										if (prompting_ll != null && prompting_tv != null && loading_time != null) {
											prompting_ll.setVisibility(View.VISIBLE);
											loading_time.setVisibility(View.GONE);
											prompting_tv.setText(R.string.no_coach);
										}
										dateTimeList = data.getDataStore("data");
										if (dateTimeList != null && dateTimeList.size() > 0) {
											for (int i = 0; i < dateTimeList.size(); i++) {
												formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
											}
										}
									} else {
										// A real coach hides the prompt and unlocks booking, then
										// labels the tabs and loads the first day.
										if (prompting_ll != null && make_appointment_practice_car != null) {
											prompting_ll.setVisibility(View.GONE);
											make_appointment_practice_car.setClickable(true);
										}
										dateTimeList = data.getDataStore("data");
										if (dateTimeList != null && dateTimeList.size() > 0) {
											for (int i = 0; i < dateTimeList.size(); i++) {
												formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
											}
											// Loads the first day's schedule straight away.
											selectTab(R.id.date_one_tv);
											currentThreeSelectDay = R.id.date_one_tv;
										}
									}
								} else {
									// When ordercoach is not 1, the no_school prompt is shown and
									// km3coachid keeps whatever value was stored before.
									if (prompting_ll != null && prompting_tv != null && loading_time != null) {
										prompting_ll.setVisibility(View.VISIBLE);
										loading_time.setVisibility(View.GONE);
										prompting_tv.setText(R.string.no_school);
									}
									dateTimeList = data.getDataStore("data");
									if (dateTimeList != null && dateTimeList.size() > 0) {
										for (int i = 0; i < dateTimeList.size(); i++) {
											formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
										}
									}
								}
							}
						} else {
							showToast(R.string.net_error_4);
						}
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取时间表
	 * 
	 * @param date
	 */
	private void getAppointmentTimeData(String date) {
		// Shows the spinner and hides both the empty text and the grid until the reply decides
		// which one to show.
		if (loading_time != null)
			loading_time.setVisibility(View.VISIBLE);
		if (no_time_list != null)
			no_time_list.setVisibility(View.GONE);
		if (recyclerView != null)
			recyclerView.setVisibility(View.GONE);
		try {
			HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
			DataObject para = new DataObject();
			para.put("date", date);
			// Uses the coach id stored by the last week reply that had ordercoach 1, or 0 if none
			// was stored.
			para.put("coachid", IApp.getIntValue("yunautoUSP", "km3coachid", 0));
			param.doRequest(getActivity(), "CybeNor", "getCoachCourseByCoachid", para, new AppCallback() {
				@Override
				public void callBack(DataObject data) throws Exception {
					int serverError = data.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
					} else if (serverError == -20) {
						showToast(R.string.net_error_1);
					} else if (serverError == -30) {
						showToast(R.string.net_error_2);
					} else {
						int isok = data.getInt("isok");
						if (isok == -1) {
							showToast(R.string.net_error_3);
						} else if (isok == 0) {
							String msg = data.getString("msg");
							showToast(msg);
						} else if (isok == 1) {
							// The server's current date, the already-booked ids from yyids and the
							// isyy flag are passed to the adapter along with the slot rows.
							String sysdate = data.getString("sysdate");
							DataStore dateList = data.getDataStore("data");
							if (dateList != null && dateList.size() > 0) {
								loading_time.setVisibility(View.GONE);
								no_time_list.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
								DataStore yyids = data.getDataStore("yyids");
								List<Integer> yyIdList = new ArrayList<>();
								// Collects each yyids row's "id" in reply order; the size and
								// values depend only on the reply.
								for (int j = 0; j < yyids.size(); j++) {
									yyIdList.add(yyids.getInt(j, "id"));
								}
								int isyy = data.getInt("isyy");
								dateAdapter = new DateAdapter(getActivity(), dateList, sysdate, yyIdList, isyy);
								recyclerView.setAdapter(dateAdapter);
								// Booking is enabled only while the week prompt is hidden, so a
								// no_registration, no_coach or no_school prompt keeps it off even
								// when slots load.
								make_appointment_practice_car.setClickable(prompting_ll.getVisibility() == View.GONE);
							} else {
								// When a day has no slots, the empty text shows and booking is
								// switched off. dateAdapter keeps the previous day's instance.
								no_time_list.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
								loading_time.setVisibility(View.GONE);
								make_appointment_practice_car.setClickable(false);
							}
							// This notifies whichever adapter is current: the new one on a filled
							// day, or the earlier one on an empty day.
							if (dateAdapter != null)
								dateAdapter.notifyDataSetChanged();
						} else {
							showToast(R.string.net_error_4);
						}
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 提交预约时间
	 * 
	 * @param dateTimeId
	 */
	private void uploadAppointmentTime(int dateTimeId) {
		try {
			HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
			DataObject para = new DataObject();
			para.put("km", 3);
			para.put("coachid", IApp.getIntValue("yunautoUSP", "km3coachid", 0));
			// The courseid is the adapter's selected slot id, which the click handler has already
			// checked is non-zero.
			para.put("courseid", dateTimeId);
			param.doRequest(getActivity(), "CybeNor", "saveCoachCourse", para, new AppCallback() {
				@Override
				public void callBack(DataObject data) throws Exception {
					int serverError = data.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
					} else if (serverError == -20) {
						showToast(R.string.net_error_1);
					} else if (serverError == -30) {
						showToast(R.string.net_error_2);
					} else {
						int isok = data.getInt("isok");
						if (isok == -1) {
							showToast(R.string.net_error_3);
						} else if (isok == 0) {
							String msg = data.getString("msg");
							showToast(msg);
						} else if (isok == 1) {
							// Within isok 1, flag 1 means saved. Any other flag shows the server's
							// msg and leaves the grid as it is.
							int flag = data.getInt("flag");
							// On flag 1 the current day's schedule reloads so the new booking
							// shows.
							if (flag == 1) {
								showToast(getString(R.string.save_success));
								// 刷新时间列表
								selectTab(currentThreeSelectDay);
							} else {
								String msg = data.getString("msg");
								showToast(msg);
							}
						} else {
							showToast(R.string.net_error_4);
						}
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 格式化数据
	 */
	private void formatDate(String date, String week, int num) {
		// Splits on hyphens and keeps the second and third parts, so "A-MM-DD" with week "W"
		// becomes "MM/DD", a line break, then "W". The date needs at least three parts, and num
		// must be below seven because dateTv holds seven tabs.
		String[] split = date.split("-");
		String formatDate = split[1] + "/" + split[2] + "\n" + week;
		dateTv[num].setText(formatDate);
	}

}
