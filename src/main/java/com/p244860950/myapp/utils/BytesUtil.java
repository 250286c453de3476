/*
 * Byte-array helpers for checksum bytes, fixed-width string fields, hex, decimal and BCD
 * conversions, and array joining and padding. It also holds the number-string to IPv4 mapping
 * found in ByteUtil. padRight builds on byteMerger, and ascilltostring and ascilltostringten
 * decode through hex2byte. toHexString relies on tohexstring, and IPToNumber pads octets with
 * Complement0. All methods are static; the only shared field is the constant HEX table.
 */
package com.p244860950.myapp.utils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 字节数组相关工具类
 */

public class BytesUtil {

    public static void resetXor(byte[] data) {
        byte sum = 0;
        // XORs every byte except the last two and stores the result in the second-to-last slot,
        // leaving the last byte untouched. {0x01,0x02,0x00,0x7E} becomes {0x01,0x02,0x03,0x7E}.
        // The array needs at least two bytes.
        for (int i = 0; i < data.length - 2; i++) {
            sum ^= data[i];
        }
        data[data.length - 2] = sum;
    }

    public static byte[] fixed(String s, Charset charset, int length) {
        if (s == null) {
            return new byte[length];
        }
        byte b[] = s.getBytes(charset);
        // The encoded bytes are returned as they are, right-padded with zero bytes, or cut to
        // exactly length, so "AB" with length 4 gives 41 42 00 00. A cut can split a multi-byte
        // character.
        if (b.length == length) {
            return b;
        }
        if (b.length < length) {
            byte[] bytes = new byte[length];
            for (int i = 0; i < b.length; i++) {
                bytes[i] = b[i];
            }
            return bytes;
        } else {
            return Arrays.copyOf(b, length);
        }

    }

    public static String changebytetohexstring(byte[] b) {
        String out = "";
        for (int n = 0; n < b.length; n++) {
            // Two uppercase digits per byte, with the sign removed by the 0XFF mask, as in
            // bytes2HexString.
            String stmp = Integer.toHexString(b[n] & 0XFF);
            stmp = stmp.length() == 1 ? "0" + stmp : stmp;
            out += stmp;
        }
        return out.toUpperCase();
    }

    public static String hextoten(String hexNumber) {
        return Integer.valueOf(hexNumber, 16).toString();  //16 --> 10
    }

    public static String hextobin(String hexnumber) {
        return Integer.toBinaryString(Integer.valueOf(hexnumber, 16)); // 16 --> 2
    }

    public static byte[] hex2byte(String hexs) {
        byte[] d = new byte[hexs.length() / 2];
        int i = 0;
        while (true) {
            if (i >= (hexs.length() / 2)) {
                break;
            }
            int j = i - 0;
            // Expects uppercase hex digits. (hi*16+lo)&255 forms one byte per pair, and an odd
            // trailing character is ignored.
            d[j] = (byte) ("0123456789ABCDEF".indexOf(hexs.charAt(2 * i)) * 16 + "0123456789ABCDEF".indexOf(hexs.charAt((2 * i) + 1)) & 255);
            i++;
        }
        return d;
    }

    public static String SimToIP(String sim) {
        int[] ip = new int[4];
        int[] ipp = new int[4];
        int t, t1;
        if (sim.length() == 11) {
            ip[0] = Integer.parseInt(sim.substring(3, 5));
            ip[1] = Integer.parseInt(sim.substring(5, 7));
            ip[2] = Integer.parseInt(sim.substring(7, 9));
            ip[3] = Integer.parseInt(sim.substring(9, 11));
            t1 = Integer.parseInt(sim.substring(1, 3));
            t = t1 - 30;

        } else
            t = 0;
        if ((t & 8) != 0) {
            ipp[0] = 0x80 | ip[0];
        } else
            ipp[0] = ip[0];
        if ((t & 4) != 0) {
            ipp[1] = 0x80 | ip[1];
        } else
            ipp[1] = ip[1];
        if ((t & 2) != 0) {
            ipp[2] = 0x80 | ip[2];
        } else
            ipp[2] = ip[2];
        if ((t & 1) != 0) {
            ipp[3] = 0x80 | ip[3];
        } else
            ipp[3] = ip[3];

        return (ipp[0] + "." + ipp[1] + "." + ipp[2] + "." + ipp[3]);
    }


    public static String IPToNumber(String ip) {

        String sim = null;
        try {
            String[] strs = ip.split("\\.");
            int[] s = new int[strs.length];
            for (int i = 0; i < s.length; i++) {
                s[i] = Integer.parseInt(strs[i]);
            }
            int t = 0;
            // Moves each octet's high bit into the flag (8 for the first down to 1 for the last)
            // and keeps its low seven bits. It then writes "1", the flag plus 30, and the
            // two-digit octets. Any parse or index failure returns null.
            if ((s[0] & 0x80) != 0)
                t = t | 0x8;
            s[0] = s[0] & 0x7f;
            if ((s[1] & 0x80) != 0)
                t = t | 0x4;
            s[1] = s[1] & 0x7f;
            if ((s[2] & 0x80) != 0)
                t = t | 0x2;
            s[2] = s[2] & 0x7f;
            if ((s[3] & 0x80) != 0)
                t = t | 0x1;
            s[3] = s[3] & 0x7f;
            t = t + 30;
            sim = "1" + new Integer(t).toString() + Complement0(new Integer(s[0]).toString()) + Complement0(new Integer(s[1]).toString()) +
                    Complement0(new Integer(s[2]).toString()) + Complement0(new Integer(s[3]).toString());
        } catch (Exception e) {
            return null;
        }
        return sim;
    }

    public static String Complement0(String str) {
        if (str.length() < 2)
            return "0" + str;
        return str;
    }

    public static String tohex(byte t) {
        String stmp = Integer.toHexString(t & 0XFF);
        String f = stmp.length() == 1 ? "0" + stmp : stmp;
        return f.toUpperCase();
    }

    public static String tohexstring(int t) {
        String f = Integer.toHexString(t);
        f = f.length() == 1 ? "0" + f : f;
        return f.toUpperCase();
    }

    public static String ascilltostring(String str) {
        byte[] bt = hex2byte(str);
        String outs = "";
        for (int i = 0; i < bt.length; i++) {
            // The round trip through Integer text leaves the value unchanged, so each decoded byte
            // is effectively cast straight to a char.
            int v = Integer.parseInt(new Integer(new Byte(bt[i]).intValue()).toString());
            outs += (char) v;
        }
        return outs;
    }

    public static String ascilltostringten(String str) {
        byte[] bt = hex2byte(str);
        String outs = "";
        for (int i = 0; i < bt.length; i++) {
            int v = Integer.parseInt(new Integer(new Byte(bt[i]).intValue()).toString());
            // Each decoded byte must itself be a hex digit character, and is parsed to its decimal
            // value. "3141" decodes to '1','A' and gives "110"; other characters throw
            // NumberFormatException.
            String b = Integer.valueOf((char) v + "", 16).toString();
            outs += b;
        }
        return outs;
    }

    public static String stringtoascill(String str) {
        char[] bb = str.toCharArray();
        String s = "";
        for (int i = 0; i < bb.length; i++) {
            // Decimal codes are joined with no separator, so "AB" gives "6566".
            String f = (int) bb[i] + "";
            s += f;
        }
        return s;
    }

    public static String Stringtoascillhex(String str) {
        char[] bb = str.toCharArray();
        String s = "";
        for (int i = 0; i < bb.length; i++) {
            // Lowercase digits; a character above 0xFF yields more than two digits.
            String stmp = Integer.toHexString(bb[i]);
            stmp = stmp.length() == 1 ? "0" + stmp : stmp;
            s += stmp;
        }
        return s;
    }

    public static String toHexString(int t, int max) {
        String s = tohexstring(t);
        // Left-pads the uppercase hex form with zeros up to max and never truncates, so (10, 4)
        // gives "000A".
        for (int i = s.length(); i < max; i++)
            s = "0" + s;
        return s;
    }

    public static String toDecString(int ts, int max) {
        String s = Integer.toString(ts);
        // Pads on the left only, so (5, 3) gives "005".
        for (int i = s.length(); i < max; i++)
            s = "0" + s;
        return s;
    }

    /**
     * 二进制字符串转换成十六进制字符串
     */
    public static String binaryString2hexString(String str) {
        if (str == null || str.equals("") || str.length() % 8 != 0)
            return null;
        StringBuffer buffer = new StringBuffer();
        int integer = 0;
        // Each group of four bits becomes one lowercase hex digit, so "00011010" gives "1a". Null,
        // empty input, or a length not divisible by 8 returns null.
        for (int i = 0; i < str.length(); i += 4) {
            integer = 0;
            for (int j = 0; j < 4; j++) {
                integer += Integer.parseInt(str.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            buffer.append(Integer.toHexString(integer));
        }
        return buffer.toString();
    }

    private static final String HEX = "0123456789ABCDEF";


    public static String toGbkHexString(String s) throws Exception {
        // getBytes throws if the GBK charset is not supported. Each byte then becomes two
        // uppercase digits from HEX, so "A" gives "41".
        byte[] bytes = s.getBytes("GBK");
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        //将每一个字节的二进制码转换成对应的十六进制表示法
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX.charAt((bytes[i] & 0xf0) >> 4));
            sb.append(HEX.charAt((bytes[i] & 0x0f) >> 0));
        }

        return sb.toString();
    }

    /**
     * BCD码转为10进制串(阿拉伯数据)
     *
     * @param bytes BCD码
     * @return 10进制串
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        // Nibbles are appended as decimal numbers and one leading '0' is dropped, so {0x01,0x23}
        // gives "123".
        return temp.toString().startsWith("0") ? temp.toString().substring(1) : temp.toString();
    }

    /**
     * 10进制串转为BCD码
     */
    public static byte[] str2Bcd(String asc) {
        int len = asc.length();
        int mod = len % 2;
        if (mod != 0) {
            // Odd lengths get a leading '0' so each byte takes two characters. "123" packs to
            // {0x01,0x23}, and an empty string packs to an empty array.
            asc = "0" + asc;
            len = asc.length();
        }
        byte abt[] = new byte[len];
        byte bbt[] = null;
        if (len >= 2) {
            len = len / 2;
        }
        bbt = new byte[len];
        abt = asc.getBytes();
        int j, k;
        for (int p = 0; p < asc.length() / 2; p++) {
            // Digits map to 0–9 and letters of either case to 10 upward; the first character of a
            // pair fills the high nibble.
            if ((abt[2 * p] >= '0' && abt[2 * p] <= '9')) {
                j = abt[2 * p] - '0';
            } else if ((abt[2 * p] >= 'a' && abt[2 * p] <= 'z')) {
                j = abt[2 * p] - 'a' + 0x0a;
            } else {
                j = abt[2 * p] - 'A' + 0x0a;
            }
            if ((abt[2 * p + 1] >= '0' && abt[2 * p + 1] <= '9')) {
                k = abt[2 * p + 1] - '0';
            } else if ((abt[2 * p + 1] >= 'a' && abt[2 * p + 1] <= 'z')) {
                k = abt[2 * p + 1] - 'a' + 0x0a;
            } else {
                k = abt[2 * p + 1] - 'A' + 0x0a;
            }
            int a = (j << 4) + k;
            byte b = (byte) a;
            bbt[p] = b;
        }
        return bbt;
    }

    public static byte[] copyByte(byte[] buffer, int start, byte[] buffer2, int there, int count) {
        // Returns the destination so calls can be chained. System.arraycopy throws if either range
        // runs past its array.
        System.arraycopy(buffer, start, buffer2, there, count);
        return buffer2;
    }

    public static byte[] padRight(byte src[], int length, byte[] ch) {
        byte[] fillchs = new byte[length];
        byte[] sum = src;
        // Appends the whole ch array once per missing byte, so the result has src.length + (length
        // - src.length) * ch.length bytes. A 2-byte src with length 5 and a one-byte ch gives 5
        // bytes. src itself is returned when it already reaches length, and each pass allocates a
        // new array.
        for (int i = 0; i < length - src.length; i++) {
            sum = byteMerger(sum, ch);
        }
        return sum;
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // A new array holds bt1 followed by bt2; neither input is changed.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    public static void main(String[] args) {
        System.out.println(Long.parseLong("002C", 16));
        System.out.println(0);
        System.out.println("C1".getBytes());
        Date date = new Date(1471947817L);
        System.out.println(DateUtil.generateDateString(date, "yyyy-MM-dd HH:mm:ss"));
        System.out.println(new Date().getTime());
        long l = System.currentTimeMillis() / 1000;
        System.out.println(l);
        System.out.println(new Date().getTime() / 1000);

    }

    public static String byteToHex(String s) {
        // Parses s as decimal, converts it to hex and left-pads to four digits, so "255" gives
        // "00FF". Values needing more than four digits keep them all, and the loop body runs once.
        String ss = Integer.toHexString(Integer.valueOf(Integer.parseInt(s)));
        for (int i = 0; i < 1; i++) {
            if (ss.length() == 1) {
                ss = "000" + ss;
            } else if (ss.length() == 2) {
                ss = "00" + ss;
            } else if (ss.length() == 3) {
                ss = "0" + ss;
            }
        }
        return ss.toUpperCase(Locale.getDefault());
    }

    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (byte aB : b) {
            // Zero-pads single digits so each byte adds exactly two uppercase characters.
            String hex = Integer.toHexString(aB & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

}
