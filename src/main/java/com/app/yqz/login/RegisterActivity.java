/*
 * Runs a two-step phone sign-up inside one activity. The first fragment takes a phone number from
 * an in-app digit keypad, asks the server to send an SMS code, and checks that code with the
 * server. The second fragment takes a password typed twice, a sex and a region, and then submits
 * the registration. The activity swaps the two fragments in the register_ll container. Both back
 * paths read the static currentStep to decide whether to pop the back stack or finish. The steps
 * share the verified phone, code and server random value through static fields, and the second
 * step is only reached from the first step's successful code-check callback.
 */
package com.app.yqz.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.webview.WebViewActivity;

public class RegisterActivity extends BaseActivity {
	
	private LinearLayout toolBarLeftBtn;
	private TextView toolBarTitle;
	/**
	 * Each fragment's initView sets this to itself, so it names the step whose view was built most
	 * recently. The back handling compares it by reference with secondStepRegister.
	 */
	static Fragment currentStep;
	/**
	 * Becomes true only after sendResMsg gets a success with flag 1, and becomes false again after
	 * a successful code check. While it is false, toNext will not contact the server. initView
	 * also resets it, so a freshly built activity starts with no code sent.
	 */
	private static boolean isCode = false;
	private static String mCode = "";					//验证码
	private static final String TAG_1ST_SETP = "code";
	private static final String TAG_2ST_SETP = "password";
	private static String mPhoneNumber = "";			//电话号
	/**
	 * Holds the "suiji" value returned by sendResMsg. Both the code check and the registration
	 * send it back. It is overwritten only when the server returns a non-empty value.
	 */
	private static String mServerData = "";				//随机数
	/**
	 * Static so that each step can compare itself against, or switch to, the other one. For
	 * example, the first step replaces itself with secondStepRegister. initView creates both
	 * instances again.
	 */
	private static FirstStepRegister firstStepRegister = new FirstStepRegister();
	private static SecondStepRegister secondStepRegister = new SecondStepRegister();

	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_register);
		toolBarLeftBtn = (LinearLayout) this.findViewById(R.id.toolbar_left_btn);
		toolBarTitle = (TextView) this.findViewById(R.id.toolbar_title);
		toolBarLeftBtn.setVisibility(View.VISIBLE);
		toolBarTitle.setText(getString(R.string.register));
		toolBarLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second step only appears through the back-stack entry that toNext adds, so
				// popping the stack returns to the first step. The first step was added without a
				// back-stack entry, so pressing back there closes the activity.
				if (v.getId() == R.id.toolbar_left_btn && currentStep == secondStepRegister) {
					getSupportFragmentManager().popBackStack();
				}else if (v.getId() == R.id.toolbar_left_btn && currentStep != secondStepRegister) {
					finish();
				}
			}
		});
		// onDestroy sets both statics to null, so a rebuilt activity needs new instances here.
		// Without them, the replace call below would receive null.
		firstStepRegister = new FirstStepRegister();
		secondStepRegister = new SecondStepRegister();
		isCode = false;
		// The first step is committed without addToBackStack, so pressing back on it finishes the
		// activity instead of leaving an empty container.
		getSupportFragmentManager().beginTransaction().replace(R.id.register_ll, firstStepRegister, TAG_1ST_SETP).commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics when the activity is destroyed stops them from keeping fragments
		// that belong to a dead activity.
		currentStep = null;
		firstStepRegister = null;
		secondStepRegister = null;
	}

	@Override
	public void onBackPressed() {
		// Uses the same rule as the toolbar button: pop back to the first step when the second is
		// showing, otherwise fall back to the default back behaviour.
		if(currentStep == secondStepRegister){
			getSupportFragmentManager().popBackStack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void initData() throws Exception {
		
	}
	
	/**
	 * 
	 * 获取验证码
	 */
	public static class FirstStepRegister extends BaseFragment {
		private TextView inputPhoneNum;					//手机号输入
		private EditText inputCode;						//验证码输入框
		private Button forget_code;						//获取验证码
		private Button nextStep;						//下一步
		private TextView forget_phone_num_text;			//显示手机号
		private ImageView clear_editext;				//清空输入
		private boolean isSelect = false;				//是否选择 默认不选择
		private ImageView protocol_selected_img;					//选择协议
		private LinearLayout protocol_selected_img_ll;	//协议
		private Toast toast;
		private int cityType = 1;						//市级行政区 默认是赤峰1
		private LinearLayout  keyboardContainer;		//软键盘容器
		/**
		 * Buffer for the digits entered on the custom keypad, which appendStr caps at 11. mNumStr
		 * is its String snapshot, and that snapshot, not the TextView's text, is what sendResMsg
		 * and toNext validate.
		 */
		private StringBuffer mPhoneStr = new StringBuffer();
		private String mNumStr = "";

		@Override
		public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
			View view = inflater.inflate(R.layout.act_get_code, container, false);
			currentStep = firstStepRegister;
			inputPhoneNum = (TextView) view.findViewById(R.id.forget_phone_num);
			forget_phone_num_text = (TextView) view.findViewById(R.id.forget_phone_num_text);
			inputCode = (EditText) view.findViewById(R.id.forget_ed_code);
			forget_code = (Button) view.findViewById(R.id.forget_code);
			forget_code.setOnClickListener(clickListener);
			nextStep = (Button) view.findViewById(R.id.forget_next_step);
			nextStep.setOnClickListener(clickListener);
			nextStep.setBackgroundResource(R.drawable.corners_grey_grey_100dp);
			view.findViewById(R.id.protocol_selected_ll).setVisibility(View.VISIBLE);
			protocol_selected_img = (ImageView) view.findViewById(R.id.protocol_selected_img);
			view.findViewById(R.id.protocol_selected_tv).setOnClickListener(clickListener);
			clear_editext = (ImageView) view.findViewById(R.id.clear_editext);
			clear_editext.setOnClickListener(clickListener);
			protocol_selected_img_ll = (LinearLayout) view.findViewById(R.id.protocol_selected_img_ll);
			protocol_selected_img_ll.setOnClickListener(clickListener);
			inputPhoneNum.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The clear icon is visible only while the phone field has text.
					if (s.length() > 0) {
						clear_editext.setVisibility(View.VISIBLE);
					}else{
						clear_editext.setVisibility(View.GONE);
					}
					// Whenever the field becomes empty, whether through the clear icon, the delete
					// key or code, the keypad buffer is reset too. The next key press then starts
					// a new number instead of continuing the old one.
					if(s.length() == 0){
						mPhoneStr.setLength(0);
						mNumStr = "";
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			inputPhoneNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code field is made unfocusable while the keypad dialog is open. The
					// dialog's cancel listener makes it focusable again.
					if(inputCode.isFocusable()){
						inputCode.setFocusable(false);
						inputCode.setFocusableInTouchMode(false);
					}
					showKeyBoardDialog(getActivity());
				}
			});
			return view;
		}

		@Override
		public void initData() throws Exception {
			// Treats the visible window frame ending more than 200 px above the root view's bottom
			// as a raised soft keyboard. For example, with a root height of 1920 and r.bottom of
			// 1100, the difference is 820, which exceeds 200, so getSoftInputHeight runs.
			inputCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					Rect r = new Rect();
					inputPhoneNum.getWindowVisibleDisplayFrame(r);
					int screenHeight = inputPhoneNum.getRootView().getHeight();
					int heightDifference = screenHeight - (r.bottom);
					if (heightDifference > 200) {
						getSoftInputHeight();
					}
				}
			});
		}

		/**
		 * 
		 * 显示联系客服
		 */
		public void showContactCustomerDialog() {
			// Picking a region row sets tel and marks that row. Confirm opens the dialer through
			// ACTION_DIAL with that number already filled in, and it refuses to continue while no
			// region has been chosen.
			final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
			View view = getLayoutInflater().inflate(R.layout.dialog_contact_customer_layout, null);
			final ImageView chifengImg = (ImageView) view.findViewById(R.id.chifeng_img);
			TextView chifengTelTv = (TextView) view.findViewById(R.id.chifeng_tel_tv);
			final ImageView hulunbeierImg = (ImageView) view.findViewById(R.id.hulunbeier_img);
			TextView hailaerTelTv = (TextView) view.findViewById(R.id.hailaer_tel_tv);
			chifengTelTv.setText(Html.fromHtml("客服电话：<font color='#4496df'>05550100001</font>"));
			hailaerTelTv.setText(Html.fromHtml("客服电话：<font color='#4496df'>05550100002</font>"));
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tel is empty until a region row is tapped. It is reset to empty after each
					// confirm attempt, so a later confirm needs a fresh choice.
					if("".equals(tel) || TextUtils.isEmpty(tel) || tel.length() <= 0){
						showToast("请选择需要联系的区域客服");
						tel = "";
						return;
					}
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tel));
					// NEW_TASK lets the dialer start as its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dialog.cancel();
					tel = "";
				}
			});
			view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			view.findViewById(R.id.chifeng_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chifengImg.setImageResource(R.mipmap.sex_selected);
					hulunbeierImg.setImageResource(R.mipmap.sex_noselected);
					tel = "05550100001";
				}
			});
			view.findViewById(R.id.hulunbeier_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hulunbeierImg.setImageResource(R.mipmap.sex_selected);
					chifengImg.setImageResource(R.mipmap.sex_noselected);
					tel = "05550100002";
				}
			});
		}
		
		/**
		 * Phone number chosen in the contact dialog. It is a fragment field so the dialog's
		 * anonymous listeners can share it.
		 */
		private String tel = "";

		/**
		 * 
		 * 提示注册失败
		 */
		public void showRegisterFailDialog(String str) {
			// Shown when sendResMsg gets isok 1 but a flag other than 1. The login button closes
			// the whole registration activity. The contact button dismisses this dialog and opens
			// the contact dialog in its place.
			final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
			View view = getLayoutInflater().inflate(R.layout.dialog_register_fail_layout, null);
			TextView failContent = (TextView) view.findViewById(R.id.fail_content);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			failContent.setText(str);
			view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			
			view.findViewById(R.id.contact_customer).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showContactCustomerDialog();
					dialog.dismiss();
				}
			});
		}

		/**
		 * Appends one digit only while the buffer holds fewer than 11 characters, so a 12th press
		 * is ignored. Setting the text also fires the TextWatcher, which updates the clear icon.
		 */
		private void appendStr(String str){
			if(mPhoneStr.length() < 11){
				mPhoneStr.append(str);
				mNumStr = mPhoneStr.toString();
				inputPhoneNum.setText(mNumStr);
			}
		}
		
		/**
		 * 
		 * 点击事件
		 */
		private View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A single listener serves the fragment's buttons and the keypad dialog's keys,
				// dispatching on the view id. The keypad keys are bound to it again each time
				// showKeyBoardDialog builds the dialog's view.
				switch (v.getId()) {
					case R.id.forget_code:							//获取验证码
						// Both sending the code and moving to the next step require the agreement
						// box to be ticked, which is tracked in isSelect.
						if (isSelect) {
							sendResMsg();
						}else {
							showToast(R.string.user_ment);
						}
						break;
					case R.id.forget_next_step:						//下一步
						if(isSelect){
							toNext();
						}else{
							showToast(R.string.user_ment);
						}
						break;
					// Toggles isSelect. The next button's background switches between grey and the
					// primary colour to match.
					case R.id.protocol_selected_img_ll:				//选择协议
						if (isSelect) {
							protocol_selected_img.setImageResource(R.mipmap.noselected);
							nextStep.setBackgroundResource(R.drawable.corners_grey_grey_100dp);
							isSelect = false;
						}else {
							protocol_selected_img.setImageResource(R.mipmap.selected_squre);
							nextStep.setBackgroundResource(R.drawable.select_colorprimary_colorprimary_100dp);
							isSelect = true;
						}
						break;
					case R.id.protocol_selected_tv: 				//协议
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("url", Keys.App_Xieyi);
						intent.putExtra("wv_type", 1);
						intent.putExtra("title", getString(R.string.user_agreement_title));
						startActivity(intent);
						break;
					case R.id.clear_editext:
						inputPhoneNum.setText("");
						mPhoneStr.setLength(0);
						mNumStr= "";
						break;
					case R.id.keyboardDone:
						if(mKeyBoardDialog != null){
							mKeyBoardDialog.cancel();
						}
						break;
					case R.id.keyboard_1_btn:
						appendStr("1");
						break;
					case R.id.keyboard_2_btn:
						appendStr("2");
						break;
					case R.id.keyboard_3_btn:
						appendStr("3");
						break;
					case R.id.keyboard_4_btn:
						appendStr("4");
						break;
					case R.id.keyboard_5_btn:
						appendStr("5");
						break;
					case R.id.keyboard_6_btn:
						appendStr("6");
						break;
					case R.id.keyboard_7_btn:
						appendStr("7");
						break;
					case R.id.keyboard_8_btn:
						appendStr("8");
						break;
					case R.id.keyboard_9_btn:
						appendStr("9");
						break;
					case R.id.keyboard_0_btn:
						appendStr("0");
						break;
					case R.id.keyboard_del_btn:
						// Removes the last digit. It does nothing when the buffer is already
						// empty.
						if(mPhoneStr.length() > 0){
							mPhoneStr.delete(mPhoneStr.length()-1,mPhoneStr.length());
							mNumStr = mPhoneStr.toString();
							inputPhoneNum.setText(mNumStr);
						}
						break;
					default:
						break;
				}
			}
		};

		/**
		 * 
		 * 获取验证码
		 */
		private void sendResMsg() {
			// The button stays disabled while the request runs. Validation failures re-enable it
			// at once, and the callback re-enables it on every outcome except success. Success
			// returns early, and the countdown's onFinish turns the button back on.
			forget_code.setClickable(false);
			// The local copy shadows the field, so the checks below use one snapshot of the typed
			// number.
			final String mNumStr = this.mNumStr;
			if (TextUtils.isEmpty(mNumStr) || mNumStr.length() == 0) {
				showToast(R.string.input_phone_num);
				forget_code.setClickable(true);
				return;
			} else if (!CheckUtil.isMobileNO(mNumStr)) {
				showToast(R.string.input_phone_num_error);
				forget_code.setClickable(true);
				return;
			} else {
				// Swaps the editable field for a fixed text showing the number. An isok 0 reply
				// reverses this swap so the user can edit the number again.
				forget_phone_num_text.setText(mNumStr);
				inputPhoneNum.setVisibility(View.GONE);
				clear_editext.setVisibility(View.GONE);
				forget_phone_num_text.setVisibility(View.VISIBLE);

				final String phone = forget_phone_num_text.getText().toString().trim();
				try {
					HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
					DataObject obj = new DataObject();
					obj.put("phone", phone);
					obj.put("msgtype", "SMS_47895165");
					httpURLConnectionParam.doRequest(getActivity(), "StuLogin", "sendResMsg", obj, new AppCallback() {
						public void callBack(DataObject obj) throws Exception {
							int serverError = obj.getInt("serverError");
							// serverError values of -10, -20 and -30 each show their own network
							// message. Otherwise, isok is read: -1 and any unknown value show
							// fixed error strings, 0 shows the server's msg, and 1 goes on to
							// check flag.
							if (serverError == -10) {
								showToast(R.string.net_error_0);
							} else if (serverError == -20) {
								showToast(R.string.net_error_1);
							} else if (serverError == -30) {
								showToast(R.string.net_error_2);
							} else {
								int bbb = obj.getInt("isok");
								if (bbb == -1) {
									showToast(R.string.net_error_3);
								} else if (bbb == 0) {
									// 验证码发送失败
									String msg = obj.getString("msg");
									showToast(msg);
									forget_phone_num_text.setText("");
									inputPhoneNum.setVisibility(View.VISIBLE);
									clear_editext.setVisibility(View.VISIBLE);
									forget_phone_num_text.setVisibility(View.GONE);
								} else if (bbb == 1) {
									int int2 = obj.getInt("flag");
									if (int2 == 1) {
										// 验证码发送成功
										inputPhoneNum.setKeyListener(null);
										// 倒计时期间背景灰色
										forget_code.setBackgroundResource(R.drawable.corners_grey14_grey14_100dp);
										// The countdown starts only after a successful send. The
										// button stays unclickable until the countdown finishes.
										timer.start();
										String serverData = obj.getString("suiji");
										if (!"".equals(serverData)) {
											mServerData = serverData;
										}
										// Stores the number that was actually sent. toNext and the
										// second step both send this value rather than whatever is
										// in the input later.
										mPhoneNumber = phone;
										isCode = true;
										return;
									} else {
										// 提示注册失败
										String msg = obj.getString("msg");
										showRegisterFailDialog(msg);
									}
								} else {
									showToast(R.string.net_error_4);
								}
							}
							// Reached on every path except the success branch, which returned
							// early.
							forget_code.setClickable(true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs 60.4 s with 1 s ticks. Because of integer division, the first tick at about 60400
		 * ms left shows 60 in the label.
		 */
		private CountDownTimer timer = new CountDownTimer(60000 + 400, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Checking isAdded skips UI work if the timer fires after the fragment has left
				// its activity, since getString needs an attached fragment.
				if (isAdded()) {
					forget_code.setText(String.format(getString(R.string.phone_code_button_count_down), millisUntilFinished / 1000));
				}
			}

			@Override
			public void onFinish() {
				if (isAdded()) {
					forget_code.setClickable(true);
					forget_code.setBackgroundResource(R.drawable.select_colorprimary_colorprimary_100dp);
					forget_code.setText(R.string.send_code);
				}
			}
		};

		/**
		 * 
		 * 下一步
		 */
		private void toNext() {
			// Follows the same disable pattern as sendResMsg. On success the button stays
			// disabled, because this fragment is replaced.
			nextStep.setClickable(false);
			final String mNumStr = this.mNumStr;
			final String code = inputCode.getText().toString().trim();
			if (TextUtils.isEmpty(mNumStr) || mNumStr.length() == 0) {
				showToast(R.string.input_phone_num);
				nextStep.setClickable(true);
				return;
			} else if (!CheckUtil.isMobileNO(mNumStr)) {
				showToast(R.string.input_phone_num_error);
				nextStep.setClickable(true);
				return;
			} else if (TextUtils.isEmpty(code) || code.length() == 0) {
				showToast(R.string.input_code);
				nextStep.setClickable(true);
				return;
			} else if (code.length() != 6) {
				showToast(R.string.input_code_error);
				nextStep.setClickable(true);
				return;
			} else if (isCode) {
				try {
					HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
					DataObject obj = new DataObject();
					obj.put("phone", mPhoneNumber);
					obj.put("yzm", code);
					obj.put("suiji", mServerData);
					httpURLConnectionParam.doRequest(getActivity(), "StuLogin", "checkPhoneYzm", obj, new AppCallback() {
						public void callBack(DataObject obj) throws Exception {
							int serverError = obj.getInt("serverError");
							if (serverError == -10) {
								showToast(R.string.net_error_0);
								nextStep.setClickable(true);
							} else if (serverError == -20) {
								showToast(R.string.net_error_1);
								nextStep.setClickable(true);
							} else if (serverError == -30) {
								showToast(R.string.net_error_2);
								nextStep.setClickable(true);
							} else {
								int bbb = obj.getInt("isok");
								if (bbb == -1) {
									showToast(R.string.net_error_3);
									nextStep.setClickable(true);
								} else if (bbb == 0) {
									String msg = obj.getString("msg");
									showToast(msg);
									nextStep.setClickable(true);
								} else if (bbb == 1) {
									// On success, the countdown stops and both inputs are cleared;
									// clearing the phone text also resets the keypad buffer
									// through the TextWatcher. The code is kept in mCode for the
									// registration request. isCode is cleared, so coming back to
									// this step requires a new code.
									if (timer != null) {
										timer.cancel();
									}
									inputPhoneNum.setText("");
									inputCode.setText("");
									mCode = code;
									isCode = false;
									// Adding the back-stack entry here is what lets the back
									// button pop from the second step to the first.
									getActivity().getSupportFragmentManager().beginTransaction()
											.addToBackStack(TAG_1ST_SETP).replace(R.id.register_ll, secondStepRegister, TAG_2ST_SETP).commit();
								} else {
									showToast(R.string.net_error_4);
									nextStep.setClickable(true);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast(R.string.get_code_no);
				nextStep.setClickable(true);
				return;
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancelling here stops the countdown from ticking for a fragment that no longer
			// exists.
			timer.cancel();
		}
		
		private Dialog mKeyBoardDialog = null;
		/**
		 * 
		 * 软键盘
		 */
		public void showKeyBoardDialog(Activity activity){
			// The dialog object is reused, but its content view is inflated fresh on every call.
			// That is why the key listeners below are bound again each time.
			if(mKeyBoardDialog == null){
				mKeyBoardDialog = new Dialog(activity, R.style.MyDialog);
			}
			View view = getLayoutInflater().inflate(R.layout.dialog_keyboard_layout, null);
			mKeyBoardDialog.setContentView(view);
			WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			WindowManager.LayoutParams p = mKeyBoardDialog.getWindow().getAttributes();
			// Stretches the dialog to the display's width and pins it to the bottom so it sits
			// where a keyboard would.
			p.width = d.getWidth();
			mKeyBoardDialog.getWindow().setAttributes(p);
			mKeyBoardDialog.getWindow().setGravity(Gravity.BOTTOM);
			// Shown only when the fragment is attached to an activity.
			if(isAdded()){
				mKeyBoardDialog.show();
			}
			view.findViewById(R.id.keyboard_1_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_2_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_3_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_4_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_5_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_6_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_7_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_8_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_9_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_0_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboard_del_btn).setOnClickListener(clickListener);
			view.findViewById(R.id.keyboardDone).setOnClickListener(clickListener);
			mKeyBoardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					inputCode.setFocusable(true);
					inputCode.setFocusableInTouchMode(true);
				}
			});
		}
		
		/**
		 * Keyboard height is the root view's height minus the visible frame's bottom, minus the
		 * navigation bar height on API 20 and later. For example, 1920 - 1000 - 130 gives 790,
		 * which is stored. Non-positive results are not saved.
		 */
		private void getSoftInputHeight() {
			Rect r = new Rect();
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int heightDifference = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;
			if(Build.VERSION.SDK_INT >= 20){
				heightDifference = heightDifference - getNavigationBarHeight();
			}
			if(heightDifference > 0){
				IApp.putIntValue("yunautoUSP", "key_input_height", heightDifference);
			}
		}

		private int getNavigationBarHeight() {
			Resources resources = this.getResources();
			// Looks up the platform's navigation_bar_height dimension by name in the "android"
			// package.
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			return resources.getDimensionPixelSize(resourceId);
		}
		
	}

	/**
	 * Second step: collects the password twice, a sex and a region. The confirm button does not
	 * submit directly. It opens the region dialog, whose confirm calls studentRegister.
	 */
	public static class SecondStepRegister extends BaseFragment {
		private Button registerCibfurm;
		private EditText inputRegisterPwd;
		private EditText inputRepetitionPwd;
		private ImageView registerEyeImg;
		private ImageView repetitionEyeImg;
		private LinearLayout showRegisterPwd;
		private LinearLayout showRepetitionPwd;
		private ImageView girl_select_img;
		private ImageView boy_select_img;
		/**
		 * true means the first password field is currently masked. The next field tracks the same
		 * thing for the repeat field.
		 */
		private boolean isPasswordText = true;
		private boolean isRepetitionPasswordText = true;
		private int selectSex = 0;							// 默认性别 0 男  1 女
		@Override
		public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
			View view = inflater.inflate(R.layout.register_set_pwd_layout, container, false);
			currentStep = secondStepRegister;
			inputRegisterPwd = (EditText) view.findViewById(R.id.input_register_pwd);
			inputRepetitionPwd = (EditText) view.findViewById(R.id.input_repetition_register_pwd);
			showRegisterPwd = (LinearLayout) view.findViewById(R.id.show_register_pwd);
			showRepetitionPwd = (LinearLayout) view.findViewById(R.id.show_repetition_register_pwd);
			registerEyeImg = (ImageView) view.findViewById(R.id.pwd_register_eye);
			repetitionEyeImg = (ImageView) view.findViewById(R.id.pwd_repetition_register_eye);
			registerCibfurm = (Button) view.findViewById(R.id.register_pwd_cibfurm);
			girl_select_img = (ImageView) view.findViewById(R.id.girl_select_img);
			boy_select_img = (ImageView) view.findViewById(R.id.boy_select_img);
			showRegisterPwd.setOnClickListener(clickListener);
			showRepetitionPwd.setOnClickListener(clickListener);
			registerCibfurm.setOnClickListener(clickListener);
			view.findViewById(R.id.boy_select_ll).setOnClickListener(clickListener);
			view.findViewById(R.id.girl_select_ll).setOnClickListener(clickListener);
			return view;
		}

		@Override
		public void initData() throws Exception {

		}
		
		/**
		 * Set to "1" or "2" by the region dialog's rows and reset to "0" after a confirm. If the
		 * dialog is closed without confirming, the choice is kept and shown again the next time it
		 * opens.
		 */
		private String pttype = "0";	//市级行政区，"0" 为未选择
		/**
		 * 
		 * 显示选择市级行政区
		 */
		public void showSelectCityDialog() {
			final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
			View view = getLayoutInflater().inflate(R.layout.dialog_select_city_layout, null);
			final ImageView chifengImg = (ImageView) view.findViewById(R.id.chifeng_img);
			final ImageView hulunbeierImg = (ImageView) view.findViewById(R.id.hulunbeier_img);
			dialog.setContentView(view);
			dialog.show();
			// Restores the marks for any choice still pending from an earlier opening of the
			// dialog.
			if("1".equals(pttype)){
				hulunbeierImg.setImageResource(R.mipmap.sex_noselected);
				chifengImg.setImageResource(R.mipmap.sex_selected);
			}else if("2".equals(pttype)){
				hulunbeierImg.setImageResource(R.mipmap.sex_selected);
				chifengImg.setImageResource(R.mipmap.sex_noselected);
			}else{
				hulunbeierImg.setImageResource(R.mipmap.sex_noselected);
				chifengImg.setImageResource(R.mipmap.sex_noselected);
			}
			view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a region, confirm only shows a hint. With a region, the dialog
					// closes before studentRegister validates the passwords, so a validation
					// failure means reopening the dialog and choosing the region again.
					if(!"0".equals(pttype)){
						studentRegister(pttype);
						dialog.dismiss();
						pttype = "0";
					}else{
						showToast("请选择市级行政区");
						pttype = "0";
					}
				}
			});
			view.findViewById(R.id.chifeng_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chifengImg.setImageResource(R.mipmap.sex_selected);
					hulunbeierImg.setImageResource(R.mipmap.sex_noselected);
					pttype = "1";
				}
			});
			view.findViewById(R.id.hulunbeier_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hulunbeierImg.setImageResource(R.mipmap.sex_selected);
					chifengImg.setImageResource(R.mipmap.sex_noselected);
					pttype = "2";
				}
			});
		}
		
		/**
		 * 
		 * 点击事件
		 */
		private View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.show_repetition_register_pwd:
						// Switches between a visible-password and a masked input type and updates
						// the eye icon to match.
						if (isRepetitionPasswordText) {
							inputRepetitionPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							repetitionEyeImg.setImageResource(R.mipmap.psw_display);
							isRepetitionPasswordText = false;
						} else if (!isRepetitionPasswordText) {
							inputRepetitionPwd.setInputType(InputType.TYPE_CLASS_TEXT 
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							repetitionEyeImg.setImageResource(R.mipmap.psw_hide);
							isRepetitionPasswordText = true;
						}
						// Focuses the field and moves the cursor to the end of its text after the
						// input type change.
						inputRepetitionPwd.requestFocus();
						inputRepetitionPwd.setSelection(inputRepetitionPwd.getText().toString().length());
						break;
					case R.id.show_register_pwd:
						if (isPasswordText) {
							inputRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							registerEyeImg.setImageResource(R.mipmap.psw_display);
							isPasswordText = false;
						} else if (!isPasswordText) {
							inputRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT 
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							registerEyeImg.setImageResource(R.mipmap.psw_hide);
							isPasswordText = true;
						}
						inputRegisterPwd.requestFocus();
						inputRegisterPwd.setSelection(inputRegisterPwd.getText().toString().length());
						break;
					case R.id.register_pwd_cibfurm:
						showSelectCityDialog();
						break;
					// selectSex is sent as stusex: 0 for the boy row, 1 for the girl row. It
					// starts at 0 if neither row is tapped.
					case R.id.boy_select_ll:			//男生
						girl_select_img.setImageResource(R.mipmap.sex_noselected);
						boy_select_img.setImageResource(R.mipmap.sex_selected);
						selectSex = 0;
						break;
					case R.id.girl_select_ll:			//女生
						girl_select_img.setImageResource(R.mipmap.sex_selected);
						boy_select_img.setImageResource(R.mipmap.sex_noselected);
						selectSex = 1;
						break;
				}
			}
		};
		
		/**
		 * 
		 * 注册 1：赤峰2：呼伦贝尔
		 */
		private void studentRegister(String pttype) {
			// Disabled during the request. Validation failures and every callback outcome
			// re-enable it.
			registerCibfurm.setClickable(false);
			final String inputPwd = inputRegisterPwd.getText().toString().trim();
			String inputConfirmPwd = inputRepetitionPwd.getText().toString().trim();
			if (TextUtils.isEmpty(inputPwd) || inputPwd.length() == 0) {
				showToast(R.string.input_first_pwd);
				registerCibfurm.setClickable(true);
				return;
			} else if (!CheckUtil.isPasswordFormat(inputPwd)) {
				showToast(R.string.wrong_pwd);
				registerCibfurm.setClickable(true);
				return;
			} else if (TextUtils.isEmpty(inputConfirmPwd) || inputConfirmPwd.length() == 0) {
				showToast(R.string.repeat_pwd);
				registerCibfurm.setClickable(true);
				return;
			} else if (!inputPwd.equals(inputConfirmPwd)) {
				showToast(R.string.input_pwd_worng);
				registerCibfurm.setClickable(true);
				return;
			} else {
				try {
					HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
					DataObject obj = new DataObject();
					// Phone, code and suiji come from the statics filled by the first step. The
					// password is sent as the MD5 of the trimmed input.
					obj.put("phone", mPhoneNumber);
					obj.put("yzm", mCode);
					obj.put("suiji", mServerData);
					obj.put("stusex",selectSex);
					obj.put("password",Utils.MD5.getMD5(inputPwd));
					obj.put("pttype", pttype);
					httpURLConnectionParam.doRequest(getActivity(), "StuLogin", "studentRegister", obj, new AppCallback() {
						public void callBack(DataObject obj) throws Exception {
							int serverError = obj.getInt("serverError");
							if (serverError == -10) {
								showToast(R.string.net_error_0);
							} else if (serverError == -20) {
								showToast(R.string.net_error_1);
							} else if (serverError == -30) {
								showToast(R.string.net_error_2);
							} else {
								int bbb = obj.getInt("isok");
								if (bbb == -1) {
									showToast(R.string.net_error_3);
								} else if (bbb == 0) {
									String msg = obj.getString("msg");
									showToast(msg);
								} else if (bbb == 1) {
									showToast(R.string.register_ok);
									
									// A successful registration closes the whole activity, ending
									// both steps.
									getActivity().finish();
								} else {
									showToast(R.string.net_error_4);
								}
							}
							registerCibfurm.setClickable(true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
