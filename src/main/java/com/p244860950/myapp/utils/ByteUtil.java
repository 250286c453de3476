/*
 * Converts bytes and strings between hex, decimal, binary and character forms, and maps an
 * 11-digit number string to and from a dotted IPv4 address. It also copies through a circular byte
 * buffer. IPToNumber packs each octet's high bit into a two-digit prefix that SimToIP unpacks
 * again. ht_GetField relies on AsciiSearch to find a start and an end marker byte.
 */
package com.p244860950.myapp.utils;

public class ByteUtil {

	public static String changebytetohexstring(byte[] b){
		String out="";
		for(int n=0;n<b.length;n++){   
			// Masking with 0XFF gives the unsigned value, and single digits are zero-padded, so -1
			// becomes "FF" and 10 becomes "0A".
			String stmp=Integer.toHexString(b[n] & 0XFF);
			stmp=stmp.length()==1? "0"+stmp : stmp;
			out+=stmp;
		}
		return out.toUpperCase();
	}
	
	public static byte[] hexStringToByte(String hexs){
		char[] data = hexs.toCharArray();
		int length = hexs.length() / 2;
		byte[] d = new byte[length];
		 for (int i = 0; i < length; i++) {
			 int pos = i * 2;
			 // Each pair of characters is looked up in an uppercase digit table and combined as
			 // (hi*16+lo)&255, so "0AFF" gives {0x0A,0xFF}. A trailing odd character is ignored.
			 d[i] = (byte) ("0123456789ABCDEF".indexOf(data[pos]) * 16 + "0123456789ABCDEF".indexOf(data[pos + 1]) & 255);
		 }
		 return d;
	}

	public static String hextoten(String hexNumber) { 
	       // Throws NumberFormatException for text that is not hex or does not fit in an int.
	       return Integer.valueOf(hexNumber,16).toString();  //16 --> 10 
	  } 
	
    public static String hextobin(String hexnumber){
        return Integer.toBinaryString(Integer.valueOf(hexnumber,16)); // 16 --> 2
    }

	public static byte[] hex2byte(String hexs){
		byte[] d = new byte[hexs.length() / 2];
		int i = 0;
		while (true) {
			if (i >= (hexs.length() / 2)) {
				break;
			}
			int j = i - 0;
			d[j] = (byte) ("0123456789ABCDEF".indexOf(hexs.charAt(2 * i)) * 16 + "0123456789ABCDEF".indexOf(hexs.charAt((2 * i) + 1)) & 255);
			i++;
		}
		return d;
	}

	public static String byte2ASC(byte[] bt){
		int len = 0;
		if(null != bt){
			len = bt.length;
		}
		if(len<=0){
			return "";
		}
		char[] temp = new char[len];
		for (int i = 0; i < temp.length; i++) {
			int value =  bt[i];
			temp[i] = (char) value;
		}
		return String.valueOf(temp);
	}

	public static  String SimToIP(String sim) {
		int[] ip = new int[4];
		int[] ipp = new int[4];
		int t,t1;
		if(sim.length() == 11){
			ip[0] = Integer.parseInt(sim.substring(3,5));
			ip[1] = Integer.parseInt(sim.substring(5,7));
			ip[2] = Integer.parseInt(sim.substring(7,9));
			ip[3] = Integer.parseInt(sim.substring(9,11));
			t1 = Integer.parseInt(sim.substring(1, 3));
			t = t1 - 30;
			
		}
		else
			t = 0;
        if((t&8)!=0){
        	ipp[0] = 0x80 | ip[0];
        }
        else
        	ipp[0] = ip[0];
        if((t&4)!=0){
        	ipp[1] = 0x80 | ip[1];
        }
        else
        	ipp[1] = ip[1];
        if((t&2)!=0){
        	ipp[2] = 0x80 | ip[2];
        }
        else
        	ipp[2] = ip[2];
        if((t&1)!=0){
        	ipp[3] = 0x80 | ip[3];
        }else
        	ipp[3] = ip[3];
   
        return (ipp[0]+"."+ipp[1]+"."+ipp[2]+"."+ipp[3]);
	}
	
	
	public static String IPToNumber(String ip)
	{
		
		String sim= null;
		try{
		String[] strs = ip.split("\\.");
		int[] s = new int[strs.length];
		for(int i=0;i<s.length;i++){
			s[i] = Integer.parseInt(strs[i]);
		}
		int t = 0;
		if((s[0]&0x80)!=0)
			t = t | 0x8;
		s[0] = s[0] &0x7f;
		if((s[1]&0x80)!=0)
			t = t | 0x4;
		s[1] = s[1] &0x7f;
		if((s[2]&0x80)!=0)
			t = t | 0x2;
		s[2] = s[2] &0x7f;
		if((s[3]&0x80)!=0)
			t = t | 0x1;
		s[3] = s[3] &0x7f;
		t = t+30;
		sim = "1"+new Integer(t).toString()+Complement0(new Integer(s[0]).toString())+Complement0(new Integer(s[1]).toString())+
				Complement0(new Integer(s[2]).toString())+Complement0(new Integer(s[3]).toString());
		}
		catch(Exception e){
			return null;
		}
		return sim;
	}

    public static String ipToImei(String ip)
    {
        String strs[]=ip.split("\\.");
        int[] s=new int[strs.length];
        String imei="100";
        for (int i = 0; i < s.length; i++)
        {
            s[i]=Integer.parseInt(strs[i]);
            imei+=String.format("%03d",s[i]);
        }

        return imei;
    }

	public static String Complement0(String str)
	{
		// Adds one zero only, so "7" gives "07" and "" gives "0".
		if(str.length()<2)
			return "0"+str;
		return str;
	}

    public static String tohexstring(int t){
    	String f = Integer.toHexString(t);
		f=f.length()==1? "0"+f : f;
		return f.toUpperCase();
    }

	public static String tohex(byte t){
	      String stmp=Integer.toHexString(t & 0XFF);
	      String f = stmp.length()==1? "0"+stmp : stmp;
	      return f.toUpperCase();
	}

	public static String toHexString(int t, int max)
	{
		String s = tohexstring(t);
		for(int i= s.length();i<max;i++)
			s = "0"+s;
		return s;
	}
	
	public static String toDecString(int ts,  int max)
	{
		String s = Integer.toString(ts);
		for(int i= s.length();i<max;i++)
			s = "0"+s;
		return s;
	}
	
	
	public static String ascilltostring(String str){
		byte[] bt = hex2byte(str);
		String outs ="";
		for (int i = 0; i < bt.length; i++) {
			int v = Integer.parseInt(  new Integer(new Byte(bt[i]).intValue()).toString()  );
			outs+=  (char)v;
		}
		return outs;
	}

	public static String stringtoascill(String str){
		char[] bb = str.toCharArray();
		String s= "";
		for (int i = 0; i < bb.length; i++) {
			// Codes are joined with no separator, so "AB" becomes "6566".
			String f  = (int)bb[i]+"";
			s+=f;
		}
		return s;
	}

	public static String Stringtoascillhex(String str){
		char[] bb = str.toCharArray();
		String s= "";
		for (int i = 0; i < bb.length; i++) {
			String stmp=Integer.toHexString(bb[i]);
			stmp=stmp.length()==1? "0"+stmp : stmp;
			s+=stmp;
		}
		return s;
	}

	/**
	 * 二进制字符串转换成十六进制字符串
	 */
	public static String binaryString2hexString(String str)
	    {
	        if (str == null || str.equals("") || str.length() % 8 != 0)
	            return null;
	        StringBuffer buffer = new StringBuffer();
	        int integer = 0;
	        // Each group of four bits becomes one lowercase hex digit, so "00011010" gives "1a".
	        // Null, empty input, or a length not divisible by 8 returns null.
	        for (int i = 0; i < str.length(); i += 4)
	        {
	            integer = 0;
	            for (int j = 0; j < 4; j++)
	            {
	                integer += Integer.parseInt(str.substring(i + j, i + j + 1)) << (4 - j - 1);
	            }
	            buffer.append(Integer.toHexString(integer));
	        }
	        return buffer.toString();
	    }
	
	



	//把buf中count个字节从pos位置起循环写入outBuf,返回下次pos位置
	public static int LoopBufferCopyS(byte[] outBuf, byte[] buf, int count, int pos, int size) {  
		for (int j = 0; j < count; j++, pos++) {  
			  // pos is wrapped before every write. With size 8, pos 6 and count 4, the bytes land
			  // at 6, 7, 0 and 1, and 2 is returned. size must be above zero.
			  pos%=size;  
	          outBuf[pos] = buf[j];
		}  
		pos%=size;
		return pos;
	}	
	// 从pos位数取指定大小的数据,反序或没有反序写入到outBuf,返回下次pos位置
	public static int LoopBufferCopyR(byte[] outBuf, byte[] buf, int count, int pos, int size,int mode) {  
		for (int j = 0; j < count; j++, pos++) {
			pos%=size;
			// Mode 1 fills outBuf back to front, so bytes read as a, b, c end up as {c, b, a}. Any
			// other mode keeps the reading order.
			if(mode==1){
				outBuf[count-j-1] = buf[pos];
			}else{
				outBuf[j] = buf[pos];
			}
		}  
		pos%=size;
		return pos;
	}
	
	//通过一个字节查找到到对应的索引
	public static int AsciiSearch(byte[]buf,byte a,int size){
		int j = 0;
		// Scans only the first size bytes and returns the first matching index, or -1.
		while(size-->0) { 
			if(buf[j]==a)
				return j;
			j++; 
		} 
		return -1;
	}

	//获取指定字段内的内容
	public static byte[]  ht_GetField(byte[]buf, int len,byte sBit, byte eBit) {
		byte[] bytes = null;
		int sID = AsciiSearch(buf, sBit, len);
		if(sID>=0){
			// Searches for the end marker only in the bytes after the start marker. The result
			// stays null when the start marker is absent or eID is not above 0, so an end marker
			// directly after the start also yields null.
			int Len = len-sID-1;
			byte[] buff = new byte[Len];
			ByteTool.copyByte(buf,sID+1,buff,0, Len);
			int eID = AsciiSearch(buff, eBit, Len);
			if(eID>0){
				bytes = new byte[eID];
				ByteTool.copyByte(buff,0,bytes,0, eID);
			}
		}
		return bytes;
	}
}
