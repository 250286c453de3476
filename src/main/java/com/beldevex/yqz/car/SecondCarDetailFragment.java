/*
 * Shows one used car's detail page inside a host SecondCarDetailActivity, whose toolbar, status
 * bar, bottom bar and pager it reads and changes directly. initView wires the views and a scroll
 * listener that fades the host's toolbar and status-bar backgrounds; initData sizes the banner and
 * starts two independent "Car" service requests, one for the car's details and one for similar
 * cars. The detail callback fills the page and stores sellerPhoneNum, carfrom, mzurl, maijiaid and
 * isCarCollection, which the host-triggered actions (calling, bargaining, favoriting) read later.
 * setCarId must run before initData, or every request sends id 0.
 */
package com.beldevex.yqz.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.myapp.view.GridSpacingItemDecoration;
import com.p244860950.myapp.view.ListViewForScrollView;
import com.p244860950.myapp.view.MyScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.DragPhotoActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every view field is assigned in initView, and the scroll listener and network callbacks use them
 * without null checks, so they rely on initView having run and on onAttach having set
 * secondCarDetailActivity.
 */
public class SecondCarDetailFragment extends BaseFragment {
	private MyScrollView second_car_scroll;//自定义scrollview
	private CycleViewPager cycleViewPager;//轮播图
	private TextView second_car_title, second_car_price, second_car_down_payment, second_car_mileage, second_car_home,
			second_car_time, second_car_gear, second_car_color, second_car_change_number,
			second_car_company_name, second_car_company_address, second_car_describe;

	private RelativeLayout second_car_rl;//轮播图布局
	private RecyclerView second_car_highlight_configuration, second_car_recommended_options;//亮点配置,推荐车型

	private ImageView gongsi;//公司,个人标识
	private TextView viewed_num, car_detail_tv;//被浏览次数,车源优势内容
	private TextView disclaimer;//声明
	private SecondCarDetailActivity secondCarDetailActivity;
	private ListViewForScrollView second_car_pic_list;//图片列表
	private TextView second_car_parameter_configuration;//参数配置
	/**
	 * Sent as "id" or "carid" by every request here; it stays 0 unless setCarId is called first.
	 */
	private int mCarId = 0;//传入的车源id
	private int maijiaid;//卖家ID
	private String sellerPhoneNum;//电话号码
	/**
	 * Stays -1 until the detail response arrives, and collectionOrDelCar ignores -1, so favorite
	 * taps before loading do nothing.
	 */
	private int isCarCollection=-1;//是否收藏过：0否，其他是

	private CarImgItemAdapter carImgItemAdapter;//图片adapter
	/**
	 * The detail callback puts image rows 0 and 1 here and the rest into remainingPicDataStore;
	 * totalPicDataStore first gets these two rows and, on a "see more" tap, the remaining ones,
	 * and the list adapter is bound to totalPicDataStore so that growth shows after
	 * notifyDataSetChanged.
	 */
	private DataStore twoPicDataStore = new DataStore();//前两张图片
	private DataStore remainingPicDataStore = new DataStore();//去掉前两张剩下的图片,点击显示全部图片使用
	private DataStore totalPicDataStore = new DataStore();//全部图片

	private TextView second_car_transfer_fee;//是否含过户费
	private LinearLayout second_car_features_ll;//商家界面公共部分,如果个人则隐藏
	private LinearLayout second_car_see_more_pic;//查看更多图片

	private ImageView zhengdaorenzheng;//认证或已售出标识
	private ImageView guohu, lichengshao, jishou, youxuan, sushikan, chaozhi, zhibao_2;//标签
	/**
	 * Order matters: label number n from the "biaoqian" field turns on labelImgArr[n - 1], so 1 is
	 * guohu and 7 is zhibao_2.
	 */
	private ImageView[] labelImgArr;//标签集合
	private LinearLayout gerencheyuan_ll; //个人车源文字
	private LinearLayout highlight_configuration_ll; //亮点配置


	/**
	 * Shared by both call dialogs: callSellerPhoneNum resets it to false before showing one, the
	 * checkbox toggles it, and the call button dials only while it is true.
	 */
	private boolean isTick = false;//是否勾选
	/**
	 * Filled only when the SMS-code request succeeds and sent as "suiji" with the bargaining
	 * request; it stays null if no code was requested.
	 */
	private String randomCode;//获取议价code
	private Dialog wait;
	/**
	 * Overwritten from the detail response; it picks which call dialog opens and which company or
	 * personal sections show, and values other than 1 or 2 change neither.
	 */
	private int carfrom = 1;  //1是商家,2是个人
	/**
	 * Filled from the detail response; while it is empty, both disclaimer links do nothing.
	 */
	private String mzurl = ""; //免责的网页地址

	/**
	 * @param inflater
	 * @param container
	 * @description UI
	 */
	@Override
	@SuppressWarnings("deprecation")
	public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
		// Inflated with attachToRoot false because the caller attaches the returned view.
		View v = inflater.inflate(R.layout.fragment_second_car_detail, container, false);
		second_car_scroll = (MyScrollView) v.findViewById(R.id.second_car_scroll);
		second_car_title = (TextView) v.findViewById(R.id.second_car_title);
		second_car_price = (TextView) v.findViewById(R.id.second_car_price);
		second_car_down_payment = (TextView) v.findViewById(R.id.second_car_down_payment);
		second_car_mileage = (TextView) v.findViewById(R.id.second_car_mileage);
		second_car_home = (TextView) v.findViewById(R.id.second_car_home);
		second_car_time = (TextView) v.findViewById(R.id.second_car_time);
		second_car_gear = (TextView) v.findViewById(R.id.second_car_gear);
		second_car_color = (TextView) v.findViewById(R.id.second_car_color);
		gongsi = (ImageView) v.findViewById(R.id.gongsi);
		second_car_change_number = (TextView) v.findViewById(R.id.second_car_change_number);
		second_car_parameter_configuration = (TextView) v.findViewById(R.id.second_car_parameter_configuration);
		// All clickable views share viewClickListener, which branches on the view id, so a new
		// clickable view needs both this registration and a case in that switch.
		second_car_parameter_configuration.setOnClickListener(viewClickListener);
		second_car_company_name = (TextView) v.findViewById(R.id.second_car_company_name);
		second_car_company_address = (TextView) v.findViewById(R.id.second_car_company_address);
		second_car_describe = (TextView) v.findViewById(R.id.second_car_describe);
		second_car_see_describe = (TextView) v.findViewById(R.id.second_car_see_describe);
		second_car_see_describe.setOnClickListener(viewClickListener);
		second_car_see_more_pic = (LinearLayout) v.findViewById(R.id.second_car_see_more_pic);
		second_car_see_more_pic.setOnClickListener(viewClickListener);

		publish_time = (TextView) v.findViewById(R.id.publish_time);
		viewed_num = (TextView) v.findViewById(R.id.viewed_num);
		second_car_rl = (RelativeLayout) v.findViewById(R.id.second_car_rl);
		guohu = (ImageView) v.findViewById(R.id.guohu);
		lichengshao = (ImageView) v.findViewById(R.id.lichengshao);
		jishou = (ImageView) v.findViewById(R.id.jishou);
		youxuan = (ImageView) v.findViewById(R.id.youxuan);
		sushikan = (ImageView) v.findViewById(R.id.sushikan);
		chaozhi = (ImageView) v.findViewById(R.id.chaozhi);
		zhibao_2 = (ImageView) v.findViewById(R.id.zhibao_2);
		disclaimer = (TextView) v.findViewById(R.id.disclaimer);
		disclaimer.setOnClickListener(viewClickListener);

		gerencheyuan_ll = (LinearLayout) v.findViewById(R.id.gerencheyuan_ll);

		second_car_features_ll = (LinearLayout) v.findViewById(R.id.second_car_features_ll);

		//车源优势
		car_detail_tv = (TextView) v.findViewById(R.id.car_detail_tv);
		//是否含过户费
		second_car_transfer_fee = (TextView) v.findViewById(R.id.second_car_transfer_fee);
		//标签
		labelImgArr = new ImageView[]{guohu, lichengshao, jishou, youxuan, sushikan, chaozhi, zhibao_2};
		//亮点配置
		highlight_configuration_ll = (LinearLayout) v.findViewById(R.id.highlight_configuration_ll);
		second_car_highlight_configuration = (RecyclerView) v.findViewById(R.id.second_car_highlight_configuration);
		//推荐车型
		second_car_recommended_options = (RecyclerView) v.findViewById(R.id.second_car_recommended_options);
		// Two-column grid; nested scrolling is turned off so the grid moves with the outer scroll
		// view instead of scrolling on its own.
		second_car_recommended_options.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		second_car_recommended_options.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
		second_car_recommended_options.setNestedScrollingEnabled(false);

		//价格
		second_car_price = (TextView) v.findViewById(R.id.second_car_price);
		//汽车图片列表
		second_car_pic_list = (ListViewForScrollView) v.findViewById(R.id.second_car_pic_list);
		//认证或已售出标识
		zhengdaorenzheng = (ImageView) v.findViewById(R.id.zhengdaorenzheng);
		// These lists are kept unfocusable so they don't take focus when their adapters fill,
		// which could make the enclosing scroll view jump to them.
		second_car_pic_list.setFocusable(false);

		//推荐车型列表
		second_car_recommended_options.setFocusable(false);
		//亮点配置
		second_car_highlight_configuration.setFocusable(false);

		// The carousel is a child fragment declared in the layout, so it is found through the
		// child fragment manager; getAdlist uses it without a null check.
		cycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.second_car_cycleViewPager);

		// The bars start fully transparent over the banner and only become visible as the page
		// scrolls.
		fitSystemBar();
		setSystemBarAlpha(0);
		// Maps scroll offset to toolbar state: at 0 the toolbar is hidden and alpha is 0; from 1
		// to 9 it stays hidden while alpha grows; from 10 to 359 it is shown; at 360 and beyond
		// alpha is 255 and visibility is left as it was.
		second_car_scroll.setScrollViewListener(new MyScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int scrollY, int oldx, int oldy) {
				if (scrollY == 0) {
					secondCarDetailActivity.toolbar_car_ll.setVisibility(View.GONE);
					setSystemBarAlpha(0);
				} else if (scrollY < 360 && scrollY > 0) {
					if (scrollY >= 10) {
						secondCarDetailActivity.toolbar_car_ll.setVisibility(View.VISIBLE);
					} else {
						secondCarDetailActivity.toolbar_car_ll.setVisibility(View.GONE);
					}
					// Alpha rises linearly to at most 239 below 360, e.g. scrollY 180 gives
					// 180/360*240 = 120, and then jumps to 255 at 360.
					int alpha = (int) ((new Float(scrollY) / new Float(360)) * 240);
					setSystemBarAlpha(alpha);
				} else if (scrollY >= 360) {
					setSystemBarAlpha(255);
				}
			}
		});
		return v;
	}

	/**
	 * @description 数据
	 */
	@Override
	public void initData() throws Exception {
		//获取手机屏幕尺寸
		WindowManager wm = getActivity().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Banner height is three quarters of the screen width, e.g. 1080 px wide gives
		// 1080*720/960 = 810 px; multiplying first keeps the integer division exact.
		int imgHeight = width * 720 / 960;
		ViewGroup.LayoutParams layoutParams = second_car_rl.getLayoutParams();
		layoutParams.height = imgHeight;
		second_car_rl.setLayoutParams(layoutParams);

		// Both requests start at once and their callbacks run independently, so their order of
		// arrival is not fixed.
		getOldCarDetail();//获取车辆信息
		getOldCarSimilar();//获取相似车辆
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is any other activity; the fields and methods of
		// that activity are used throughout this fragment.
		secondCarDetailActivity = ((SecondCarDetailActivity) context);
	}

	//按手机顶部状态栏高度设置透明状态栏
	private void fitSystemBar() {
		// Acts only on KitKat and later with a known bar height: the window gets the
		// translucent-status flag so content draws under the status bar, and status_bar_ll is
		// given that height and a green background.
		int height = getSystemBarHeight();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && height > 0) {
			Window window = getActivity().getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(attributes);
			ViewGroup.LayoutParams toolBarTitleBgParams = secondCarDetailActivity.status_bar_ll.getLayoutParams();
			toolBarTitleBgParams.height = height;
			secondCarDetailActivity.status_bar_ll.setBackgroundColor(getResources().getColor(R.color.color_green_16));
		}
	}

	public int getSystemBarHeight() {
		int result = 0;
		// Looks up the framework's "status_bar_height" dimension by name; if it isn't found the id
		// is 0 and the method returns 0, which makes fitSystemBar do nothing.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			result = getResources().getDimensionPixelSize(resId);
		}
		return result;
	}

	public void setSystemBarAlpha(float alpha) {
		// Only values above 255 are clamped; the float is cast to int and applied to both the
		// toolbar and the status-bar backgrounds so they fade together.
		if (alpha >= 255) {
			alpha = 255;
		}
		Drawable background = secondCarDetailActivity.toolBarTitleBg.getBackground();
		background.setAlpha((int) alpha);
		secondCarDetailActivity.status_bar_ll.getBackground().setAlpha((int) alpha);
	}

	private TextView second_car_see_describe;//看车
	private TextView publish_time;//发布时间


	public void setScrolPos() {
		// 400 lies past the 360 threshold of the scroll listener, so a scroll that reaches it
		// leaves both bars fully opaque.
		second_car_scroll.smoothScrollTo(0, 400);
	}

	/**
	 * @description 其他页面传递车源id
	 */
	public void setCarId(int id) {
		mCarId = id;
	}

	/**
	 * @description 显示轮播图
	 */
	private void getAdlist(DataStore imgDs) {
		// 存储图片地址
		final List<String> imageUrls = new ArrayList<String>();
		// The views list below starts with a padding copy of the last image while imageUrls has
		// none, so subtracting one lines a views index up with imageUrls.
		CycleViewPager.ImageCycleViewListener imagesDetailClickListener = new CycleViewPager.ImageCycleViewListener() {
			@Override
			public void onImageClick(int position) {
				startPhotoActivity(imageUrls, second_car_rl, position - 1);
			}
		};
		List<ImageView> views = new ArrayList<ImageView>();
		try {
			if (imgDs != null && imgDs.rowCount() > 0) {
				views.clear();
				// Views become [last, 0..n-1, first]; e.g. images A, B, C give views C, A, B, C, A
				// (n + 2 entries), while imageUrls holds just A, B, C.
				views.add(getImageView(imgDs.getString(imgDs.rowCount() - 1, "url")));//将最后一个图片放到第一
				for (int i = 0; i < imgDs.rowCount(); i++) {
					views.add(getImageView(imgDs.getString(i, "url")));
					imageUrls.add(imgDs.getString(i, "url"));
				}
				views.add(getImageView(imgDs.getString(0, "url")));//将第一个图片放到最后
				cycleViewPager.setCycle(true);
				cycleViewPager.setData(views, imagesDetailClickListener);
				cycleViewPager.setWheel(true);
				cycleViewPager.setTime(2000);
				cycleViewPager.hiddenIndicatorLayout();
			} else {
				// With no images, three copies of the default picture are shown, without padding
				// and with imageUrls left empty.
				views.clear();
				ArrayList<ImageView> imgList = new ArrayList<>();
				for (int i = 0; i < 3; i++) {
					ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
					imageView.setImageResource(R.mipmap.default_06);
					imgList.add(imageView);
				}
				views.add(imgList.get(0));
				views.add(imgList.get(1));
				views.add(imgList.get(2));

				cycleViewPager.setCycle(true);
				cycleViewPager.setData(views, imagesDetailClickListener);
				cycleViewPager.setWheel(true);
				cycleViewPager.setTime(2000);
				cycleViewPager.hiddenIndicatorLayout();
			}

		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取车辆信息
	 */
	public void getOldCarDetail() {
		// The wait dialog is dismissed as the first step of the callback, before any error check,
		// so every response path closes it.
		wait = Utils.showWaitDialog(getActivity());
		wait.show();
		try {
			HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
			DataObject requestData = new DataObject();
			requestData.put("id", mCarId);
			uploadCon.doRequest(getActivity(), "Car", "GetOldCarDetail", requestData, new AppCallback() {
				@Override
				public void callBack(DataObject responseData) throws Exception {
					wait.dismiss();
					// Checks run in a fixed order: serverError -10, -20 or -30 each toast and
					// stop, then isok -1 toasts, 0 shows the server's message, 1 fills the page,
					// and any other isok ends at net_error_4. The other requests here follow the
					// same ladder.
					int serverError = responseData.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
						return;
					}
					if (serverError == -20) {
						showToast(R.string.net_error_1);
						return;
					}
					if (serverError == -30) {
						showToast(R.string.net_error_2);
						return;
					}
					int isok = responseData.getInt("isok");
					if (isok == -1) {
						showToast(R.string.net_error_3);
						return;
					}
					if (isok == 0) {
						String msg = responseData.getString("msg");
						showToast(msg);
						return;
					}
					if (isok == 1) {
						final DataStore imgDs = responseData.getDataStore("images");
						// 存储图片地址
						final List<String> imageUrls = new ArrayList<String>();

						// Every URL goes into imageUrls for the photo viewer, while rows split by
						// index: with 5 images, rows 0 and 1 go to twoPicDataStore and rows 2, 3
						// and 4 to remainingPicDataStore.
						for (int i = 0; i < imgDs.size(); i++) {
							imageUrls.add(imgDs.getString(i, "url"));

							if (i <= 1) {
								twoPicDataStore.add(imgDs.get(i));
							} else {
								remainingPicDataStore.add(imgDs.get(i));
							}
						}
						// The list first shows at most the first two images; the rest are added on
						// a "see more" tap.
						totalPicDataStore.combineDatastore(twoPicDataStore);
						getAdlist(imgDs);//获取轮播图

						// These two values are read and not used.
						responseData.getInt("id");//车ID
						responseData.getInt("carid");//系列ID
						int quyu = responseData.getInt("quyu");//区域ID
						int price = responseData.getInt("price");//价格
						int shoufu = responseData.getInt("shoufu");//首付
						int licheng = responseData.getInt("licheng");//行驶里程
						String carName = responseData.getString("carname");//标题
						String pailiang = responseData.getString("pailiang");//排量
						String biaoqian = responseData.getString("biaoqian");//标签
						int gearbox = responseData.getInt("gearbox");//档位
						String facade = responseData.getString("facade");//车辆颜色
						int ghtimes = responseData.getInt("ghtimes");//过户次数
						String liangdian = responseData.getString("liangdian");//亮点
						String shouci = responseData.getString("shouci");//首次上牌时间
						maijiaid = responseData.getInt("maijiaid");//卖家ID
						String comname = responseData.getString("comname");//公司名
						String address = responseData.getString("address");//详细地址
						String jianjie = responseData.getString("jianjie");//简介
						carfrom = responseData.getInt("carfrom");  //1是商家,2是个人
						// The host needs carfrom to decide whether bargaining is offered, so this
						// call has to follow the read above.
						secondCarDetailActivity.hideBargain(carfrom);//根据商家或个人车源来隐藏或显示议价
						int viewnum = responseData.getInt("viewnum");//车辆被浏览次数
						mzurl = responseData.getString("mzurl");//免责的网页地址
						// The view count is followed by a fixed suffix.
						viewed_num.setText(String.valueOf(viewnum) + "\u6b21\u6d4f\u89c8");

						sellerPhoneNum = responseData.getString("phone");//手机号
						isCarCollection = responseData.getInt("collects");//是否收藏过：0否，其他是
						car_detail_tv.setText(responseData.getString("advantage"));//车源优势内容显示

						//显示已售出或认证标识
						int sellzt = responseData.getInt("sellzt");//出售状态：2为已售出
						// Sold status takes priority: the sold badge and the host's sold marker
						// are shown and the bargain and consulting bars hidden, and certification
						// is only read for unsold cars, where 1 and 2 pick different badges and
						// anything else hides it.
						if (sellzt == 2) {//已售出
							zhengdaorenzheng.setVisibility(View.VISIBLE);
							zhengdaorenzheng.setImageResource(R.mipmap.yijingshouchub);
							secondCarDetailActivity.second_car_has_sold.setVisibility(View.VISIBLE);
							secondCarDetailActivity.second_car_bargain_ll.setVisibility(View.GONE);
							secondCarDetailActivity.second_car_consulting_ll.setVisibility(View.GONE);
						} else {
							int renzheng = responseData.getInt("renzheng");//是否认证
							if (renzheng == 1) {
								zhengdaorenzheng.setVisibility(View.VISIBLE);
								zhengdaorenzheng.setImageResource(R.mipmap.lifengrenzheng);
							} else if (renzheng == 2) {
								zhengdaorenzheng.setVisibility(View.VISIBLE);
								zhengdaorenzheng.setImageResource(R.mipmap.zhengdaorenzheng);
							} else {//没认证
								zhengdaorenzheng.setVisibility(View.GONE);
							}
						}

						// Any non-zero value shows the selected icon.
						if (isCarCollection == 0) {//0未收藏，其他已收藏
							secondCarDetailActivity.second_car_collection_img.setImageResource(R.mipmap.shoucang);
						} else {
							secondCarDetailActivity.second_car_collection_img.setImageResource(R.mipmap.shoucang_selected);
						}

						String savedate = responseData.getString("savedate");//发布时间
						publish_time.setText("\u53d1\u5e03\uff1a" + savedate);

						// Values other than 0 and 1 leave the text as the layout set it.
						int isghfee = responseData.getInt("isghfee");  //过户费：0：不含 1：包含
						if (isghfee == 0) {
							second_car_transfer_fee.setText(R.string.no_transfer_fee);
						} else if (isghfee == 1) {
							second_car_transfer_fee.setText(R.string.including_transfer_fee);
						}

						//汽车图片列表
						if (imgDs != null && imgDs.rowCount() > 0) {
							carImgItemAdapter = new CarImgItemAdapter(getActivity(), totalPicDataStore);
							second_car_pic_list.setAdapter(carImgItemAdapter);
							second_car_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									startPhotoActivity(imageUrls, view, position);
								}
							});
							carImgItemAdapter.notifyDataSetChanged();


						} else {
							second_car_see_more_pic.setVisibility(View.GONE);
						}

						//亮点配置
						if (!TextUtils.isEmpty(liangdian) && liangdian.length() > 0) {
							highlight_configuration_ll.setVisibility(View.VISIBLE);
							second_car_highlight_configuration.setVisibility(View.VISIBLE);
							String[] liangdianArray = liangdian.split(",");
							//亮点配置显示横向
							second_car_highlight_configuration.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
							HighlightConfigurationAdapter highlightConfigurationAdapter = new HighlightConfigurationAdapter(getActivity(), liangdianArray);
							second_car_highlight_configuration.setAdapter(highlightConfigurationAdapter);
						} else {
							highlight_configuration_ll.setVisibility(View.GONE);
							second_car_highlight_configuration.setVisibility(View.GONE);
						}

						// Price, down payment and mileage are divided by 10000 as floats and shown
						// with two decimals, e.g. price 128000 becomes 12.80 and mileage 35000
						// becomes 3.50, each followed by a unit string.
						DecimalFormat df = new DecimalFormat("0.00");
						second_car_title.setText(carName);//设置标题
						second_car_price.setText("\u00a5" + df.format(price / 10000f) + getString(R.string.wan));//设置价格
						second_car_down_payment.setText("\u9996\u4ed8" + df.format(shoufu / 10000f) + getString(R.string.wan));//首付
						second_car_mileage.setText(df.format(licheng / 10000f) + getString(R.string.thousands_of_kilometers));//里程
						second_car_time.setText(shouci);//上牌时间
						second_car_home.setText(Utils.getRegionName(quyu));//城市
						// Gearbox codes 1, 2 and 3 choose the prefix placed before the
						// displacement and "L"; other codes leave the gear text unchanged.
						if (gearbox == 1) {//手动
							second_car_gear.setText("\u624b\u52a8/" + pailiang + "L");//档位和排量
						} else if (gearbox == 2) {//自动
							second_car_gear.setText("\u81ea\u52a8/" + pailiang + "L");//档位和排量
						} else if (gearbox == 3) {//手自一体
							second_car_gear.setText("\u624b\u81ea\u4e00\u4f53/" + pailiang + "L");//档位和排量
						}
						second_car_color.setText(facade);//颜色

						second_car_change_number.setText(ghtimes + "\u6b21");

						second_car_company_address.setText(address);
						second_car_describe.setText(jianjie);


						// Personal listings hide the company name's address, description, details
						// link and features block and show the personal-source text instead;
						// carfrom 1 does the reverse and also shows labels, and other values touch
						// none of these views.
						if (carfrom == 2) {
							gongsi.setImageResource(R.mipmap.geren);//设置个人标识
							second_car_company_name.setText("\u4e2a\u4eba\u8f66\u6e90");
							second_car_company_address.setVisibility(View.GONE);//详细地址
							second_car_describe.setVisibility(View.GONE);//简介
							second_car_see_describe.setVisibility(View.GONE);//详情
							second_car_features_ll.setVisibility(View.GONE);//如果个人,公司 ；地址 简介去掉
							gerencheyuan_ll.setVisibility(View.VISIBLE);
						} else if (carfrom == 1) {
							//处理标签：标签编号从1开始,对应labelImgArr中的下标+1
							if (!TextUtils.isEmpty(biaoqian) && biaoqian.length() > 0) {
								// E.g. "1,3,7" shows guohu, jishou and zhibao_2; labels are only
								// ever made visible here, and a non-numeric entry makes
								// Integer.valueOf throw, so the steps after it in this callback
								// don't run.
								String[] biaoqianStr = biaoqian.split(",");//根据逗号截取字符串
								for (String str : biaoqianStr) {
									for (int j = 0; j < labelImgArr.length; j++) {
										if ((j + 1) == Integer.valueOf(str)) {
											labelImgArr[j].setVisibility(View.VISIBLE);
										}
									}
								}
							}

							gongsi.setImageResource(R.mipmap.gongsi);//设置商家标识
							second_car_company_name.setText(comname);
							second_car_company_address.setVisibility(View.VISIBLE);//详细地址
							second_car_describe.setVisibility(View.VISIBLE);//简介
							second_car_see_describe.setVisibility(View.VISIBLE);//详情
							second_car_features_ll.setVisibility(View.VISIBLE);//如果个人,公司 ；地址 简介去掉
							gerencheyuan_ll.setVisibility(View.GONE);
						}

						return;
					}
					showToast(R.string.net_error_4);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 生成轮播图使用的图片控件
	 */
	private ImageView getImageView(String url) {
		// Each banner view is inflated fresh and loads its URL through Glide with disk and memory
		// caching, the default picture while loading or on error, and no fade animation; the load
		// finishes after this method returns.
		ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
		RequestOptions options = new RequestOptions();
		options.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(false)//skipMemoryCache(false)表示启动内存缓存
				.placeholder(R.mipmap.default_06) //图片在下载期间显示的图片
				.dontAnimate()
				.error(R.mipmap.default_06);
		Glide.with(getActivity()).load(url).apply(options).into(imageView);

		return imageView;
	}

	private void startPhotoActivity(List<String> imageUrls, View view, int position) {
		// The tapped view's on-screen position and size go to DragPhotoActivity with the whole URL
		// list and the start index, and the default transition is turned off with
		// overridePendingTransition(0, 0).
		Intent intent = new Intent(getActivity(), DragPhotoActivity.class);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		intent.putExtra("left", location[0]);
		intent.putExtra("top", location[1]);
		intent.putExtra("height", view.getHeight());
		intent.putExtra("width", view.getWidth());
		intent.putExtra("imagetype", 0);
		// The cast holds because both callers pass an ArrayList, which is Serializable.
		intent.putExtra("imagelist", (Serializable) imageUrls);
		intent.putExtra("position", position);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * 拨打该车电话
	 */
	public void callSellerPhoneNum() {
		// Does nothing until the detail response has supplied a phone number, and nothing when
		// carfrom is neither 1 nor 2.
		if (!TextUtils.isEmpty(sellerPhoneNum) && sellerPhoneNum.length() > 0) {

			if (carfrom == 2) { //个人车源
				isTick = false; //重置为false
				showPersonalCallDialog(getActivity(), sellerPhoneNum); //显示拨打电话的声明
			} else if (carfrom == 1) { //商家
				isTick = false; //重置为false
				showMerchantsCallDialog(getActivity(), sellerPhoneNum, getString(R.string.seller_phone), getString(R.string.contact_the_seller)); //显示拨打电话的声明
			}
		}
	}

	/**
	 * 显示拨打电话
	 */
	public void showMerchantsCallDialog(Activity activity, final String phoneNum, String titleTvStr, String findTvStr) {
		// Builds the company-listing call dialog: the checkbox toggles isTick and its icon, the
		// disclaimer link goes through viewClickListener, the cancel button dismisses, and the
		// call button requires the tick.
		final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_call_disclaimer_layout, null);
		TextView titleTv = view.findViewById(R.id.dialog_call_title);
		ImageView marqueeTV = view.findViewById(R.id.diaclaimer_marquee); //免责选择
		marqueeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTick) {
					marqueeTV.setImageResource(R.mipmap.noselected);
					isTick = false;
				} else {
					marqueeTV.setImageResource(R.mipmap.selected_squre);
					isTick = true;
				}
			}
		});

		TextView findTV = view.findViewById(R.id.diaclaimer_tv); //免责查看
		findTV.setOnClickListener(viewClickListener);
		// The title text is set here; titleTvStr is not used.
		titleTv.setText("\u91cd\u8981\u63d0\u793a");
		TextView noTv = view.findViewById(R.id.content);
		noTv.setText("\u5230\u5e97\u770b\u8f66\u4e0d\u9700\u4ea4\u4efb\u4f55\u8d39\u7528\uff01\u4ea4\u6613\u65f6\u6ce8\u610f\u6838\u9a8c\u884c\u9a76\u672c\u3001\u8eab\u4efd\u8bc1\u3001\u8f66\u8f86\u662f\u5426\u6709\u62b5\u62bc\u7b49\u3002\u4e70\u5356\u5957\u724c\u8f66\u3001\u8d70\u79c1\u8f66\u3001\u76d7\u62a2\u8f66\u662f\u8fdd\u6cd5\u884c\u4e3a\uff01");
		TextView yesTv = view.findViewById(R.id.finish_button);
		final TextView callTv = view.findViewById(R.id.ok_button);
		yesTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		callTv.setText(findTvStr);
		callTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTick) {
					addCallRecord();
					dialog.dismiss();
					// ACTION_DIAL only opens the dialer with the number filled in, so the user
					// still places the call and no call permission is needed; the call record is
					// sent before the dialer opens.
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNum));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(phoneIntent);
				} else {
					showToast(getString(R.string.tick_diaclaimer));
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 显示拨打电话
	 */
	public void showPersonalCallDialog(Activity activity, final String phoneNum) {
		// Same flow as showMerchantsCallDialog but with the personal-listing layout, no title
		// text, and the call button keeping the layout's label.
		final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_call_personal_disclaimer_layout, null);
		ImageView marqueeTV = view.findViewById(R.id.diaclaimer_marquee); //免责选择
		marqueeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTick) {
					marqueeTV.setImageResource(R.mipmap.noselected);
					isTick = false;
				} else {
					marqueeTV.setImageResource(R.mipmap.selected_squre);
					isTick = true;
				}
			}
		});

		TextView findTV = view.findViewById(R.id.diaclaimer_tv); //免责查看
		findTV.setOnClickListener(viewClickListener);
		TextView noTv = view.findViewById(R.id.content);
		noTv.setText("\u901a\u8fc7\u6211\u5e73\u53f0\u6240\u5c55\u793a\u7684\u4e00\u5207\u8f66\u8f86\u4fe1\u606f\u3001\u8f66\u51b5\u3001\u4ef7\u683c\u7b49\u76f8\u5173\u4fe1\u606f\u5747\u4ee5\u4e70\u5356\u53cc\u65b9\u5b9e\u9645\u4ea4\u6d89\u4e3a\u51c6\u3002");
		TextView yesTv = view.findViewById(R.id.finish_button);
		final TextView callTv = view.findViewById(R.id.ok_button);
		yesTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		callTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTick) {
					addCallRecord();
					dialog.dismiss();
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNum));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(phoneIntent);
				} else {
					showToast(getString(R.string.tick_diaclaimer));
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 车源拨打电话记录
	 */
	public void addCallRecord() {
		// The response is ignored, so a failed record never blocks or changes the call flow.
		try {
			HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
			DataObject requestData = new DataObject();
			requestData.put("carid", mCarId);
			requestData.put("cartype", 2);
			uploadCon.doRequest(getActivity(), "Car", "AddCallRecord", requestData, new AppCallback() {
				@Override
				public void callBack(DataObject responseData) throws Exception {
					Log.e("", "");
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示议价布局
	 */
	public void showBargainingDialog(final Context context) {
		// The context is cast to Activity, so a non-activity context throws ClassCastException.
		final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
		Activity activity = (Activity) context;
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_bargaining_layout, null);
		final EditText phoneEt = (EditText) view.findViewById(R.id.phone_num_et);//手机号
		final TextView getCodeButton = (TextView) view.findViewById(R.id.get_verification_code);//获取验证码


		// Runs 60.4 s with 1 s ticks; now / 1000 truncates, so the extra 400 ms keeps the first
		// shown count at 60 even if the first tick arrives a little late.
		final CountDownTimer countDownTimer = new CountDownTimer(60400, 1000) {
			//总时间, 间隔时间
			@Override
			public void onTick(long now) {
				getCodeButton.setText(String.format(context.getString(R.string.phone_code_button_count_down), now / 1000));
			}

			@Override
			public void onFinish() {
				// Only the finished countdown makes the code button clickable again after a
				// successful send.
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.corners_grey38_grey39_5dp);
				getCodeButton.setText(R.string.send_code);
			}
		};

		final EditText codeEt = (EditText) view.findViewById(R.id.verification_code_et);//验证码
		final EditText priceEt = (EditText) view.findViewById(R.id.desired_price_et);//期望价格

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is read at tap time, so edits made before tapping are used.
				sendResMsg(getCodeButton, phoneEt.getText().toString(), countDownTimer);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		//提交议价
		view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				String code = codeEt.getText().toString();
				String price = priceEt.getText().toString();
				//判断数值
				if (TextUtils.isEmpty(phone)) {//判断手机号
					showToast(R.string.input_phone_num);
				} else if (TextUtils.isEmpty(code)) {//判断验证码
					showToast(R.string.input_code);
				} else if (TextUtils.isEmpty(price)) {//判断期望价格
					showToast(getString(R.string.input_desired_price));
				} else { //提交议价
					getBargaining(code, phone, price);
					dialog.cancel();
				}
			}
		});
	}


	/**
	 * 获取验证码
	 */
	public void sendResMsg(final TextView getCodeButton, final String phone, final CountDownTimer countDownTimer) {
		// The button is disabled before any check so repeated taps can't start parallel requests;
		// each validation or server failure re-enables it, while success leaves it disabled until
		// the countdown finishes.
		getCodeButton.setClickable(false);//禁止点击
		if (TextUtils.isEmpty(phone) || phone.length() == 0) {
			showToast(R.string.input_phone_num);
			getCodeButton.setClickable(true);
		} else if (!CheckUtil.isMobileNO(phone)) {
			showToast(R.string.input_phone_num_error);
			getCodeButton.setClickable(true);
		} else {
			try {
				HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
				DataObject requestData = new DataObject();
				requestData.put("phone", phone);
				requestData.put("msgtype", "SMS_47895165");
				uploadCon.doRequest(getActivity(), "Car", "CutPriceSMSSend", requestData, new AppCallback() {
					@Override
					public void callBack(DataObject responseData) throws Exception {
						int serverError = responseData.getInt("serverError");
						if (serverError == -10) {
							showToast(R.string.net_error_0);
							getCodeButton.setClickable(true);
							return;
						}
						if (serverError == -20) {
							showToast(R.string.net_error_1);
							getCodeButton.setClickable(true);
							return;
						}
						if (serverError == -30) {
							showToast(R.string.net_error_2);
							getCodeButton.setClickable(true);
							return;
						}
						int isok = responseData.getInt("isok");
						if (isok == -1) {
							showToast(R.string.net_error_3);
							getCodeButton.setClickable(true);
							return;
						}
						if (isok == 0) {
							String msg = responseData.getString("msg");
							showToast(msg);
							getCodeButton.setClickable(true);
							return;
						}
						if (isok == 1) {
							// The returned value is kept for getBargaining, which sends it back
							// with the user's code.
							randomCode = responseData.getString("data");
							getCodeButton.setBackgroundResource(R.drawable.corners_grey14_grey14_5dp);
							countDownTimer.start();
							return;
						}
						showToast(R.string.net_error_4);
						getCodeButton.setClickable(true);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 提交议价
	 */
	public void getBargaining(String code, String phone, String price) {
		try {
			HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
			DataObject requestData = new DataObject();
			requestData.put("yzm", code);
			// randomCode is whatever the last successful code request returned in this fragment.
			requestData.put("suiji", randomCode);
			requestData.put("id", mCarId);
			requestData.put("phone", phone);
			requestData.put("name", "111");
			requestData.put("price", price);
			uploadCon.doRequest(getActivity(), "Car", "SaveCutPrice", requestData, new AppCallback() {
				@Override
				public void callBack(DataObject responseData) throws Exception {
					int serverError = responseData.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_0);
						return;
					}
					if (serverError == -20) {
						showToast(R.string.net_error_1);
						return;
					}
					if (serverError == -30) {
						showToast(R.string.net_error_2);
						return;
					}
					int isok = responseData.getInt("isok");
					if (isok == -1) {
						showToast(R.string.net_error_3);
						return;
					}
					if (isok == 0) {
						String msg = responseData.getString("msg");
						showToast(msg);
						return;
					}
					if (isok == 1) {
						showToast("\u63d0\u4ea4\u6210\u529f\uff01");
						return;
					}
					showToast(R.string.net_error_4);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 收藏或删除收藏
	 */
	public void collectionOrDelCar() {
		// Only 0 and 1 are handled, so the initial -1 or any other server value makes a tap do
		// nothing. The flag and the icon both change only when the server reports success.
		if (isCarCollection == 0) {//0未收藏，1已收藏
			// Each handler flips isCarCollection and the host's icon on success, so the next tap
			// does the opposite request.
			collectionCar();
		} else if (isCarCollection == 1) {
			delCollectionCar();
		}
	}

	/**
	 * 收藏车辆
	 */
	public void collectionCar() {
		try {
			HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
			DataObject requestData = new DataObject();
			requestData.put("id", mCarId);
			requestData.put("cartype", 2);
			uploadCon.doRequest(getActivity(), "Car", "CarCollection", requestData, new AppCallback() {
				@Override
				public void callBack(DataObject responseData) throws Exception {
					int serverError = responseData.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
						return;
					}
					if (serverError == -20) {
						showToast(R.string.net_error_1);
						return;
					}
					if (serverError == -30) {
						showToast(R.string.net_error_2);
						return;
					}
					int isok = responseData.getInt("isok");
					if (isok == -1) {
						showToast(R.string.net_error_3);
						return;
					}
					if (isok == 0) {
						String msg = responseData.getString("msg");
						showToast(msg);
						return;
					}
					if (isok == 1) {
						showToast(getString(R.string.collection_success));
						// Setting 1 here makes the next collectionOrDelCar call remove the
						// favorite.
						isCarCollection = 1;
						secondCarDetailActivity.second_car_collection_img.setImageResource(R.mipmap.shoucang_selected);
						return;
					}
					showToast(R.string.net_error_4);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除收藏车辆
	 */
	public void delCollectionCar() {
		try {
			HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
			DataObject requestData = new DataObject();
			requestData.put("id", mCarId);
			requestData.put("cartype", 2);
			uploadCon.doRequest(getActivity(), "Car", "CarCollectionDel", requestData, new AppCallback() {
				@Override
				public void callBack(DataObject responseData) throws Exception {
					int serverError = responseData.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
						return;
					}
					if (serverError == -20) {
						showToast(R.string.net_error_1);
						return;
					}
					if (serverError == -30) {
						showToast(R.string.net_error_2);
						return;
					}
					int isok = responseData.getInt("isok");
					if (isok == -1) {
						showToast(R.string.net_error_3);
						return;
					}
					if (isok == 0) {
						String msg = responseData.getString("msg");
						showToast(msg);
						return;
					}
					if (isok == 1) {
						showToast(getString(R.string.del_collection_success));
						// Setting 0 here makes the next collectionOrDelCar call add the favorite
						// again.
						isCarCollection = 0;
						secondCarDetailActivity.second_car_collection_img.setImageResource(R.mipmap.shoucang);
						return;
					}
					showToast(R.string.net_error_4);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 页面及弹窗的点击事件
	 */
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches clicks from both the page and the call dialogs by view id.
			switch (v.getId()) {
				case R.id.second_car_parameter_configuration:
					//车源详情点击,获取焦点
					secondCarDetailActivity.toolbar_second_car_tv.setTextSize(18);
					secondCarDetailActivity.toolbar_second_car_tv.getPaint().setFakeBoldText(true);//设置为粗体;
					secondCarDetailActivity.toolbar_second_car_tv.setTextColor(getResources().getColor(R.color.white));
					secondCarDetailActivity.toolbar_second_car_line.setVisibility(View.VISIBLE);
					//新车详情点击,失去焦点
					secondCarDetailActivity.toolbar_new_car_tv.setTextSize(16);
					secondCarDetailActivity.toolbar_new_car_tv.getPaint().setFakeBoldText(false);//设置为正常;
					secondCarDetailActivity.toolbar_new_car_tv.setTextColor(getResources().getColor(R.color.color_green_22));
					secondCarDetailActivity.toolbar_new_car_line.setVisibility(View.INVISIBLE);
					secondCarDetailActivity.mPager.setCurrentItem(1);
					secondCarDetailActivity.toolbar_car_ll.setVisibility(View.VISIBLE);
					secondCarDetailActivity.toolBarTitleBg.getBackground().setAlpha(255);
					secondCarDetailActivity.status_bar_ll.getBackground().setAlpha(255);
					break;
				case R.id.second_car_see_describe://看车
					Intent intent = new Intent(getActivity(), CarStoreActivity.class);
					intent.putExtra("id", mCarId);
					intent.putExtra("sallerid", maijiaid);
					startActivity(intent);
					break;
				case R.id.second_car_see_more_pic:
					//查看更多图片
					if (carImgItemAdapter != null) {
						try {
							// The merge runs only when the detail callback created an adapter;
							// clearing both partial stores and hiding the button afterwards means
							// it happens just once.
							totalPicDataStore.combineDatastore(remainingPicDataStore);
							carImgItemAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						twoPicDataStore.clear();
						remainingPicDataStore.clear();
						second_car_see_more_pic.setVisibility(View.GONE);
					}
					break;
				// The dialog link and the page link share one case, and both do nothing while
				// mzurl is still empty.
				case R.id.diaclaimer_tv: //免责查看
				case R.id.disclaimer: //详情页的免责查看
					//免责查看
					if (!TextUtils.isEmpty(mzurl) && mzurl.length() > 0) {
						Intent it = new Intent(getActivity(), WebViewActivity.class);
						it.putExtra("wv_type", 1);  //免责
						it.putExtra("title", getResources().getString(R.string.diaclaimer));
						it.putExtra("url", mzurl);
						startActivity(it);
					}
					break;
			}
		}
	};

	/**
	 * 获取相似车辆
	 */
	public void getOldCarSimilar() {
		// Uses the same error ladder as getOldCarDetail; on success the returned rows are bound to
		// the two-column recommendation grid prepared in initView.
		try {
			HttpURLConnectionParam uploadCon = HttpURLConnectionParam.getInstance();
			final DataObject requestData = new DataObject();
			requestData.put("id", mCarId);
			uploadCon.doRequest(getActivity(), "Car", "GetOldCarSimilar", requestData, new AppCallback() {
				@Override
				public void callBack(DataObject responseData) throws Exception {
					int serverError = responseData.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
						return;
					}
					if (serverError == -20) {
						showToast(R.string.net_error_1);
						return;
					}
					if (serverError == -30) {
						showToast(R.string.net_error_2);
						return;
					}
					int isok = responseData.getInt("isok");
					if (isok == -1) {
						showToast(R.string.net_error_3);
						return;
					}
					if (isok == 0) {
						String msg = responseData.getString("msg");
						showToast(msg);
						return;
					}
					if (isok == 1) {
						DataStore data = responseData.getDataStore("data");
						SecondCarRecommendedListAdapter secondCarRecommendedListAdapter = new SecondCarRecommendedListAdapter(getActivity(), data);
						second_car_recommended_options.setAdapter(secondCarRecommendedListAdapter);
						return;
					}
					showToast(R.string.net_error_4);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
