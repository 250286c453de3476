/*
 * Fills the base screen with four tabs, five pages and a centre image that jumps to the fifth
 * page, and adds two receivers alongside the base's message-count one. After the base initView it
 * widens the offscreen limit, calls connectSocket, opens the study-info screen and registers its
 * receivers; onDestroy releases them after the base releases its own. One receiver routes push
 * types to the comment, like or attention screens or to an attention dialog. The other stops the
 * socket manager on a close signal. The static isForeground is true between onResume and onPause.
 */
package com.p244860950.yqz.bottomtab;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.BottomTabView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.fragment.CircleOfFriendsFragment;
import com.p244860950.yqz.fragment.FoundFragment;
import com.p244860950.yqz.fragment.HomeFragment;
import com.p244860950.yqz.fragment.MessageListFragment;
import com.p244860950.yqz.fragment.MineFragment;
import com.p244860950.yqz.message.AtttentionActivity;
import com.p244860950.yqz.message.PingLunActivity;
import com.p244860950.yqz.message.ZanActivity;
import com.p244860950.yqz.subjectlogic.StudyInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class TestBottomTabBaseActivity extends BottomTabBaseActivity {

    private MySkipCircleBroadCastReceiver mySkipCircleBroadCastReceiver;
    private MyClosedTcpBroadCastReceiver myClosedTcpBroadCastReceiver;
    /**
     * Each flag is true only while its receiver is registered, so each register and unregister
     * step runs at most once.
     */
    private boolean mSkipCircleReceiverTag = false;      //广播接受者标识
    private boolean mClosedTcpReceiverTag = false;      //广播接受者标识

    /**
     * Static, so other code can check whether this screen is in front without holding a reference
     * to it.
     */
    public static boolean isForeground = false;

    @Override
    protected void initView() throws Exception {
        // Must run first: it sets the layout and creates viewPager, which the next line uses.
        super.initView();
        // The found page is a fifth page: keep all five alive, as the base's limit kept the four.
        viewPager.setOffscreenPageLimit(4);

        connectSocket();
        // The platform numbers and any running training session come from the session screen.
        startActivity(new Intent(this, StudyInfoActivity.class));
        // Both receivers must be built before registerReceiver, which passes them to the platform.
        mySkipCircleBroadCastReceiver = new MySkipCircleBroadCastReceiver();
        myClosedTcpBroadCastReceiver = new MyClosedTcpBroadCastReceiver();

        // Calls this class's own private registerReceiver. The base's private method of the same
        // name is separate and already ran inside super.initView.
        registerReceiver();
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
    }

    @Override
    protected List<BottomTabView.TabItemView> createTabItemViews() {
        // Tab order matters: the base shows its message-count badge on position 2, and tapping
        // position 1 sends the refresh broadcast.
        List<BottomTabView.TabItemView> tabItemViewList = new ArrayList<>();

        tabItemViewList.add(new BottomTabView.TabItemView(
                this,"圈子",R.color.color_grey_13,R.color.colorPrimary,R.mipmap.quanzi_noselected,R.mipmap.quanzi_selected));
        tabItemViewList.add(new BottomTabView.TabItemView(
                this,"学车",R.color.color_grey_13,R.color.colorPrimary,R.mipmap.xueche_noselected,R.mipmap.xueche_selected));
        tabItemViewList.add(new BottomTabView.TabItemView(
                this,"消息",R.color.color_grey_13,R.color.colorPrimary,R.mipmap.xiaoxi_noselected,R.mipmap.xiaoxi_selected));
        tabItemViewList.add(new BottomTabView.TabItemView(
                this,"我的",R.color.color_grey_13,R.color.colorPrimary,R.mipmap.wode_noselected,R.mipmap.wode_selected));

        return tabItemViewList;
    }

    @Override
    protected List<Fragment> createFragments() {
        // The first four entries must follow the tab order, since tapping tab n shows page n. The
        // fifth, at index 4, is reached only through the centre view.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new CircleOfFriendsFragment());
        fragmentList.add(new HomeFragment());
        fragmentList.add(new MessageListFragment());
        fragmentList.add(new MineFragment());
        fragmentList.add(new FoundFragment());

        return fragmentList;
    }

    @Override
    protected View getCenterView() {
        // Returns a fresh view on each call; the base calls this twice and attaches only the
        // second.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.faxian_noselected);
        // The centre view opens the found page, the last of createFragments.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4, false);
            }
        });
        // Sizes are in pixels: a 200 by 200 image with 60 on each side and no bottom margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200,200);
        layoutParams.leftMargin = 60;
        layoutParams.rightMargin = 60;
        layoutParams.bottomMargin = 0;
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    @Override
    protected void onResume() {
        // Set before the super call in both onResume and onPause, so the flag already shows the
        // new state while the superclass runs.
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy releases the base's message-count receiver; this line then releases this
        // class's two.
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver(){
        if(!mSkipCircleReceiverTag){
            IntentFilter filter = new IntentFilter();
            mSkipCircleReceiverTag = true;
            filter.addAction("jhskipcircle.action");
            ContextCompat.registerReceiver(this, mySkipCircleBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            mySkipCircleBroadCastReceiver.setOnSkipCircleReceiveLinstener(new MySkipCircleBroadCastReceiver.OnSkipCircleReceiveLinstener() {
                @Override
                public void onReceive(int jpushType, String content) {
                    // Types other than 1, 4, 5 and 6 are ignored. Only type 4 uses content, which
                    // it passes to the dialog.
                    if(jpushType == 1) {    //收到评论推送
                        Intent intent = new Intent(TestBottomTabBaseActivity.this, PingLunActivity.class);
                        TestBottomTabBaseActivity.this.startActivity(intent);
                    } else if(jpushType == 4){  //显示关注弹窗
                        Utils.showAttentionDialog(TestBottomTabBaseActivity.this, content);
                    } else if(jpushType == 5){  //收到点赞推送
                        Intent intent = new Intent(TestBottomTabBaseActivity.this, ZanActivity.class);
                        TestBottomTabBaseActivity.this.startActivity(intent);
                    } else if(jpushType == 6){  //关注此人
                        Intent intent = new Intent(TestBottomTabBaseActivity.this, AtttentionActivity.class);
                        TestBottomTabBaseActivity.this.startActivity(intent);
                    }
                }
            });
        }

        if(!mClosedTcpReceiverTag){
            IntentFilter filter = new IntentFilter();
            mClosedTcpReceiverTag = true;
            filter.addAction("closedtcp.action");
            ContextCompat.registerReceiver(this, myClosedTcpBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            myClosedTcpBroadCastReceiver.setOnSkipCircleReceiveLinstener(new MyClosedTcpBroadCastReceiver.OnClosedTcpReceiveLinstener() {
                @Override
                public void onReceive(int status) {
                    // The null check plus clearing the field means a status-0 broadcast stops the
                    // socket manager once; later ones do nothing until socketManager is set again,
                    // and any other status never acts.
                    if(status == 0 && socketManager!=null) {    //关闭tcp通道
                        socketManager.stopSocketManager();
                        socketManager = null;
                    }
                }
            });
        }

    }

    private void unregisterReceiver(){
        // Each receiver is unregistered only if its flag shows it was registered, because
        // unregistering an unknown receiver throws.
        if(mSkipCircleReceiverTag){
            mSkipCircleReceiverTag = false;
            unregisterReceiver(mySkipCircleBroadCastReceiver);
        }

        if(mClosedTcpReceiverTag){
            mClosedTcpReceiverTag = false;
            unregisterReceiver(myClosedTcpBroadCastReceiver);
        }

    }

}
