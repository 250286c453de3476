/*
 * Converts numbers to and from raw bytes, and decimal strings to and from packed BCD. Int and long
 * arrays are big-endian, with the most significant byte first. The float and double helpers
 * instead write into or read from a caller's buffer at an offset, in little-endian order. A value
 * stored by putFloat or putDouble must therefore be read back with the matching get method.
 */
package com.p244860950.myapp.utils;

public class ByteTransformUtils {
    /**
     * 无符号整数 转换成 2字节的字节 存储
     */
    public static byte[] uShortToByteArray(int number){
        // Builds the big-endian four-byte form of number, then hands it with a length of 2 to
        // ByteTool.subByteArray for the two-byte result.
        byte[] bs = intToByteArray(number);
        return ByteTool.subByteArray(bs, 2);
    }
    /**
     * 长度最大为4字节 转换成 int 型整数
     */
    public static int byteArrayToInt(byte[] res) {
        byte[] bs = new byte[4];
        // Copies from the end of res into the end of bs, so a short input is right-aligned and
        // zero-filled on the left: {0x01,0x02} becomes {0,0,1,2} and returns 258. An input longer
        // than four bytes keeps only its last four, and an empty one returns 0.
        int i = res.length-1;
        for(int k=bs.length-1;k>=0;k--) {
            if(i>=0){
                bs[k] = res[i];
            }else{
                bs[k] = 0;
            }
            i--;
        }
        // Masking each byte with 0xff stops sign extension, so a byte 0xFF adds 255 rather than
        // -1.
        return (bs[0]&0xff) << 24 | (bs[1]&0xff) << 16 | (bs[2]&0xff) << 8 | bs[3]&0xff;
    }

    /**
     * 无符号长整数 转换成 4字节的字节 存储
     */
    public static byte[] uLongToByteArray(long number){
        long value = number&0xFFFFFFFF;
        // The cast to int keeps only the low 32 bits, which are then written big-endian as four
        // bytes.
        return intToByteArray((int) value);
    }

    /**
     * 长度最大为8字节 转换成 long 型整数
     */
    public static long byteArrayToLong(byte[] res) {
        byte[] bs = new byte[8];
        // Same right alignment as byteArrayToInt, over eight bytes: only the last eight input
        // bytes count, and missing high bytes are zero.
        int i = res.length-1;
        for(int k=bs.length-1;k>=0;k--) {
            if(i>=0){
                bs[k] = res[i];
            }else{
                bs[k] = 0;
            }
            i--;
        }
        return ((long) bs[0]&0xff) << 56 | ((long) bs[1]&0xff) << 48 | ((long) bs[2]&0xff) << 40 | ((long) bs[3]&0xff) << 32
                | ((long) bs[4]&0xff) << 24 | ((long) bs[5]&0xff) << 16 | ((long) bs[6]&0xff) << 8 | (long) bs[7]&0xff;
    }

    public static byte[] intToByteArray(int a) {
        // Big-endian: 0x12345678 gives {0x12,0x34,0x56,0x78}.
        return new byte[] {
                (byte) (a >>> 24),
                (byte) (a >>> 16),
                (byte) (a >>> 8),
                (byte) a };
    }
    public static byte[] longToByteArray(long a) {
        return new byte[] {
                (byte) (a >>> 56),
                (byte) (a >>> 48),
                (byte) (a >>> 40),
                (byte) (a >>> 32),
                (byte) (a >>> 24),
                (byte) (a >>> 16),
                (byte) (a >>> 8),
                (byte) a };
    }



    public static void putFloat(byte[] b, float data, int position) {
        //将一个浮点数转为二进制
        int val = Float.floatToIntBits(data);
        //由低到高逐字节写入
        for (int i = 0; i < 4; i++) {
            // Writes the low byte first, so 1.0f (bits 0x3F800000) is stored as 00 00 80 3F. Four
            // bytes from position must fit in b.
            b[position + i] = new Integer(val).byteValue();
            val = val >> 8;
        }
    }

    public static float getFloat(byte[] b, int position) {
        long get = b[0+position] & 0xFF |
                (b[1+position] & 0xFF)<< 8 |
                (b[2+position] & 0xFF)<< 16 |
                (long)(b[3+position] & 0xFF) << 24;
        return Float.intBitsToFloat((int) get);
    }
    public static void putDouble(byte[] b, double data, int position) {

        long val = Double.doubleToLongBits (data);
        for (int i = 0; i <8; i++) {
            b[position+i] = new Long(val).byteValue();
            val = val >> 8;
        }

    }
    public static double getDouble(byte[] b, int position) {
        // Little-endian read matching putDouble. Each shifted byte is masked to clear the
        // sign-extended bits above it; the top byte needs no mask because its extra bits fall off
        // the long.
        long get = b[0+position]&0xFF |
                                    (long)b[1+position]<< 8 & 0xFFFF |
                                    (long)b[2+position]<< 16 & 0xFFFFFF |
                                    (long)b[3+position]<< 24 & 0xFFFFFFFFL |
                                    (long)b[4+position]<< 32 & 0xFFFFFFFFFFL |
                                    (long)b[5+position]<< 40 & 0xFFFFFFFFFFFFL |
                                    (long)b[6+position]<< 48 & 0xFFFFFFFFFFFFFFL |
                                    (long)b[7+position]<< 56 ;
        return Double.longBitsToDouble(get);
    }


    /**
     * BCD码转为10进制串(阿拉伯数据)
     * @param bytes BCD码
     * @return 10进制串
     */
    public static String bcd2Str(byte[] bytes){
        StringBuffer temp=new StringBuffer(bytes.length*2);
        for(int i=0;i<bytes.length;i++){
            temp.append((byte)((bytes[i]&0xf0)>>>4));
            temp.append((byte)(bytes[i]&0x0f));
        }
        // Each nibble is appended as its decimal value and one leading '0' is dropped, so
        // {0x01,0x23} gives "0123" and then "123".
        return temp.toString().startsWith("0")?temp.toString().substring(1):temp.toString();
    }

    /**
     * 10进制串转为BCD码
     */
    public static byte[] str2Bcd(String asc){
        int len=asc.length();
        int mod=len % 2;
        if(mod!=0){
            // An odd-length string gets a leading '0' so every byte takes two characters: "123"
            // becomes "0123" and packs to {0x01,0x23}. An empty string yields an empty array.
            asc="0"+asc;
            len=asc.length();
        }
        byte abt[]=new byte[len];
        byte bbt[] = null;
        if(len>=2){
            len=len/2;
        }
        bbt=new byte[len];
        abt=asc.getBytes();
        int j,k;
        for(int p=0;p<asc.length()/2;p++){
            // Digits map to 0–9 and letters of either case to 10 upward; the first character of
            // each pair fills the high nibble.
            if((abt[2*p]>='0' && abt[2*p]<='9')){
                j=abt[2*p]-'0';
            }else if((abt[2*p]>='a' && abt[2*p]<='z')){
                j=abt[2*p]-'a'+0x0a;
            }else{
                j=abt[2*p]-'A'+0x0a;
            }
            if((abt[2*p+1]>='0' && abt[2*p+1]<='9')){
                k=abt[2*p+1]-'0';
            }else if((abt[2*p+1]>='a' && abt[2*p+1]<='z')){
                k=abt[2*p+1]-'a'+0x0a;
            }else{
                k=abt[2*p+1]-'A'+0x0a;
            }
            int a=(j<<4)+k;
            byte b=(byte)a;
            bbt[p]=b;
        }
        return bbt;
    }

    public static void main(String[] args) {
        System.out.println(longToByteArray( new Long("1473039864824") ));
    }

}
