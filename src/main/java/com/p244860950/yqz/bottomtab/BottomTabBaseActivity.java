/*
 * Hosts a paged screen whose pages come from a subclass's fragment list and whose bottom bar comes
 * from its tab list, with an optional centre view. initView sets the layout, starts JPush and
 * registers a receiver for unread-message counts. It then links pager and bar both ways: a tab tap
 * moves the pager without animation, and a page change moves the bar highlight. The receiver is
 * registered in initView and released in onDestroy, guarded by a flag. Subclasses must supply
 * createTabItemViews and createFragments, which are read during initView.
 */
package com.p244860950.yqz.bottomtab;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.p244860950.im.listener.MyMessageCountBroadCastReceiver;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.view.BottomTabView;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.yqz.R;

import java.util.List;

public abstract class BottomTabBaseActivity extends BaseActivity {

    MyViewPager viewPager;
    BottomTabView bottomTabView;
    FragmentPagerAdapter pagerAdapter;

    private MyMessageCountBroadCastReceiver myMessageCountBroadCastReceiver;
    /**
     * True only between registration and unregistration. Both helpers check it, so a repeated
     * register call is skipped and a never-registered receiver is never unregistered, which the
     * platform would reject with an exception.
     */
    private boolean mMessageCountReceiverTag = false;      //广播接受者标识

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_base_bottom_tab);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // The receiver must exist before registerReceiver runs, since registration hands this
        // instance to the platform.
        myMessageCountBroadCastReceiver = new MyMessageCountBroadCastReceiver();
        registerReceiver();

        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        bottomTabView = (BottomTabView) findViewById(R.id.bottomTabView);
        bottomTabView.setVisibility(View.VISIBLE);

        // getItem and getCount both call createFragments, so that list alone decides how many
        // pages there are and which fragment each index gives.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragments().get(position);
            }

            @Override
            public int getCount() {
                return createFragments().size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one in memory instead of the default
        // one.
        viewPager.setOffscreenPageLimit(3);

        // With a centre view the bar gets it alongside the tabs; otherwise only the tab list is
        // set.
        if(getCenterView() == null) {
            bottomTabView.setTabItemViews(createTabItemViews());
        } else {
            bottomTabView.setTabItemViews(createTabItemViews(), getCenterView());
        }

        bottomTabView.setOnTabItemSelectListener(new BottomTabView.OnTabItemSelectListener() {
            @Override
            public void onTabItemSelect(int position) {
                viewPager.setCurrentItem(position,false);
                // Only position 1 sends the jhrefresh.action broadcast; other positions just
                // change the page.
                if(position==1){        //学车
                    Intent intent = new Intent("jhrefresh.action");
                    sendBroadcast(intent);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step when the page changes by swiping or by setCurrentItem, not
                // only by tab taps.
                bottomTabView.updatePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on page 1. This goes to the pager directly, not through the tab listener, so no
        // refresh broadcast is sent for it.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void initData() throws Exception {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the fragment that getItem returns for the current page index,
        // before the superclass handles it.
        pagerAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the flag check makes it do nothing if registration never
        // happened.
        unregisterReceiver();
    }

    private void registerReceiver(){
        if(!mMessageCountReceiverTag){
            IntentFilter filter = new IntentFilter();
            mMessageCountReceiverTag = true;
            filter.addAction("msgcount.action");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The listener is
            // set later in the same main-thread call, so it is in place before any broadcast is
            // delivered.
            ContextCompat.registerReceiver(this, myMessageCountBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            myMessageCountBroadCastReceiver.setOnMessageCountReceiveLinstener(new MyMessageCountBroadCastReceiver.OnMessageCountReceiveLinstener() {
                @Override
                public void onReceive(int count, boolean isShow) {
                    // Updates the badge on tab index 2 (the third tab), passing the count as a
                    // string and isShow as the broadcast gave it.
                    bottomTabView.setMessageCountDot(2, isShow, String.valueOf(count));
                }
            });
        }

    }

    private void unregisterReceiver(){
        if(mMessageCountReceiverTag){
            mMessageCountReceiverTag = false;
            unregisterReceiver(myMessageCountBroadCastReceiver);
        }
    }

    protected abstract List<BottomTabView.TabItemView> createTabItemViews();

    protected abstract List<Fragment> createFragments();

    /**
     * Returning null means no centre view. initView calls this twice, once to test for null and
     * once to attach the result, so an override is built anew on each call.
     */
    protected View getCenterView(){
        return null;
    }

}
