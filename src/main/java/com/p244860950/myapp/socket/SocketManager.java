/*
 * Keeps one long-lived connection to a JT/T 808 style server, rebuilding 0x7e-delimited frames
 * from received bytes and sending heartbeats and login/logout messages. The socket callback writes
 * incoming bytes into a circular buffer, finds complete frames and posts their position to a
 * private looper thread. That thread also runs a one-second tick, which reconnects while the link
 * is down and, while it is up, paces heartbeats, drops the link after unanswered ones and resends
 * an unanswered login/logout. Decoded packets update the heartbeat counters and the login/logout
 * flags and are passed to registered NetAckListener objects.
 */
package com.p244860950.myapp.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.p244860950.myapp.utils.ByteTool;
import com.p244860950.myapp.utils.ByteUtil;
import com.p244860950.myapp.utils.BytesUtil;
import com.p244860950.yqz.bean.CoachLoginOrLogoutCallBackBody;
import com.p244860950.yqz.bean.PlatformUniversalReplyBody;
import com.p244860950.yqz.bean.RawBody;
import com.p244860950.yqz.bean.StudentLoginOrLogoutCallBackBody;
import com.p244860950.yqz.listener.NetAckListener;
import com.p244860950.yqz.xy808.JTT808Packet;
import com.p244860950.yqz.xy808.JTT808Util;
import com.p244860950.yqz.xy808.ProtocolJT808;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class SocketManager {
    public static final String TAG = "SocketManager";
    public static Context mContext;
    /**
     * Size of the circular receive buffer; every read and write index is taken modulo this value.
     */
    public static final int RECEIVE_MAX_BUFFER_SIZE = 10240;//接收buf最大长度，接收使用循环buf
    /**
     * Number of one-second ticks between timed heartbeats; zero or a negative value turns timed
     * heartbeats off.
     */
    int heartbeatInterval;

    boolean socketConnected;
    /**
     * Timed heartbeats sent since the last heartbeat reply; the link is dropped once it exceeds
     * HEATBEAT_LOST_MAX_CNT.
     */
    int heartbeatLostCount;
    /**
     * Ticks since the last heartbeat was sent or since any packet arrived, because
     * handleReceivedPacket resets it to zero.
     */
    int heartbeatCount;
    /**
     * Ticks left before the next connect attempt while disconnected; zero means an attempt is made
     * on the next tick.
     */
    public int mNetConnectDelayTime;
    boolean needFirstHeartbeat;
    SocketClient socketClient;
    private int mProtocol;
    private String mIP;
    private int mPort;
    private byte[] mReceiveData = new byte[RECEIVE_MAX_BUFFER_SIZE];
    /**
     * Next write position in mReceiveData; bytes from mReceiveDataIndexR up to here have not yet
     * been taken out as a complete frame.
     */
    private int mReceiveDataIndexW;
    private int mReceiveDataIndexR;

    private SocketManagerThread mSocketManagerThread;

    private static final int HEATBEAT_LOST_MAX_CNT = 3;

    public SocketManager(Context context) {
        mContext = context;
        mProtocol = 1;
        String type = IApp.getStringValue("yunautoUSP", "pttype", "");
        // The pttype preference picks which default address and port apply when none is stored;
        // for any other value mIP stays null and mPort stays 0.
        if("1".equals(type)){
            mIP = IApp.getStringValue("Setting_SP", "s_tcp_ip", Keys.mk_tcp_ip_cf);
            mPort = IApp.getIntValue("Setting_SP", "s_tcp_port", Keys.mk_tcp_port_cf);
        } else if("2".equals(type)){
            mIP = IApp.getStringValue("Setting_SP", "s_tcp_ip", Keys.mk_tcp_ip_hle);
            mPort = IApp.getIntValue("Setting_SP", "s_tcp_port", Keys.mk_tcp_port_hle);
        } else if("4".equals(type)){
            mIP = IApp.getStringValue("Setting_SP", "s_tcp_ip", Keys.mk_tcp_ip_sd);
            mPort = IApp.getIntValue("Setting_SP", "s_tcp_port", Keys.mk_tcp_port_sd);
        }
        heartbeatInterval = IApp.getIntValue("Setting_SP", "s_timing_heartbeat", Keys.mk_timing_heartbeat);
        socketConnected = false;
        heartbeatLostCount = 0;
        heartbeatCount = 0;
        mNetConnectDelayTime = 0;
        needFirstHeartbeat = true;

        // The tick thread is started here, and the constructor leaves mNetConnectDelayTime at 0,
        // so the first tick asks for a connection.
        mSocketManagerThread = new SocketManagerThread();
        mSocketManagerThread.start();

        socketClient = creatSocket(mProtocol, mIP, mPort, socketCallback);
    }

    private static SocketManager mSocketManager;

    /**
     * Builds the single shared manager on first call; stopSocketManager clears it, so a later call
     * builds a new manager with a fresh thread and client.
     */
    public static SocketManager getInstance(Context context) {
        if (mSocketManager == null) {
            synchronized (SocketManager.class) {
                Log.w(TAG, "getInstance mSocketManager = " + mSocketManager);
                if (mSocketManager == null) {
                    Log.i("sockettss----------","socket实例化");
                    mContext = context;
                    mSocketManager = new SocketManager(context);
                }
            }
        }
        return mSocketManager;
    }

    private SocketClient creatSocket(int protocol, String ip, int port, ClientCallback callback) {
        SocketClient socketClient = new SocketClient(protocol, ip, port, callback);
        return socketClient;
    }

    private void reqConnectToMainSocket() {
        socketClient.reqConnect(mProtocol, mIP, mPort);
        // Restarts the countdown so that, while the link stays down, another connect request is
        // made only after ten more ticks.
        mNetConnectDelayTime = 10;//连接定时 10秒
    }

    /*
     *  检查连接信息
     */
    public boolean getSocketConnect() {
        return socketConnected;
    }

    /**
     * Stops the tick thread's looper, asks the client to disconnect and clears the shared
     * instance, in that order.
     */
    public void stopSocketManager() {
        Log.i("sockettss----------","socket断开");
        if (mSocketManagerThread != null) {
            mSocketManagerThread.cancel();
            mSocketManagerThread = null;
        }

        if (socketClient != null) {
            socketClient.reqDisConnect();
            socketClient = null;
        }

        if (mSocketManager != null) {
            mSocketManager = null;
        }
    }

    private void initReceiveDataBuf() {
        // Clears leftover bytes and rewinds both indexes so a partial frame from an earlier
        // connection is never joined to new data.
        mReceiveData = ByteTool.setByteArray(mReceiveData, (byte) 0);
        mReceiveDataIndexW = 0;
        mReceiveDataIndexR = 0;
    }

    ClientCallback socketCallback = new ClientCallback() {

        @Override
        public void connected() {
            super.connected();
            Log.d(TAG, "ReceiverCallback connected...");
            initReceiveDataBuf();

            NioDatagramAcceptor acceptor = new NioDatagramAcceptor();

            acceptor.getSessionConfig().setReadBufferSize(4096);
            acceptor.dispose();

            // A new connection starts with no missed heartbeats and asks for an early heartbeat,
            // which dutyNetLinkPro sends when heartbeatCount equals 1.
            heartbeatLostCount = 0;
            socketConnected = true;
            needFirstHeartbeat = true;

            // Other components learn the link state from this broadcast, whose mState extra is
            // either "connected" or "not connected".
            Intent intent = new Intent("socketState.action");
            intent.putExtra("mState", "connected");
            SocketManager.mContext.sendBroadcast(intent);

        }

        @Override
        public void receive(int length, byte[] data) {
            super.receive(length, data);

            int indexW, indexR;
            int blen;
            int ps = -1, pe = -1;
            int i, k;

            // The new bytes are appended at the write index, and the returned value becomes the
            // new write index.
            mReceiveDataIndexW = ByteUtil.LoopBufferCopyS(mReceiveData, data, length, mReceiveDataIndexW, RECEIVE_MAX_BUFFER_SIZE);

            indexW = mReceiveDataIndexW;
            indexR = mReceiveDataIndexR;
            // Counts the bytes still to scan, allowing for wrap-around; for example W=5 and
            // R=10235 give (5+10240-10235)%10240 = 10 bytes.
            blen = (indexW + RECEIVE_MAX_BUFFER_SIZE - indexR) % RECEIVE_MAX_BUFFER_SIZE;

            // 0 means no 0x7e seen yet, 1 means a start byte is held in ps, and 2 means a frame
            // has just been completed.
            int state = 0;//0-01-012

            // 在循环buf中查找以0x7e为首尾的数据帧
            for (i = indexR; blen > 0; ++i, blen--) {
                i %= RECEIVE_MAX_BUFFER_SIZE;
                if (mReceiveData[i] == 0x7e) {
                    if (state == 0 || state == 2) {
                        ps = i;
                        state = 1;
                    } else {
                        pe = i;
                        // Frame length including both delimiters, allowing for wrap-around; with
                        // ps=10238 and pe=1 it is (1+10240-10238)%10240+1 = 4.
                        k = (pe + RECEIVE_MAX_BUFFER_SIZE - ps) % RECEIVE_MAX_BUFFER_SIZE + 1;
                        // Two adjacent 0x7e bytes enclose nothing, so the second one is taken as
                        // the start of the next frame instead.
                        if (k <= 2) {
                            ps = i;
                            state = 1;
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_DATA_RECEVE;
                            // The message carries only the payload position and length without
                            // delimiters, for example ps=10 and pe=13 give arg1=11 and arg2=2; the
                            // bytes are copied out later on the tick thread.
                            msg.arg1 = (ps + 1) % RECEIVE_MAX_BUFFER_SIZE;
                            msg.arg2 = k - 2;
                            mSocketManagerThread.mReceiveHandler.sendMessage(msg);
                            state = 2;
                        }
                    }
                }
            }

            // After a complete frame, reading resumes just past its closing delimiter; with an
            // unfinished frame it resumes at the held start byte, so the next call scans that
            // frame again from its start. With no 0x7e found, the read index stays where it was.
            if (state == 2) {
                mReceiveDataIndexR = (pe + 1) % RECEIVE_MAX_BUFFER_SIZE;
            } else if (state == 1) {
                mReceiveDataIndexR = ps;
            }

        }

        @Override
        public void disconnect() {
            super.disconnect();
            Log.d(TAG, "ReceiverCallback disconnect");
            socketConnected = false;

            Intent intent = new Intent("socketState.action");
            intent.putExtra("mState", "not connected");
            SocketManager.mContext.sendBroadcast(intent);

        }

    };

    /**
     * Serialises all uploads on mContext, and a non-heartbeat send made within 500 ms of the last
     * timed heartbeat first sleeps 500 ms on the calling thread.
     */
    public void upToServer(SocketClient socketClient, byte[] data, boolean heart) {
        if (!heart) {//非定时心跳包
            if (System.currentTimeMillis() - lasttimeheartmsg < 500) {//距上次心跳包的时间小于500毫秒， 那就休息500毫秒
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        } else {
            lasttimeheartmsg = System.currentTimeMillis();//定时心跳包的时间
        }
        if (socketClient != null) {
            synchronized (mContext) {
                socketClient.uploadToServer(data, data.length);
            }
        }
    }

    public boolean NetLinkCondition() {
        // True once the reconnect countdown has reached zero.
        return mNetConnectDelayTime == 0;
    }

    /**
     * Tick counter used to time login/logout resends; this class only ever increments it.
     */
    public int mCountdownSecond = 0;
    /**
     * While true, the tick resends the stored login/logout message; handleReceivedPacket clears it
     * on a student login reply when studykm is 1 or 4.
     */
    public boolean isNoAnswer = false;
    private long lasttimeheartmsg = 0;

    /**
     * Runs once per second on the tick thread. While disconnected it counts mNetConnectDelayTime
     * down and requests a connection when it reaches zero. While connected it sends a heartbeat
     * every heartbeatInterval ticks without an incoming packet; with an interval of 30 and no
     * replies, heartbeats go out at ticks 30, 60, 90 and 120, and at the fourth heartbeatLostCount
     * becomes 4 > 3, so the link is dropped.
     */
    private void dutyNetLinkPro() {
        if (!getSocketConnect()) {
            if (mNetConnectDelayTime > 0)
                mNetConnectDelayTime--;

            if (NetLinkCondition()) {
                Log.d(TAG, "------连接主服务器------");
                reqConnectToMainSocket();
            }
            return;
        } else {
            if (needFirstHeartbeat && heartbeatCount == 1) {
                needFirstHeartbeat = false;
                upToServer(socketClient, ProtocolJT808.Protocal_JT_Heardbeat(), true);
            }
            ++heartbeatCount;
            if (heartbeatCount >= heartbeatInterval && heartbeatInterval > 0) {
                upToServer(socketClient, ProtocolJT808.Protocal_JT_Heardbeat(), true);
                heartbeatCount = 0;
                ++heartbeatLostCount;
                if (heartbeatLostCount > HEATBEAT_LOST_MAX_CNT) {
                    socketClient.reqDisConnect();
                    heartbeatLostCount = 0;
                }
            }
        }

        // Only reached while connected, because the disconnected branch returns early.
        mCountdownSecond++;
        if (mCountdownSecond >= 3 && mCountdownSecond <= 10) {
            if (isNoAnswer) {
                // Within the 3 to 10 window a pending message is resent at most twice, at counts 3
                // and 7, using the identity and command stored by sendLoginOrLogoutMsg.
                if (mCountdownSecond == 3 || mCountdownSecond == 7) {
                    if (mSocketManager != null) {
                        mSocketManager.sendLoginOrLogoutMsg(mIdentityloginOrLogout, mCommand);
                    }
                }
            }
        }
    }

    public final static int MSG_TIME_OUT = 0x01;
    public final static int MSG_DATA_RECEVE = 0x02;

    /**
     * Tick period in milliseconds for MSG_TIME_OUT.
     */
    public final static int WAITING_TIMER_STEP = 1 * 1000;

    public class SocketManagerThread extends Thread {

        public Handler mReceiveHandler = null;

        public void run() {
            Looper.prepare();
            mReceiveHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_TIME_OUT:
                            // The next tick is queued before the work runs, so ticks continue even
                            // when dutyNetLinkPro returns early.
                            mReceiveHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, WAITING_TIMER_STEP);
                            dutyNetLinkPro();
                            break;
                        case MSG_DATA_RECEVE:
                            // Copies the payload out of the circular buffer; it must run before
                            // the receive callback overwrites that region with later data.
                            byte[] origin = getReceiveDataFrame(msg.arg1, msg.arg2);
                            origin = JTT808Util.antisense(origin);

                            // Only non-empty results are parsed, and only a non-empty packet
                            // reaches handleReceivedPacket.
                            if (origin != null && origin.length != 0) {
                                byte[] packet = JTT808Util.makeJTT808Packet(origin);
                                if (null != packet && packet.length != 0) {
                                    handleReceivedPacket(packet);
                                }
                            }
                            break;
                    }
                }
            };
            // The first tick is scheduled on this thread, once the handler exists.
            mReceiveHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, WAITING_TIMER_STEP);
            Looper.loop();
        }

        /**
         * Quitting the looper stops both the ticks and frame handling; messages still queued are
         * dropped.
         */
        public void cancel() {
            if (mReceiveHandler != null) {
                mReceiveHandler.getLooper().quit();
            }
        }
    }

    /**
     * Copies size bytes starting at index, wrapping at the buffer end, into a new array.
     */
    private byte[] getReceiveDataFrame(int index, int size) {
        byte[] data = new byte[size];
        ByteUtil.LoopBufferCopyR(data, mReceiveData, size, index, RECEIVE_MAX_BUFFER_SIZE, 0);
        return data;
    }

    private int mIdentityloginOrLogout;
    private int mCommand;
    /**
     * These four flags stop a repeated login/logout reply from reaching listeners twice;
     * sendLoginOrLogoutMsg sets them before each send to choose which reply state will be
     * delivered.
     */
    public boolean isSaveCoachLoginMsg = false;
    public boolean isSaveCoachLogoutMsg = false;
    public boolean isSaveStudentLoginMsg = false;
    public boolean isSaveStudentLogoutMsg = false;
    /**
     * 收到云端应答
     */
    void handleReceivedPacket(byte[] packet) {
        JTT808Packet<RawBody> packet1 = new JTT808Packet<RawBody>();

        packet1.setBody(new RawBody());

        packet1.from(packet);

        Log.d(TAG, "MsgID: " + BytesUtil.toHexString(packet1.getCommand(), 4));
        Log.d(TAG, "MsgAttribute: " + BytesUtil.toHexString(packet1.getFlag(), 4));
        byte[] bodyBytes = packet1.getBody().getRaw();
        // Any incoming packet restarts the heartbeat interval, so timed heartbeats are only sent
        // after heartbeatInterval ticks with no incoming data.
        heartbeatCount = 0;
        int mLogin = IApp.getIntValue("yunautoUSP", "studykm", 0);
        if (packet1.getCommand() == ProtocolJT808.PROTOCAL_STUDENT_LOGIN_SUCCESS) {
            if (mLogin == 1 || mLogin == 4) {
                isNoAnswer = false;
            }
        }
        switch (packet1.getCommand()) {
            case ProtocolJT808.PROTOCAL_JT_CENTER_ACK_COMMON: {
                PlatformUniversalReplyBody platformUniversalReplyBody = new PlatformUniversalReplyBody();

                platformUniversalReplyBody.from(bodyBytes);

                Log.d(TAG, "收到通用应答 ackID:" + BytesUtil.toHexString(platformUniversalReplyBody.getResponseCommand(), 4) + " result:" + (int) platformUniversalReplyBody.getResult());

                switch (platformUniversalReplyBody.getResponseCommand()) {
                    case ProtocolJT808.PROTOCAL_JT_TERMINAL_HEARTBEAT: {// 回复心跳包
                        // Only a server reply to a heartbeat resets the missed-heartbeat count.
                        heartbeatLostCount = 0;
                        break;
                    }
                    case ProtocolJT808.PROTOCAL_COACH_LOGIN: {
                        Log.d(TAG, "教练登录");
                        break;
                    }
                    case ProtocolJT808.PROTOCAL_COACH_LOGOUT: {
                        Log.d(TAG, "教练登出");
                        break;
                    }
                    case ProtocolJT808.PROTOCAL_STUDENT_LOGIN: {
                        Log.d(TAG, "学员登录");
                        break;
                    }
                    case ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT: {
                        Log.d(TAG, "学员登出");
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case ProtocolJT808.PROTOCAL_COACH_LOGIN_SUCCESS://教练登录登出应答
                CoachLoginOrLogoutCallBackBody callBackBody = new CoachLoginOrLogoutCallBackBody();
                callBackBody.from(bodyBytes);
                byte loginOrLogoutbackMode = callBackBody.getState();
                Log.d(TAG, "收到通用应答 ackID:" + packet1.getCommand() + ",result" + (int) callBackBody.getResult());
                //判断是否是ack
                if (loginOrLogoutbackMode == 1) {
                    // A state 1 reply is delivered once; further state 1 replies are ignored until
                    // a state 2 reply arrives or sendLoginOrLogoutMsg resets the flags.
                    if (!isSaveCoachLoginMsg) {
                        // Every registered listener receives the ack.
                        for (NetAckListener listener : mNetAckListener) {
                            Log.d(TAG, "收到通用应答 ackID:" + packet1.getCommand() + "处理中");
                            listener.onCoachLoginOrLogoutAck(callBackBody);
                        }
                        isSaveCoachLoginMsg = true;
                        isSaveCoachLogoutMsg = false;
                    }
                } else if (loginOrLogoutbackMode == 2) {
                    if (!isSaveCoachLogoutMsg) {
                        for (NetAckListener listener : mNetAckListener) {
                            Log.d(TAG, "收到通用应答 ackID:" + packet1.getCommand() + "处理中");
                            listener.onCoachLoginOrLogoutAck(callBackBody);
                        }
                        isSaveCoachLoginMsg = false;
                        isSaveCoachLogoutMsg = true;
                    }
                }
                break;
            case ProtocolJT808.PROTOCAL_STUDENT_LOGIN_SUCCESS://学员登录登出应答
                StudentLoginOrLogoutCallBackBody callBackBody1 = new StudentLoginOrLogoutCallBackBody();
                callBackBody1.from(bodyBytes);
                byte loginOrLogoutback = callBackBody1.getState();
                //判断是否是ack
                if (loginOrLogoutback == 1) {
                    if (!isSaveStudentLoginMsg) {
                        // The break inside this loop means only the first registered listener
                        // receives a student reply.
                        for (NetAckListener listener : mNetAckListener) {
                            Log.d(TAG, "收到通用应答 ackID:" + packet1.getCommand() + "处理中");
                            listener.onStudentLoginOrLogoutAck(callBackBody1);
                            break;
                        }
                        isSaveStudentLoginMsg = true;
                        isSaveStudentLogoutMsg = false;
                    }
                } else if (loginOrLogoutback == 2) {
                    // Same once-only rule as state 1, with the flag roles swapped.
                    if (!isSaveStudentLogoutMsg) {
                        for (NetAckListener listener : mNetAckListener) {
                            Log.d(TAG, "收到通用应答 ackID:" + packet1.getCommand() + "处理中");
                            listener.onStudentLoginOrLogoutAck(callBackBody1);
                            break;
                        }
                        isSaveStudentLoginMsg = false;
                        isSaveStudentLogoutMsg = true;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 教练登录成功；
     * 教练登出成功；
     * 学员登录成功；
     * 学员登出成功；
     * @param identityloginOrLogout 登录登出
     * @param command 登录登出的消息ID
     */
    public void sendLoginOrLogoutMsg(int identityloginOrLogout, int command) {
        // The iscoach preference decides whether the student flags or the coach flags are
        // prepared. For a logout the login flag is set, so only a state 2 reply is delivered; for
        // a login both flags are cleared, so either reply state is delivered.
        int flag = IApp.getIntValue("yunautoUSP", "iscoach", 0);
        if (flag == 0) {
            if (identityloginOrLogout == ProtocolJT808.STUDENT_LOGOUT) {
                isSaveStudentLoginMsg = true;
                isSaveStudentLogoutMsg = false;
            } else if (identityloginOrLogout == ProtocolJT808.STUDENT_LOGIN) {
                isSaveStudentLoginMsg = false;
                isSaveStudentLogoutMsg = false;
            }
        } else {
            if (identityloginOrLogout == ProtocolJT808.COACH_LOGOUT) {
                isSaveCoachLoginMsg = true;
                isSaveCoachLogoutMsg = false;
            } else if (identityloginOrLogout == ProtocolJT808.COACH_LOGIN) {
                isSaveCoachLoginMsg = false;
                isSaveCoachLogoutMsg = false;
            }
        }
        // Stored so dutyNetLinkPro can resend the same message while isNoAnswer is true.
        mIdentityloginOrLogout = identityloginOrLogout;
        mCommand = command;
        // Sent as a non-heartbeat, so it may wait 500 ms when a timed heartbeat went out just
        // before.
        upToServer(socketClient, ProtocolJT808.Protocal_Login(identityloginOrLogout, command), false);
    }

    /**
     * 用于通知应答
     */
    private final List<NetAckListener> mNetAckListener = new ArrayList<>();

    /**
     * 注册监听事件
     */
    public void registerNetAckListenerListener(NetAckListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // delivered reply.
        if (listener != null && !mNetAckListener.contains(listener)) {
            mNetAckListener.add(listener);
        }
    }

    /**
     * 注销监听事件
     */
    public void unregisteNetAckListenerListener(NetAckListener listener) {
        // Removes the listener if present; null is ignored.
        if (listener != null && !mNetAckListener.isEmpty()) {
            mNetAckListener.remove(listener);
        }
    }
}
