/*
 * Holds helpers for activity UI and for a socket byte protocol. Two dialogs inflate app layouts,
 * and showPermissionDialog passes its button clicks to an OnDialogClick callback. hideKeyBoard
 * dismisses the soft keyboard, and isIP validates dotted IPv4 text. arr frames a UTF-8 string
 * behind a four-byte header. byteArrayToInt and intToByteArray convert between an int and four
 * big-endian bytes.
 */
package com.p244860950.myapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.p244860950.yqz.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {


    /**
     * Callback for showPermissionDialog: dialogInnerSure runs for the ok button and
     * dialogInnerBack for cancel.
     */
    public interface OnDialogClick {
        void dialogInnerBack();

        void dialogInnerSure();
    }
    public static void showPermissionDialog(Activity context, String msg, OnDialogClick onDialogClick) {
        final Dialog mDialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_apply_permissions, null);
        mDialog.setContentView(view);
        mDialog.show();
        TextView textView = view.findViewById(R.id.content);
        textView.setText(msg);
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before cancel, so it sees the dialog still open; onDialogClick
                // must be non-null or the click throws.
                onDialogClick.dialogInnerSure();
                mDialog.cancel();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogClick.dialogInnerBack();
                mDialog.cancel();
            }
        });
    }

    /*********************************************************
     *   隐藏键盘
     *********************************************************/
    public static void hideKeyBoard(AppCompatActivity context) {
        InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus or when the focused view's window token is null.
        if (imm.isActive() && context.getCurrentFocus() != null){
            if (context.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }



    /***************************************************************************
     *  验证IP的正则
     ***************************************************************************/

    public static boolean isIP(String addr)
    {
        if(addr.length() < 7 || addr.length() > 15 || "".equals(addr))
        {
            return false;
        }
        /**
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(addr);
        boolean ipAddress = mat.matches();

        return ipAddress;
    }

    /*********************************************************
     *  显示socket提示对话框
     *********************************************************/
    public static void DialogHintSocket(Context context){
        // show() comes first, so the window exists and the custom layout replaces the default one
        // before the button is looked up.
        AlertDialog dialog=new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_hint_soket);
        dialog.getWindow().findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * 包装发送的数据
     * @param data
     * @return
     */
    public static byte[] arr(String data, byte type) {
        // Header byte 0 is always 1 and byte 1 is the type. The length counts UTF-8 bytes, not
        // characters. If the encoding throws, null is returned.
        byte[] result = null;
        try {
            byte[] head = new byte[4];
            head[0] = (byte) (1);
            head[1] = type;//设置包类型
            /*--------------包长度-------------------*/
            byte[] arr = data.getBytes("UTF-8");
            result = new byte[arr.length + 4];
            int length = arr.length;
            // The length is stored in base 127 with the high digit in byte 3. For 300 bytes,
            // 300/127 = 2 and 300%127 = 46, so head[2]=46 and head[3]=2, read back as 2*127+46.
            // head[3] stays a non-negative byte only up to 16255 bytes.
            head[3] = (byte) (length / 127);
            head[2] = (byte) (length % 127);
            /*--------------包长度-------------------*/
            //把4byte的包头和data添加到result中
            System.arraycopy(head, 0, result, 0, head.length);
            System.arraycopy(arr, 0, result, head.length, arr.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 用指定字节填充byte数组
     * @param bs
     */
    public static byte[] setByteArray(byte[] bs,byte index) {
        // Fills the given array in place and returns that same array.
        for (int i = 0; i < bs.length; i++) {
            bs[i] = index;
        }
        return bs;
    }
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        // Reads b[0..3] big-endian. Masking with 0xFF stops sign extension, so {0,0,1,(byte)0xFF}
        // gives 256+255 = 511. b needs at least four elements.
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;//往高位游
        }
        return value;
    }
    public static byte[] intToByteArray(int a) {
        // Inverse of byteArrayToInt: 511 becomes {0,0,1,(byte)0xFF}, with the high byte first.
        return new byte[]{
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }
}
