/*
 * Builds JT808 byte arrays through JTT808Packet.array() for two requests: a heartbeat with an
 * empty body and a platform login/logout record. Both take the next value of the serial counter
 * shared through JTT808Util.getSerialNumber, and both read the terminal number from the stored
 * "phonenumber" setting. The login/logout body is filled from settings in the "yunautoUSP" store,
 * where the "iscoach" value decides between student and coach fields. The integer constants are
 * command words and operation codes for these messages.
 */
package com.p244860950.yqz.xy808;

import android.text.TextUtils;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.BytesUtil;
import com.p244860950.yqz.bean.PlateFormStudentLoginOutRequestBody;
import com.p244860950.yqz.bean.RawBody;

import java.nio.charset.StandardCharsets;

public class ProtocolJT808 {

    /**
     * Command words for the packet's command field. Protocal_JT_Heardbeat uses the heartbeat one,
     * and Protocal_Login sends whatever command its caller passes.
     */
    public static final int PROTOCAL_JT_CENTER_ACK_COMMON = 0x8001;
    public static final int PROTOCAL_JT_TERMINAL_HEARTBEAT = 0x2;
    public static final int PROTOCAL_COACH_LOGIN = 0x8601;
    public static final int PROTOCAL_COACH_LOGOUT = 0x8602;
    public static final int PROTOCAL_COACH_LOGIN_SUCCESS = 0x8603;
    public static final int PROTOCAL_STUDENT_LOGIN = 0x8604;
    public static final int PROTOCAL_STRUDENT_LOGOUT = 0x8605;
    public static final int PROTOCAL_STUDENT_LOGIN_SUCCESS = 0x8606;

    /**
     * Operation codes; a value passed as driveType is cast to a byte, which keeps values up to 127
     * unchanged.
     */
    public static final int COACH_LOGIN = 1,COACH_LOGOUT = 2;
    public static final int STUDENT_LOGIN = 17,STUDENT_LOGOUT = 18,STUDENT_OTHER_LOGOUT = 19;

    //获得心跳数据包
    public static byte[] Protocal_JT_Heardbeat() {
        // Each heartbeat uses up one serial number. Unlike the login packet, it sets no flag or
        // body length, uses version 0x80 with a RawBody, and falls back to the terminal number "0"
        // when none is stored.
        JTT808Packet packet = new JTT808Packet();
        packet.setBody(new RawBody());
        packet.setCommand(PROTOCAL_JT_TERMINAL_HEARTBEAT);
        packet.setProtocolVersion((byte) 0x80);
        packet.setSerialNumber(JTT808Util.getSerialNumber(1));
        packet.setNumber(IApp.getStringValue("yunautoUSP", "phonenumber", "0"));
        packet.setYl((byte) 0x00);
        return packet.array();
    }
    //平台登入登出数据包
    public static byte[] Protocal_Login(int driveType,int command) {
        // Settings are read again on every call, so the packet reflects whatever the store holds
        // at that moment.
        PlateFormStudentLoginOutRequestBody plateFormStudentLoginOutRequestBody = new PlateFormStudentLoginOutRequestBody();
        plateFormStudentLoginOutRequestBody.setOptionType((byte) driveType);//设置登入登出位
        int driverId = IApp.getIntValue("yunautoUSP", "iscoach", 0);
        // Zero selects the student fields. Any other stored value takes the coach branch, whose
        // number and name still go through setStudentBh and setName.
        if (driverId == 0){//学员
            String stunum = IApp.getStringValue("yunautoUSP", "studystunum", "");
            if (TextUtils.isEmpty(stunum)){
                // A missing number becomes sixteen ASCII '0' characters; getBytes here uses the
                // platform default charset, while the names are encoded as UTF-8.
                stunum = "0000000000000000";
                plateFormStudentLoginOutRequestBody.setStudentBh(stunum.getBytes());
            }else {
                plateFormStudentLoginOutRequestBody.setStudentBh(stunum.getBytes());

            }
            // The name is encoded as UTF-8 before BytesUtil.padRight takes it to 24 bytes with
            // zero-byte fill, so each common Chinese character counts three bytes toward that
            // length.
            plateFormStudentLoginOutRequestBody.setName(BytesUtil.padRight(IApp.getStringValue("yunautoUSP", "studystuname", "").getBytes(StandardCharsets.UTF_8),24,BytesUtil.hex2byte("00")));
        }else{//教练
            String coachnum = IApp.getStringValue("yunautoUSP", "studycoachnum", "");
            if (TextUtils.isEmpty(coachnum)){
                coachnum = "0000000000000000";
                plateFormStudentLoginOutRequestBody.setStudentBh(coachnum.getBytes());
            }else {
                plateFormStudentLoginOutRequestBody.setStudentBh(coachnum.getBytes());
            }
            plateFormStudentLoginOutRequestBody.setName(BytesUtil.padRight(IApp.getStringValue("yunautoUSP", "studycoachname", "").getBytes(StandardCharsets.UTF_8),24,BytesUtil.hex2byte("00")));

        }
        // Epoch milliseconds written as a hex string, as the body parses it.
        plateFormStudentLoginOutRequestBody.setCurrentTime(Long.toHexString(System.currentTimeMillis()));//时间戳
        // studykm is read twice: here it is cast to a byte, and below it is read again as an int
        // to pick the device-number rule.
        plateFormStudentLoginOutRequestBody.setKm((byte) IApp.getIntValue("yunautoUSP","studykm",0));

        //身份证号
        plateFormStudentLoginOutRequestBody.setPersonNumber("000000000000000000".getBytes());
        //补登设备号
        int kemu = IApp.getIntValue("yunautoUSP", "studykm", 0);
        if (kemu == 1 || kemu == 4){
            plateFormStudentLoginOutRequestBody.setDevnum("0000000000000000");//科目一和科目四设备号全为"0"
        }else {
            String setDevnum = IApp.getStringValue("yunautoUSP", "studydevnum", "");
            // For other subjects the stored device number is sent as-is, with the same
            // sixteen-zero fallback when it is empty.
            if (TextUtils.isEmpty(setDevnum)){
                plateFormStudentLoginOutRequestBody.setDevnum("0000000000000000");
            }else {
                plateFormStudentLoginOutRequestBody.setDevnum(setDevnum);
            }

        }
        JTT808Packet packet = new JTT808Packet();
        // Version 0x08 and flag 1 are set only on this packet. The body length is copied from
        // size() after every body field has been filled.
        packet.setProtocolVersion((byte) 0x08);
        packet.setFlag(1);
        packet.setCommand(command);
        packet.setBody(plateFormStudentLoginOutRequestBody);
        packet.setBodyLength(plateFormStudentLoginOutRequestBody.size());
        // Logins draw from the same counter as heartbeats, so the two kinds of packet share one
        // serial sequence.
        packet.setSerialNumber(JTT808Util.getSerialNumber(1));
        packet.setNumber(IApp.getStringValue("yunautoUSP", "phonenumber", "0"));
        return packet.array();
    }

}
