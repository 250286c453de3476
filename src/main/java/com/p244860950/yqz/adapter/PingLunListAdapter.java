/*
 * Lists the comments on circle posts. Each row shows the post owner's avatar, name and post text,
 * then the commenter and the comment. The comment is laid out in one of three ways, depending on
 * whether the owner's reply text and an @-mentioned name are present. Tapping a row opens the post
 * and tapping the commenter's avatar opens their personal circle page. The reply button opens a
 * bottom dialog with an emoji pager and sends the text to the "StuQuan" "savePlNew" service. The
 * Context must be an Activity, because the constructor casts it. Toasts and the refresh after a
 * successful send also cast it to PingLunActivity, so in practice it must be that activity.
 */
package com.p244860950.yqz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.EmotionKeyboardSwitchHelper;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.CircleItemActivity;
import com.p244860950.yqz.circleoffriends.PersonalCircleDetailsActivity;
import com.p244860950.yqz.message.PingLunActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class PingLunListAdapter extends HeaderViewRecyclerAdapter {

	/**
	 * Used for inflation, Glide, starting activities and system services. It is also cast to
	 * PingLunActivity for toasts and refreshes.
	 */
	private Context mContext;

	/**
	 * Supplies every comment row, read by position and key in onBindItemViewHolder.
	 */
	private DataStore mDataStore;

	// 只有当已是最后一条评论，脚标展示“暂无更多评论”
	private boolean isVisible;

	/**
	 * Created once per adapter and bound again to each reply dialog's input field, emoji button
	 * and emoji container.
	 */
	private EmotionKeyboardSwitchHelper mEmotionKeyboardSwitchHelper;

	/**
	 * Bound to the looper of the thread that constructs the adapter. It is used only to delay the
	 * keyboard request in showDialog.
	 */
	private Handler handler = new Handler();

	public PingLunListAdapter(Context mContext, DataStore mDataStore) {
		super();
		this.mContext = mContext;
		this.mDataStore = mDataStore;
		// 创建软件盘管理帮助器
		mEmotionKeyboardSwitchHelper = EmotionKeyboardSwitchHelper.with((Activity) mContext);
	}

	@Override
	public int getItemViewCount() {

		// One row for each DataStore row. The "no more comments" footer is part of the last row,
		// not an extra row.
		return mDataStore.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,int viewType) {

		// Inflated without a parent, so the layout's root layout parameters are not applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pinglun_item, null);
		PingLunViewHolder pingLunViewHolder = new PingLunViewHolder(view);
		return pingLunViewHolder;
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		 // Safe to cast, because onCreateItemViewHolder only returns PingLunViewHolder.
		 PingLunViewHolder viewHolder = (PingLunViewHolder) holder;

		// Every field is read before any view is set. A failing read therefore skips the whole
		// bind, and a recycled holder keeps the previous row's content.
		try {
			// 评论
			String pl = mDataStore.getString(position, "pl");
			// 圈主头像地址
			String img = mDataStore.getString(position, "img");
			// 圈主昵称
			String nickname = mDataStore.getString(position, "nickname");
			// 评论时间
			String pltime = mDataStore.getString(position, "pltime");
			// 圈主评论
			String hfplcontent = mDataStore.getString(position, "qpl");
			// 圈主发表内容
			String text = mDataStore.getString(position, "text");
			// 评论人ID
			int plstuid = mDataStore.getInt(position, "plstuid");
			// 评论人头像地址
			String plimg = mDataStore.getString(position, "plimg");
			// 评论人昵称
			String plname = mDataStore.getString(position, "plname");
			// 评论状态
			int state = mDataStore.getInt(position, "state");
			// 圈主ID
			final int stuid = mDataStore.getInt(position, "stuid");
			// 朋友圈ID
			final int quanid = mDataStore.getInt(position, "quanid");
			// 是否已读
			int ifread = mDataStore.getInt(position, "ifread");
			//@的的学员id
			int stuid1 = mDataStore.getInt(position, "stuid1");
			//被@的昵称
			String stuname1 = mDataStore.getString(position,"stuname1");
			//评论Id，用于回复评论
			final int plid = mDataStore.getInt(position, "plid");
			// 是否回复评论
			// "0":回复圈主，"1":回复评论，"2":回复回复
			final int replyType;

			// 圈主头像
			RequestOptions options0 = new RequestOptions();
			// Avatars are cached on disk but not in memory. A failed load shows default_02.
			options0.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)// 不缓存到内存中
					.error(R.mipmap.default_02);// 设置错误图片
			Glide.with(mContext)// 上下文
					.load(img)// 网络图片地址
					.apply(options0)// 设置
					.into(viewHolder.quan_headimg);

			// 评论人图像
			RequestOptions options = new RequestOptions();
			options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)// 不缓存到内存中
					.error(R.mipmap.default_02);// 设置错误图片
			Glide.with(mContext)// 上下文
					.load(plimg)// 网络图片地址
					.apply(options)// 设置
					.into(viewHolder.pinglun_headimg);

			// 圈主昵称
			viewHolder.quan_nickname.setText(nickname);
			// 圈主发表的文字内容
			viewHolder.quan_content.setText(Utils.base64ToString(text));
			// 评论时间
			viewHolder.huifu_time.setText(pltime);
			// 评论人昵称
			viewHolder.huifu_nickname.setText(plname);

		// 没有圈主评论时，只显示评论的内容
			if (TextUtils.isEmpty(hfplcontent)) {
				// Plain comment: no reply line and a white background. The row's clicks and footer
				// are still wired below.
				viewHolder.huifu_content.setText(Utils.base64ToString(pl));
				viewHolder.huifu_content_hf.setVisibility(View.GONE);
				viewHolder.pinglun_item_ll.setBackgroundResource(R.drawable.corners_white_white_0dp);
				replyType = 0;
			} else {
				// 有圈主评论时，显示评论的内容和被回复的内容
				viewHolder.pinglun_item_ll.setBackgroundResource(R.drawable.corners_grey_grey_0dp);
				// A mention name that is empty or is the literal text "null" counts as no mention,
				// giving replyType 1. For example, stuname1 "Tom" gives replyType 2 and a second
				// line reading @owner:回复 @Tom: plus the reply.
				if(TextUtils.isEmpty(stuname1)||"null".equals(stuname1)){
					// User text and nicknames are escaped before being wrapped in font tags. That
					// way characters such as "<" in a comment are shown as typed and are not
					// parsed as markup. The nickname comes from the "yunautoUSP" preferences and
					// defaults to "".
					viewHolder.huifu_content.setText(Html.fromHtml("回复" + "<font color='#4496df'>@" + Html.escapeHtml(IApp.getStringValue("yunautoUSP", "nickname", ""))
							+ "</font>" + ":" + Html.escapeHtml(Utils.base64ToString(pl))));
					viewHolder.huifu_content_hf.setVisibility(View.VISIBLE);
					viewHolder.huifu_content_hf.setText(Html.fromHtml( "<font color='#4496df'>@" + Html.escapeHtml(IApp.getStringValue("yunautoUSP", "nickname", "")) + "</font>"
							+ ":" + Html.escapeHtml(Utils.base64ToString(hfplcontent))));
					replyType = 1;
				}else{
					viewHolder.huifu_content.setText(Html.fromHtml("回复" + "<font color='#4496df'>@" + Html.escapeHtml(IApp.getStringValue("yunautoUSP", "nickname", ""))
							+ "</font>" + ":" + Html.escapeHtml(Utils.base64ToString(pl))));
					viewHolder.huifu_content_hf.setVisibility(View.VISIBLE);
					viewHolder.huifu_content_hf.setText(Html.fromHtml( "<font color='#4496df'>@" + Html.escapeHtml(IApp.getStringValue("yunautoUSP", "nickname", "")) + "</font>" + ":回复 "
							+ "<font color='#4496df'>@" + Html.escapeHtml(stuname1) + "</font>" + ":" + Html.escapeHtml(Utils.base64ToString(hfplcontent))));
					replyType = 2;
				}
			}

			//隐藏或者显示脚标
			if(position == (mDataStore.size()-1) && isVisible){
				viewHolder.footer_view.setVisibility(View.VISIBLE);
				viewHolder.footer_view.setText("暂无更多评论");
			}else{
				viewHolder.footer_view.setVisibility(View.GONE);
			}

			// 点击评论item，进朋友圈详情页面
			viewHolder.pinglun_item_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, CircleItemActivity.class);
					intent.putExtra("quanid", quanid);
					mContext.startActivity(intent);
				}
			});
			// 点击评论人的头像
			viewHolder.pinglun_headimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonalCircleDetailsActivity.class);
					intent.putExtra("isminecircle", false);
					intent.putExtra("gzstuid", plstuid);
					intent.putExtra("gzNickname", plname);
					mContext.startActivity(intent);
				}
			});

			// 点击回复按钮
			viewHolder.huifu_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes plid, so a reply targets this comment. savePlNew treats a plid of 0
					// as a new top-level comment.
					showDialog(replyType, quanid, plstuid, stuid, plid);
				}
			});

		} catch (AppException e) {
			e.printStackTrace();
		}

	}
	// 暂无更多评论脚标
	public void setIsVisible(boolean isVisible){
		// Rebinds every row, so the last row picks up the new footer state.
		this.isVisible = isVisible;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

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
	 * 评论item的布局
	 */
	public class PingLunViewHolder extends RecyclerView.ViewHolder {
		//评论人头像
		private CircleImageView pinglun_headimg;
		//评论人昵称
        private TextView huifu_nickname;
		//评论时间
		private TextView huifu_time;
		//评论按钮
        private TextView huifu_btn;
		//评论内容
        private TextView huifu_content;
		//评论人回复内容
        private TextView huifu_content_hf;
		//圈主头像
        private ImageView quan_headimg;
		//圈主昵称
        private TextView quan_nickname;
		//圈主发表的内容
        private TextView quan_content;
		//暂无更多评论
        private TextView footer_view;
		//评论Item的布局
		private LinearLayout pinglun_item_ll;

		public PingLunViewHolder(View view) {
			super(view);
			pinglun_headimg = (CircleImageView) view.findViewById(R.id.pinglun_headimg);
			huifu_nickname = (TextView) view.findViewById(R.id.huifu_nickname);
			huifu_time = (TextView) view.findViewById(R.id.huifu_time);
			huifu_btn = (TextView) view.findViewById(R.id.huifu_btn);
			huifu_content = (TextView) view.findViewById(R.id.huifu_content);
			huifu_content_hf = (TextView) view.findViewById(R.id.huifu_content_hf);

			quan_headimg = (ImageView) view.findViewById(R.id.quan_headimg);
			quan_nickname = (TextView) view.findViewById(R.id.quan_nickname);
			quan_content = (TextView) view.findViewById(R.id.quan_content);
			footer_view = (TextView) view.findViewById(R.id.footer_view);
			pinglun_item_ll = (LinearLayout)view.findViewById(R.id.pinglun_item_ll);
		}
	}

	/**
	 * 点击回复按钮弹出的dialog，发表评论或者回复
	 */
	private void showDialog(int replyType, int quanid, int plstuid, int stuid, int plid) {
		// Each tap builds a fresh dialog and inflated view, so no input text carries over between
		// replies.
		final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_7, null);
		dialog.setContentView(contentView);
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		// Sets the content width to the full screen width, so the bottom dialog spans edge to
		// edge.
		layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(layoutParams);
		final EditText pl_content_edit = (EditText) contentView.findViewById(R.id.input_plinglun_content);
		final ImageView emoji_btn = (ImageView) contentView.findViewById(R.id.emoji_btn);
		TextView send_huifu_btn = (TextView) contentView.findViewById(R.id.send_huifu_btn);
		final FrameLayout function_emoji_container = (FrameLayout) contentView.findViewById(R.id.fl_emoji);// 表情
		final ViewPager emojiViewPager = (ViewPager) contentView.findViewById(R.id.vp_emoji);
		final LinearLayout emojiPointLayout = (LinearLayout) contentView.findViewById(R.id.ll_point);
		//初始化表情ViewPager
		initViewPager(emojiViewPager, function_emoji_container, emojiPointLayout, pl_content_edit, emoji_btn);

		dialog.getWindow().setGravity(Gravity.BOTTOM);//  底部对齐
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 延迟弹出软件盘
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 请求软件盘
				showKeyboard(pl_content_edit);
			}
		}, 300);

		send_huifu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = pl_content_edit.getText().toString();
				// Only a zero-length input is rejected. Whitespace-only text is still sent.
				if (TextUtils.isEmpty(content)) {
					((PingLunActivity)mContext).showToast("评论不能为空！");
				} else {
					savePlNew(quanid, plstuid, content, stuid, plid, dialog);
				}
			}
		});


	}

	/**
	 * 调出软键盘
	 */
	public void showKeyboard(EditText edit) {
		// Makes the field focusable in touch mode first, so requestFocus can succeed before the
		// input method is asked to show.
		if (edit != null) {
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edit, 0);
		}
	}


	/**
	 * 初始化表情ViewPager
	 */
	private void initViewPager(ViewPager pager, final FrameLayout container, final LinearLayout pointLayout,
							   final EditText editText, ImageView imageView) {
		EmojiVpAdapter emojiVpAdapter = new EmojiVpAdapter(mContext);
		pager.setAdapter(emojiVpAdapter);
		emojiVpAdapter.setOnEmojiClickListener(new EmojiVpAdapter.OnEmojiClickListener() {
			@Override
			public void onClick(String emoji) {
				// The "del" key sends a DEL key press to the field, deleting as a hardware
				// backspace would. Any other emoji is appended to the end of the text.
				if ("del".equals(emoji)) {
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
					editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				} else {
					editText.append(emoji);
				}
			}
		});
		// 默认显示第一页数据
		pager.setCurrentItem(0);
		// Links the pager to the page-indicator dots in pointLayout.
		emojiVpAdapter.setupWithPagerPoint(pager, pointLayout);


		// Wires this dialog's field, emoji button and emoji panel into the shared helper.
		mEmotionKeyboardSwitchHelper.bind(editText, editText, imageView, container);
	}

	/**
	 * 发表评论
	 */
	private void savePlNew(final int quanid, final int plstuid, String pl, final int stuid, final int hfplid, Dialog dialog) {
		try {
			HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
			DataObject dataObject = new DataObject();
			dataObject.put("quanid", quanid);
			dataObject.put("huifu", pl);
			dataObject.put("qstuid", stuid);
			//发表评论
			if (0 == hfplid) {
				dataObject.put("plid", "");
				dataObject.put("hfstuid", 0);
			//回复评论
			} else {
				dataObject.put("plid", hfplid);
				dataObject.put("hfstuid", plstuid);
			}

			httpURLConnectionParam.doRequest(mContext, "StuQuan", "savePlNew", dataObject, new AppCallback() {
				@Override
				public void callBack(DataObject result) throws Exception {
					// Transport-level codes -10, -20 and -30 are checked first, each showing its
					// own error string. Only when none matches is "isok" read.
					int serverError = result.getInt("serverError");
					if (serverError == -10) {
						((PingLunActivity) mContext).showToast(R.string.net_error_5);
					} else if (serverError == -20) {
						((PingLunActivity) mContext).showToast(R.string.net_error_1);
					} else if (serverError == -30) {
						((PingLunActivity) mContext).showToast(R.string.net_error_2);
					} else {
						int isok = result.getInt("isok");
						if (isok == -1) {
							((PingLunActivity) mContext).showToast(R.string.net_error_3);
						} else if (isok == 0) {
							String msg = result.getString("msg");
							((PingLunActivity) mContext).showToast(msg);
						} else if (isok == 1) {
							// Only isok 1 together with flag 1 counts as success. Success closes
							// the dialog and asks PingLunActivity to reload the list. Every other
							// outcome leaves the dialog open so the text can be sent again.
							int flag = result.getInt("flag");
							if (flag == 1) {
								((PingLunActivity) mContext).showToast("评论成功！");
								dialog.dismiss();
								((PingLunActivity) mContext).refrushData();
							}else{
								((PingLunActivity) mContext).showToast(mContext.getString(R.string.comment_on_failure));
							}
						}else {
							((PingLunActivity) mContext).showToast(R.string.net_error_4);
						}
					}
				}
			});
		} catch (Exception e) {
			// A failure while building or starting the request is only logged, and no toast is
			// shown.
			e.printStackTrace();
		}

	}

}
