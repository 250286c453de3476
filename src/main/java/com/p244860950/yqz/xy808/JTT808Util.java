/*
 * Static helpers for building and reading JT808 frames. Two process-wide atomic counters hand out
 * 16-bit serial numbers. On the send side, xor fills the checksum slot of a flag-wrapped frame
 * before escape rewrites 0x7e and 0x7d between the flags, since escaping shifts byte positions;
 * antisense reverses the escaping on receipt. makeJTT808Packet checks a message's trailing
 * checksum and wraps it in 0x7e flags. The signing methods open a Base64 PKCS12 certificate and
 * sign through PfxUtil, packState assembles the status bit field, and the reply-info methods turn
 * platform reply codes into text.
 */
package com.p244860950.yqz.xy808;

import android.location.Location;
import android.util.Base64;

import com.p244860950.myapp.utils.ByteTool;
import com.p244860950.myapp.utils.PfxUtil;
import com.p244860950.myapp.utils.TelematicsFunctionUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

public class JTT808Util {
    /**
     * Shared by every caller of getSerialNumber across the process; only its low 16 bits are ever
     * handed out.
     */
    private static AtomicInteger serialNumber = new AtomicInteger(0);

    /**
     * 获取808协议的正式当前流水号
     *
     * @param add 增量step
     * @return 当前流水号
     */
    public static int getSerialNumber(int add) {
        // getAndAdd returns the value before adding, so with a step of 1 the calls yield 0, 1, 2
        // and so on, and a step of 0 reads without advancing. The mask wraps 65535 back to 0, and
        // because 2^32 is a multiple of 65536 the sequence stays continuous even after the int
        // itself overflows.
        return serialNumber.getAndAdd(add) & 0x0000FFFF;
    }

    private static AtomicInteger dtPackageSerialNum = new AtomicInteger(0);

    public static int getDTPackageSerialNum() {
        // Unlike getSerialNumber this counter is incremented first, so the first value returned is
        // 1; after 65535 it yields 0.
        return dtPackageSerialNum.incrementAndGet() & 0xFFFF;
    }

    private static AtomicInteger mPhotoSerialNumber = new AtomicInteger(0);


    /**
     * 获取字符数据签名
     *
     * @param certAsBase64 base64格式的证书
     * @param password     证书密码
     * @param data         待签名数据
     * @return 签名字符
     * @throws Exception 签名失败
     */
    public static String getCheckStr(String certAsBase64, String password, byte[] data) throws Exception {
        // The certificate arrives as Base64 text and is opened as a PKCS12 store with the same
        // password that later unlocks the private key.
        byte[] encodeCert = Base64.decode(certAsBase64, Base64.DEFAULT);
        KeyStore ks = PfxUtil.getKeyStore(password, encodeCert, "PKCS12");
        Enumeration<String> ksEnum = ks.aliases();
        // Only the first alias the enumeration yields is used, and any further entries are
        // ignored; a store with no alias throws RuntimeException instead of signing.
        if (ksEnum.hasMoreElements()) {
            String keyAlias = ksEnum.nextElement();
            PrivateKey priKey = PfxUtil.getPrivateKey(ks, keyAlias, password);
            return PfxUtil.sign(data, priKey);
        } else {
            throw new RuntimeException("no alias found");
        }
    }

    /**
     * 获取字节数据签名
     *
     * @param certAsBase64 base64格式的证书
     * @param password     证书密码
     * @param data         待签名数据
     * @return 签名亦或后字节
     * @throws Exception 签名失败
     */
    public static byte[] getCheckStrBytes(String certAsBase64, String password, byte[] data) throws Exception {
        // Same key lookup as getCheckStr; only the last call differs, returning PfxUtil.signBytes
        // output instead of a string.
        byte[] encodeCert = Base64.decode(certAsBase64, Base64.DEFAULT);
        KeyStore ks = PfxUtil.getKeyStore(password, encodeCert, "PKCS12");
        Enumeration<String> ksEnum = ks.aliases();
        if (ksEnum.hasMoreElements()) {
            String keyAlias = ksEnum.nextElement();
            PrivateKey priKey = PfxUtil.getPrivateKey(ks, keyAlias, password);
            return PfxUtil.signBytes(data, priKey);
        } else {
            throw new RuntimeException("no alias found");
        }
    }


    /**
     * 获取字节数据签名
     *
     * @param priKey 私钥
     * @param data   待签名数据
     * @return 签名亦或后字节
     * @throws Exception 签名失败
     */
    public static byte[] getCheckStrBytes(PrivateKey priKey, byte[] data) throws Exception {
        byte[] b = PfxUtil.signBytes(data, priKey);
        return b;
    }

    /**
     * 异或校验
     *
     * @param data 除去开始开始结束位置，异或后存放在倒数第二个字节位
     */
    public static void xor(byte[] data) {
        // The slot's old value is never read, because the loop stops before index end. Example:
        // {0x7e, 0x01, 0x02, 0x00, 0x7e} gives end = 3 and 0x01 ^ 0x02 = 0x03, which is stored at
        // index 3.
        int start = 1;//需要除去开始字节
        int end = data.length - 2;//最后两个字节分别是待异或值和结尾标志，
        byte result = 0;
        for (int i = start; i < end; i++) {
            result ^= data[i];
        }
        data[end] = result;
    }

    /**
     * 对数组进行转义
     * 标志位 7E 的转换:
     * 对 7E 前的字节进行一次异或完成之后，根据 “7d 02”代替”7e”，“7d 01”代表”7d” .
     * 序列。
     * 从而保证了在这之间的字节不出现 7E.
     * 在字节流中，除首尾的标志位不转义，其它
     * 原消息
     * 封装后
     * 0x7e
     * 0x7d 后紧跟 0x02
     * 0x7d
     * 0x7d 后紧跟 0x01
     *
     * @param data
     * @return
     */
    public static byte[] escape(byte[] data) {
        // The input must be a whole frame with a flag at each end, because the first and last
        // bytes are copied unescaped; an empty array throws on data[0].
        int length = data.length;
        ByteBuffer buffer = ByteBuffer.allocate(length * 2);//防止最坏的情况出现，每个字节都是标识位 0x7e
        buffer.put(data[0]);//开始的标志位
        // Example: {0x7e, 0x30, 0x7e, 0x7d, 0x7e} becomes {0x7e, 0x30, 0x7d, 0x02, 0x7d, 0x01,
        // 0x7e}. Body bytes at most double and the flags add two, so the output is at most
        // 2*length - 2 bytes.
        for (int i = 1; i < length - 1; i++) {
            byte b = data[i];
            if (b == 0x7e) {
                buffer.put((byte) 0x7d);
                buffer.put((byte) 0x02);
            } else if (b == 0x7d) {
                buffer.put(b);
                buffer.put((byte) 0x01);
            } else {
                buffer.put(b);
            }
        }
        buffer.put(data[length - 1]);//结束的标志位
        ((Buffer) buffer).flip();
        // After flip the limit equals the number of bytes written, so the result is trimmed to the
        // escaped length rather than the full allocation.
        byte[] result = new byte[buffer.limit()];
        buffer.get(result);
        return result;
    }

    /**
     * 在接收方，接收完一帧后（一帧以 0x7e 开始并以 0x7e 结束）,首先恢复”0x7d 后紧随一个 0x02”为 0x7e 的字节，
     * 然后恢复”0x7d 后跟一个 0x01”为 0x7d 的字节。
     * 0x7d 后无字节或跟随其他字节时返回 null。
     *
     * @param data
     * @return
     */
    public static byte[] antisense(byte[] data) {
        // Every byte is scanned, including the 0x7e flags, which pass through unchanged. The
        // output is never longer than the input, so data.length is enough space. Example: {0x7e,
        // 0x7d, 0x02, 0x7d, 0x01, 0x7e} becomes {0x7e, 0x7e, 0x7d, 0x7e}.
        ByteBuffer wrap = ByteBuffer.wrap(data);
        ByteBuffer allocate = ByteBuffer.allocate(data.length);
        while (wrap.remaining() > 0) {
            byte b = wrap.get();
            if (b == 0x7d) {
                if (wrap.remaining() <= 0) return null;
                b = wrap.get();
                if (b == 0x02) {
                    allocate.put((byte) 0x7e);
                    // continue skips the plain put at the bottom of the loop, so each decoded pair
                    // writes exactly one byte.
                    continue;
                } else if (b == 0x01) {
                    allocate.put((byte) 0x7d);
                    continue;
                } else {
                    return null;
                }
            }
            allocate.put(b);
        }
        ((Buffer) allocate).flip();
        byte[] result = new byte[allocate.limit()];
        allocate.get(result);
        return result;
    }

    /***
     * 对原消息进行校验和封装
     * @param data 原消息
     * @return
     */
    public static byte[] makeJTT808Packet(byte[] data){
        //1、对原消息进行校验
        byte checkSum = TelematicsFunctionUtils.getCheckSumXor(data, data.length - 1, (byte) 0x00);
        // The last byte of data is taken as its own checksum. It is compared with getCheckSumXor
        // over the preceding data.length - 1 bytes with 0 as the starting value, and a mismatch
        // returns null, so callers must handle null.
        if (checkSum != data[data.length-1]) return null;
        //2、封装
        byte[] send_data=new byte[data.length+2];
        // The checksum stays inside data; the frame only adds the two 0x7e flags, giving
        // data.length + 2 bytes. No escaping happens here, and escape expects exactly this
        // flag-wrapped layout.
        send_data[0]=0x7e;
        ByteTool.copyByte(data,0,send_data,1,data.length);
        send_data[send_data.length-1]=0x7e;
        return send_data;
    }


    /**
     * 808协议 对应状态
     *
     * @param acc      acc true开
     * @param location pos
     * @param bdflag   第1位为1表示已定位
     * @return 状态
     */
    public static long packState(boolean acc, Location location, byte bdflag, boolean fortify,
                                 boolean LongDistance, boolean overspeed,boolean tail) {
        long value = 0;
        // Bit 1 is set only when bdflag has its value-2 bit, and only then is location read, so
        // location is never dereferenced otherwise. Bits 2 and 3 mark a negative latitude and a
        // negative longitude.
        if ((bdflag & 2) == 2) {// 定位了
            value |= 1L << 1;
            if (location.getLatitude() < 0) {
                value |= 1L << 2;
            }
            if (location.getLongitude() < 0) {
                value |= 1L << 3;
            }
        }
        // The remaining flags are independent single bits: fortify sets bit 0, LongDistance bit 4,
        // ACC off bit 6, overspeed bit 10 and tail bit 11. Example: located at a negative latitude
        // with ACC off and nothing else gives bits 1, 2 and 6, that is 2 + 4 + 64 = 70.
        if (fortify) {
            value |= 1 << 0;
        }
        if (LongDistance) {
            value |= 1 << 4;
        }
        if (acc == false) {
            value |= 1 << 6;
        }
        if (overspeed) {
            value |= 1 << 10;
        }
        if (tail) {
            value |= 1 << 11;
        }
        return value;
    }

    /**
     * 808协议 对应报警
     * @return 报警位
     */
    public static long packAlarm(){
        long value = 0;

        return value;
    }

    /**
     * 终端注册应答代码
     *
     * @param ack
     * @return
     */
    public static String TerminalRegistrationReplyInfo(byte ack) {
        // Codes outside 0 to 4 fall to default and return an empty string, not null.
        switch (ack) {
            case 0:
                return "成功";
            case 1:
                return "车辆已被注册";
            case 2:
                return "数据库无该车辆";
            case 3:
                return "终端已被注册";
            case 4:
                return "数据库无该终端";
            default:
                return "";
        }
    }

    /**
     * 学员登录、登出应答代码
     *
     * @param ack
     * @return
     */
    public static String studentLoginReplyInfo(byte ack) {
        // Student codes start at 1 and skip 6 to 8; 0 and any unlisted code map to the empty
        // string.
        switch (ack) {
            case 1:
                return "登录成功";
            case 2:
                return "无效的学员编号";
            case 3:
                return "禁止登录的学员";
            case 4:
                return "区域外教学提醒";
            case 5:
                return "准教车型与培训车型不符";
            case 9:
                return "其他错误";
            default:
                return "";
        }
    }

    /**
     * 教练登出应答代码
     *
     * @param ack
     * @return
     */
    public static String trainerLoginOutReplyInfo(byte ack) {
        // Only 1, 2 and 9 are known; any other code gives an empty string.
        switch (ack) {
            case 1:
                return "登出成功";
            case 2:
                return "登出失败";
            case 9:
                return "其他错误";
            default:
                return "";
        }
    }

    /**
     * 教练登录应答代码
     *
     * @param ack
     * @return
     */
    public static String trainerLoginReplyInfo(byte ack) {
        // Same codes as student login except that 4 and 5 are absent; unlisted codes return an
        // empty string.
        switch (ack) {
            case 1:
                return "登录成功";
            case 2:
                return "无效的教练员编号";
            case 3:
                return "准教车型不符";
            case 9:
                return "其他错误";
            default:
                return "";
        }
    }
}
