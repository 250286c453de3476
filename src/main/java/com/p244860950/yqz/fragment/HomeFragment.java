/*
 * Hosts the main screen and splits it by the stored role flag "iscoach": students get a five-tab
 * pager, coaches get a single panel with a login/scan link. Both roles reach a scan or check-in
 * entry through a click handler that first needs camera and fine-location permission, and
 * `permissionSuccess` repeats that routing once the grant arrives. For students, `initData` asks
 * the server for the latest version and may show an update dialog, which can need storage
 * permission first (request code 34). Two broadcast receivers are registered when the view is
 * built and unregistered in `onDestroy`. They toggle the scan button and refresh the subject
 * pages.
 */
package com.p244860950.yqz.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DownLoadInstall;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.PagerSlidingTabStrip;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HomeFragmentAdapter;
import com.p244860950.yqz.subjectlogic.MysShowQrBroadCastReceiver;
import com.p244860950.yqz.subjectlogic.StudentInfoActivity;
import com.p244860950.yqz.zxing.android.CaptureActivity;

public class HomeFragment extends BaseFragment {

	private ViewPager pager;
	private HomeFragmentAdapter myAdapter;
	/**
	 * Tab titles handed to the pager adapter. Pager positions 0 to 3 match the `cybenor_type`
	 * values broadcast on page change, and position 4 sends no broadcast.
	 */
	public static final String[] TITLES = new String[] { "科目一", "科目二", "科目三",
			"科目四", "领证" };

	private LinearLayout toolbar_left_btn;
	private RelativeLayout toolbar_right_btn;
	private TextView toolbar_left_btn_tv;
	private TextView toolbar_right_btn_tv;

	private MysShowQrBroadCastReceiver mysShowQrBroadCastReceiver;
	/**
	 * Set only by `registerReceiver` and cleared by `unregisterReceiver`, so the receiver is never
	 * registered twice or unregistered when it is not registered.
	 */
	private boolean mReceiverTag = false;

	private MyRefrushCybeNorBroadCastReceiver myRefrushCybeNorBroadCastReceiver;
	/**
	 * Guards the refresh receiver the same way `mReceiverTag` guards the scan-button receiver.
	 */
	private boolean mRefrushCybeNorReceiverTag = false;

	private LinearLayout student_view;
	private LinearLayout coach_view;
	private TextView coach_login_tv;
	private TextView coach_name_cartype_tv;
	/**
	 * Cached copy of the role flag, written in `initData` and read in `onResume` to choose between
	 * filling the coach label and releasing GPS.
	 */
	private int mIscoach = 0;

	/**
	 * Refreshed on every scan-button click, just before the permission check, and read only when
	 * the user is a student.
	 */
	private boolean isOpenLo = false;

	// 更新app需要参数
	private int mUpdateFlag;
	/**
	 * Kept in fields because the storage permission request may interrupt the update path;
	 * `permissionSuccess` for code 34 reuses them to show the dialog later.
	 */
	private String mUpdateUrl;
	private String mUpdateMsg;

	/**
	 * Request code for the combined camera and location request; `permissionSuccess` checks for it
	 * to resume the scan or student flow.
	 */
	private final static int REQUEST_CAMERA_READ_LOCATION_ZXING = 102;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container)
			throws Exception {
		View mContext = inflater
				.inflate(R.layout.fragment_home, container, false);

		TextView toolbar_title = (TextView) mContext
				.findViewById(R.id.toolbar_title);
		toolbar_title.setText(R.string.student_driver);
		toolbar_right_btn = (RelativeLayout) mContext
				.findViewById(R.id.toolbar_right_btn);
		toolbar_right_btn.setOnClickListener(clickListener);
		toolbar_right_btn_tv = (TextView) mContext
				.findViewById(R.id.toolbar_right_btn_tv);

		toolbar_left_btn = (LinearLayout) mContext
				.findViewById(R.id.toolbar_left_btn);
		toolbar_left_btn.setVisibility(View.VISIBLE);
		toolbar_left_btn.setOnClickListener(clickListener);
		mContext.findViewById(R.id.toolbar_left_btn_img).setVisibility(
				View.GONE);
		toolbar_left_btn_tv = (TextView) mContext
				.findViewById(R.id.toolbar_left_btn_tv);
		toolbar_left_btn_tv.setVisibility(View.VISIBLE);
		toolbar_left_btn_tv.setText(getString(R.string.contact_customer_service));
		/******************** 顶部结束 ********************/
		student_view = (LinearLayout) mContext.findViewById(R.id.student_view);
		coach_view = (LinearLayout) mContext.findViewById(R.id.coach_view);
		coach_login_tv = (TextView) mContext.findViewById(R.id.coach_login_tv);
		coach_login_tv.setOnClickListener(clickListener);
		coach_name_cartype_tv = (TextView) mContext
				.findViewById(R.id.coach_name_cartype_tv);

		// The role is read again from storage instead of `mIscoach`, because `initView` builds the
		// layout before `initData` fills that field.
		if (IApp.getIntValue("yunautoUSP", "iscoach", 0) == 0) {
			coach_view.setVisibility(View.GONE);
			student_view.setVisibility(View.VISIBLE);
			pager = (ViewPager) mContext.findViewById(R.id.viewpager);
			PagerSlidingTabStrip magicViewPager = (PagerSlidingTabStrip) mContext
					.findViewById(R.id.title_tabs_psts);
			myAdapter = new HomeFragmentAdapter(getChildFragmentManager(),
					TITLES);
			pager.setAdapter(myAdapter);
			magicViewPager.setPagerType("-1");
			magicViewPager.setViewPager(pager);
			// A limit of 5 keeps every other page of the five-page pager alive, so swiping does
			// not rebuild the subject fragments.
			pager.setOffscreenPageLimit(5);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Each page change broadcasts the page index on the same action this
					// fragment's own refresh receiver listens to. That listener only reacts to
					// types 0 and 3.
					if (position == 0) {// 表示移动到科目一
						Intent myintent = new Intent(
								"jhrefreshstudycar.action");
						myintent.putExtra("cybenor_type", 0);
						getActivity().sendBroadcast(myintent);
					}
					if (position == 1) {// 表示移动到科目二
						Intent myintent = new Intent(
								"jhrefreshstudycar.action");
						myintent.putExtra("cybenor_type", 1);
						getActivity().sendBroadcast(myintent);

					}
					if (position == 2) {// 表示移动到科目三
						Intent myintent = new Intent(
								"jhrefreshstudycar.action");
						myintent.putExtra("cybenor_type", 2);
						getActivity().sendBroadcast(myintent);

					}
					if (position == 3) {// 表示移动到科目四
						Intent myintent = new Intent(
								"jhrefreshstudycar.action");
						myintent.putExtra("cybenor_type", 3);
						getActivity().sendBroadcast(myintent);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}

			});
			toolbar_left_btn_tv.setVisibility(View.VISIBLE);
		} else {
			coach_view.setVisibility(View.VISIBLE);
			student_view.setVisibility(View.GONE);
			// Coaches get no customer-service button, so the left toolbar text is hidden.
			toolbar_left_btn_tv.setVisibility(View.GONE);
		}

		// 初始化广播
		mysShowQrBroadCastReceiver = new MysShowQrBroadCastReceiver();
		// Both receivers must exist before `registerReceiver`, which registers them and attaches
		// their listeners.
		myRefrushCybeNorBroadCastReceiver = new MyRefrushCybeNorBroadCastReceiver();
		registerReceiver();

		return mContext;
	}

	@Override
	public void initData() throws Exception {
		// Only students (flag 0) trigger the version check; coaches never see the update dialog
		// from here.
		mIscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);
		if (mIscoach == 0) {
			getUpdateVerson();
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_right_btn:
			// The toolbar scan button and the coach login text share one path; the stored role
			// decides where it leads.
			case R.id.coach_login_tv:
				isOpenLo = Utils.isLocationEnabled(getActivity());
				// Both camera and fine location must be granted; if either is missing, control
				// goes to the permission dialogs below.
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				) {
					// 判断用户是基于哪一个角色进入到app的
					if (IApp.getIntValue("yunautoUSP", "iscoach", 0) == 0) { // 表示用户以学员身份进入,表示用户进入调起学员信息认证
						// Students also need the device location service switched on. If it is
						// off, the dialog's confirm action opens the system location settings
						// instead of continuing.
						if (isOpenLo) {
							IApp.getGps(getActivity());
							Intent mIntent = new Intent(getActivity(),
									StudentInfoActivity.class);
							startActivity(mIntent);
						} else {
							Utils.showCommonDialog(getActivity(), "约驾校需要您开启定位服务用于扫码练车功能，请打开定位服务！",
									"开启定位服务", new Utils.OnCommonDialogDialogClick() {
										@Override
										public void dialogInnerSure() {
											Intent openGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(openGpsIntent);
										}
									});
						}

					} else {
						// A coach can scan only when a non-empty "studycoachnum" is stored. The
						// scanner is opened with "kmtype" 2.
						if (!TextUtils.isEmpty(IApp.getStringValue(
								"yunautoUSP",
								"studycoachnum", ""))) { // 扫一扫
							Intent mIntent = new Intent(getActivity(),
									CaptureActivity.class);
							mIntent.putExtra("kmtype", 2);
							startActivity(mIntent);
						}else{
						    Utils.showCommonDialog(getActivity(), "您的信息有误，请联系驾校核对信息！", "我知道了",
						    new Utils.OnCommonDialogDialogClick() {
								@Override
								public void dialogInnerSure() {
									
								}
						    });
						}
					}
				} else {
					// When the rationale flag is false for both permissions, the dialog offers to
					// request them in-app. Otherwise the dialog sends the user to the app settings
					// page.
					if (!ActivityCompat
							.shouldShowRequestPermissionRationale(
									getActivity(), Manifest.permission.CAMERA)
							&& !ActivityCompat
									.shouldShowRequestPermissionRationale(
											getActivity(),
											Manifest.permission.ACCESS_FINE_LOCATION)) {
						Utils.showCommDialog(getActivity(),
								getString(R.string.permission_to_camera_zxing),
								"", new Utils.OnDialogClick() {

									@Override
									public void dialogInnerSure() {
										requestPermission(new String[] {
												Manifest.permission.CAMERA,
												Manifest.permission.ACCESS_FINE_LOCATION },
												REQUEST_CAMERA_READ_LOCATION_ZXING,
												getActivity(),
												getString(R.string.permission_to_camera_zxing));
									}

									@Override
									public void dialogInnerBack() {

									}
								});
					} else {
						Utils.showPermissionDialog(getActivity(),
								getString(R.string.permission_to_camera_zxing),
								"", new Utils.OnDialogClick() {

									@Override
									public void dialogInnerSure() {
										openAppSettings();
									}

									@Override
									public void dialogInnerBack() {

									}
								});
					}
				}
				break;
			case R.id.toolbar_left_btn:
				// The stored "pttype" picks which of two fixed numbers the call dialog offers. Any
				// other value, including the empty default, shows nothing.
				String pttype = IApp.getStringValue(
						"yunautoUSP", "pttype", "");
				if ("1".equals(pttype)) {
					Utils.showCallDialog(getActivity(), "01000000001",
							getString(R.string.call_tip),
							getString(R.string.call_todo));
				} else if ("2".equals(pttype)) {
					Utils.showCallDialog(getActivity(), "01000000002",
							getString(R.string.call_tip),
							getString(R.string.call_todo));
				}

				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void permissionFail(int requestCode) {
		super.permissionFail(requestCode);
		// Code 34 is the storage request made for the update download. Refusing it leaves only two
		// ways out: open settings, or reset the agreement flag and exit the app.
		if (requestCode == 34) {
			Utils.showPermissionDialog(getActivity(),
					getString(R.string.permission_to_download), "",
					new Utils.OnDialogClick() {

						@Override
						public void dialogInnerSure() {
							openAppSettings();
						}

						@Override
						public void dialogInnerBack() {
							IApp.getInstance().setIsReadAgreement(false);
							IApp.getInstance().exit();

						}
					});

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just once, so notices are reloaded each time the screen
		// returns.
		loadNotice(getActivity(), 2);
		// Coaches see "name • sub" rebuilt from storage each resume. Students instead release the
		// GPS that the student path starts in `IApp.getGps`.
		if (mIscoach != 0) {
			coach_name_cartype_tv.setText(IApp.getStringValue(
					"yunautoUSP", "stuname", "")
					+ " • "
					+ IApp.getStringValue("yunautoUSP",
							"sub", ""));
		} else {
			IApp.destroyGps();
		}
	}

	private void getUpdateVerson() {
		try {
			HttpURLConnectionParam netHelper = HttpURLConnectionParam
					.getInstance();
			DataObject param = new DataObject();
			param.put("type", "android");
			// The response callback uses a layered status. A non-special `serverError` means the
			// transport worked, and then `isok` decides: -1, 0 with a server message, 1 with
			// version data, or any other value.
			netHelper.doRequest(getActivity(), "Person", "getVersion", param,
					new AppCallback() {

						@Override
						public void callBack(DataObject result)
								throws Exception {
							int serverError = result
									.getInt("serverError");
							if (serverError == -10) {
								showToast(getString(R.string.net_error_5));
							} else if (serverError == -20) {
								showToast(getString(R.string.net_error_1));
							} else if (serverError == -30) {
								showToast(getString(R.string.net_error_2));
							} else {
								int isok = result.getInt("isok");
								if (isok == -1) {
									showToast(getString(R.string.net_error_3));
								} else if (isok == 0) {
									String msg = result
											.getString("msg");
									showToast(msg);
								} else if (isok == 1) {
									int version = result
											.getInt("version");
									// `flag` 1 means the update is mandatory and 0 means it is
									// optional; `showVersonTipsDialog` hides the "not now" button
									// for 1.
									mUpdateFlag = result.getInt("flag");
									mUpdateUrl = result
											.getString("url");
									result.getString("type");
									mUpdateMsg = result
											.getString("updatemsg");
									// Nothing happens unless the server version is strictly
									// greater than the installed version code, e.g. server 12
									// against installed 12 does nothing.
									if (version > Utils
											.getVersionCode(getActivity())) {

										// The storage branch is taken only when both storage
										// permissions are missing, because the two checks are
										// joined with &&.
										if (ContextCompat
												.checkSelfPermission(
														getActivity(),
														Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
												&& ContextCompat
														.checkSelfPermission(
																getActivity(),
																Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
											// If the rationale is shown for both permissions, the
											// user goes to settings. Otherwise the app asks in-app
											// with code 34, and
											// `permissionSuccess`/`permissionFail` carry on from
											// there.
											if (ActivityCompat
													.shouldShowRequestPermissionRationale(
															getActivity(),
															Manifest.permission.WRITE_EXTERNAL_STORAGE)
													&& ActivityCompat
															.shouldShowRequestPermissionRationale(
																	getActivity(),
																	Manifest.permission.READ_EXTERNAL_STORAGE)) {

												Utils.showPermissionDialog(
														getActivity(),
														getString(R.string.permission_to_download),
														"",
														new Utils.OnDialogClick() {

															@Override
															public void dialogInnerSure() {
																openAppSettings();
															}

															@Override
															public void dialogInnerBack() {
																IApp.getInstance()
																		.setIsReadAgreement(
																				false);
																IApp.getInstance()
																		.exit();

															}
														});
											} else {

												Utils.showCommDialog(
														getActivity(),
														getString(R.string.permission_to_download),
														"退出应用",
														new Utils.OnDialogClick() {

															@Override
															public void dialogInnerSure() {
																requestPermission(
																		new String[] {
																				Manifest.permission.WRITE_EXTERNAL_STORAGE,
																				Manifest.permission.READ_EXTERNAL_STORAGE },
																		34,
																		getActivity(),
																		getString(R.string.permission_to_download));
															}

															@Override
															public void dialogInnerBack() {
																IApp.getInstance()
																		.setIsReadAgreement(
																				false);
																IApp.getInstance()
																		.exit();

															}
														});
											}
										} else if (mUpdateFlag == 0) {
											// The counter rate-limits the optional dialog. Its
											// default of 3 shows the dialog at once; dismissing it
											// stores 0, and later checks store 1, 2, 3, so the
											// dialog returns on the fourth check after a
											// dismissal.
											if (IApp.getIntValue(
													"yunautoUSP",
													"update_verson_tips_statistics",
													3) == 3) {
												showVersonTipsDialog(
														getActivity(),
														mUpdateFlag,
														mUpdateUrl,
														mUpdateMsg);
											} else {
												IApp.putIntValue(
														"yunautoUSP",
														"update_verson_tips_statistics",
														IApp.getIntValue(
																"yunautoUSP",
																"update_verson_tips_statistics",
																3) + 1);
											}
										} else if (mUpdateFlag == 1) {
											// A mandatory update is shown on every check, with no
											// counter involved.
											showVersonTipsDialog(
													getActivity(),
													mUpdateFlag,
													mUpdateUrl,
													mUpdateMsg);
										}
									}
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
	
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		// Runs after the user grants the combined request and repeats the click handler's role
		// routing. On this path students go straight to the student screen.
		if (requestCode == REQUEST_CAMERA_READ_LOCATION_ZXING) {
			// 判断用户是基于哪一个角色进入到app的
			if (IApp.getIntValue("yunautoUSP", "iscoach", 0) == 0) { // 表示用户以学员身份进入,表示用户进入调起学员信息认证
				IApp.getGps(getActivity());
				Intent mIntent = new Intent(getActivity(),
						StudentInfoActivity.class);
				startActivity(mIntent);
			} else {
				if (!TextUtils.isEmpty(IApp.getStringValue(
						"yunautoUSP", "studycoachnum", ""))) { // 扫一扫
					Intent mIntent = new Intent(getActivity(),
							CaptureActivity.class);
					mIntent.putExtra("kmtype", 2);
					startActivity(mIntent);
				}else{
				    Utils.showCommonDialog(getActivity(), "您的信息有误，请联系驾校核对信息！", "我知道了",
				    new Utils.OnCommonDialogDialogClick() {
						@Override
						public void dialogInnerSure() {
							
						}
				    });
				}
			}
		} else if (requestCode == 34) {
			try {
				if (mUpdateFlag == 0) {
					if (IApp.getIntValue("yunautoUSP",
							"update_verson_tips_statistics", 3) == 3) {
						showVersonTipsDialog(getActivity(), mUpdateFlag,
								mUpdateUrl, mUpdateMsg);
					} else {
						IApp.putIntValue(
								"yunautoUSP",
								"update_verson_tips_statistics",
								IApp.getIntValue(
										"yunautoUSP",
										"update_verson_tips_statistics",
										3) + 1);
					}
				} else if (mUpdateFlag == 1) {
					showVersonTipsDialog(getActivity(), mUpdateFlag,
							mUpdateUrl, mUpdateMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public void showVersonTipsDialog(final Context context,
			final int tags, final String updateUrl, final String msg) {
		// The dialog cannot be closed by back or by an outside touch. The only ways out are the
		// two buttons, or just one when the update is mandatory.
		final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle); // 创建自定义样式dialog
		// The context is cast to Activity to get its inflater, so callers must pass an Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_update_verson_layout, null);

		TextView content = (TextView) view
				.findViewById(R.id.content);
		content.setText(msg);
		final TextView temporarilyNotUpdate = (TextView) view
				.findViewById(R.id.temporarily_not_update);
		final TextView updateNow = (TextView) view
				.findViewById(R.id.update_now);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// For a mandatory update (1), the "not now" button is hidden, so "update now" is the only
		// action.
		if (tags == 1) {
			temporarilyNotUpdate.setVisibility(View.GONE);
		} else {
			temporarilyNotUpdate.setVisibility(View.VISIBLE);
			temporarilyNotUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Dismissing an optional update resets the counter to 0, which starts the wait
					// before the dialog appears again.
					IApp.putIntValue("yunautoUSP",
							"update_verson_tips_statistics", 0);
					dialog.cancel();
				}
			});
		}

		updateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the optional case touches the counter. A mandatory update leaves it as it
				// is.
				if (tags == 0) {
					IApp.putIntValue("yunautoUSP",
							"update_verson_tips_statistics", 0);
				}
				try {
					// Any exception from the download is caught, so the dialog below is still
					// cancelled.
					DownLoadInstall.checkUpdate(getActivity(), updateUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancel();
			}
		});
	}
	
	private void registerReceiver() {
		// The flag is set before registration, and the listener is attached to the same receiver
		// instance that is registered.
		if (!mReceiverTag) {
			IntentFilter filter = new IntentFilter();
			mReceiverTag = true;
			filter.addAction("showqr.action");
			getActivity().registerReceiver(mysShowQrBroadCastReceiver, filter);
			mysShowQrBroadCastReceiver
					.setOnShowQrReceiveLinstener(new MysShowQrBroadCastReceiver.OnShowQrReceiveLinstener() {
						@Override
						public void onReceive(boolean isdisplayqr) {
							// `false` hides the scan button and its text. `true` restores them
							// only if the button is currently INVISIBLE, the state this listener
							// sets, and also sets the scan label.
							if (isdisplayqr == false) {
								toolbar_right_btn.setVisibility(View.INVISIBLE);
                                toolbar_right_btn_tv.setVisibility(View.GONE);
							} else {
								// 判断右上角是否隐藏
								if (toolbar_right_btn.getVisibility() == View.INVISIBLE) {
									toolbar_right_btn
											.setVisibility(View.VISIBLE);
									toolbar_right_btn_tv.setVisibility(View.VISIBLE);
									toolbar_right_btn_tv.setText(R.string.students_sweep_yards);
								}
							}
						}
					});

		}
		// Refreshes the first and fourth subject pages by fetching them from the adapter by the
		// broadcast index. Other type values are ignored here.
		if (!mRefrushCybeNorReceiverTag) {
			IntentFilter filter = new IntentFilter();
			mRefrushCybeNorReceiverTag = true;
			filter.addAction("jhrefreshstudycar.action");
			getActivity().registerReceiver(myRefrushCybeNorBroadCastReceiver,
					filter);
			myRefrushCybeNorBroadCastReceiver
					.setOnRefrushCybeNorReceiveLinstener(new MyRefrushCybeNorBroadCastReceiver.OnRefrushCybeNorReceiveLinstener() {
						@Override
						public void onReceive(int type) {
							if (type == 0) {// 刷新科目一数据
								SubjectOneFragment subjectOneFragment = (SubjectOneFragment) myAdapter
										.getItem(0);
								subjectOneFragment.refreshData(getActivity());
							} else if (type == 3) { // 刷新科目四
								SubjectFourFragment sbFourFragment = (SubjectFourFragment) myAdapter
										.getItem(3);
								sbFourFragment.refreshData(getActivity());
							}

						}
					});

		}
	}

	/**
	 * Each receiver is unregistered only when its flag shows it was registered, and the flag is
	 * cleared so a repeated call does nothing.
	 */
	private void unregisterReceiver() {
		if (mReceiverTag) {
			mReceiverTag = false;
			getActivity().unregisterReceiver(mysShowQrBroadCastReceiver);
		}
		if (mRefrushCybeNorReceiverTag) {
			mRefrushCybeNorReceiverTag = false;
			getActivity().unregisterReceiver(myRefrushCybeNorBroadCastReceiver);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers live as long as the fragment instance rather than the view, because they are
		// registered in `initView` and released here.
		unregisterReceiver();
	}

}
