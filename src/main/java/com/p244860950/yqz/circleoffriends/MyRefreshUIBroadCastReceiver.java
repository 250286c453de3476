/*
 * Reads five extras from each broadcast and passes them, in one call, to the listener set through
 * setOnRefreshUIReceiveLinstener.
 */
package com.p244860950.yqz.circleoffriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 刷新点赞和回复的Ui
 */

public class MyRefreshUIBroadCastReceiver extends BroadcastReceiver {

    OnRefreshUIReceiveLinstener refreshUiListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing int extras default to 0 and a missing jhpllist yields null, so the listener must
        // accept both.
        int iszan = intent.getIntExtra("jhiszan", 0);
        int zannum = intent.getIntExtra("jhzannum", 0);
        int huifu = intent.getIntExtra("jhhuifu", 0);
        int position = intent.getIntExtra("jhposition", 0);
        String pllist = intent.getStringExtra("jhpllist");
        // Arguments are passed in the order iszan, zannum, huifu, position, pllist, matching the
        // interface.
        refreshUiListener.onReceive(iszan, zannum, huifu,position, pllist);
    }

    public interface OnRefreshUIReceiveLinstener {
        void onReceive(int isZan, int zanNum, int huifuNum, int position, String pllist);
    }

    public void setOnRefreshUIReceiveLinstener(OnRefreshUIReceiveLinstener linstener) {
        refreshUiListener = linstener;
    }
}
