/*
 * Standard Base64 encoding and decoding, with optional CRLF breaks every 76 output characters. A
 * static block builds the encode alphabet and its reverse table once. The encode overloads turn
 * strings into UTF-8 bytes and pass them to encodeB, while decodeB skips line breaks, spaces and
 * padding on its way back to bytes.
 */
package com.belbelor;

public class B64 implements SDK_def
{
    /**
     * Dec maps any byte outside the alphabet to 0, the same value as 'A'.
     */
    static private byte Enc[] = new byte[64];
    static private byte Dec[] = new byte[256];
    static private final int splitLinesAt = 76;

    static {
        int i;
        for (i = 0; i < 26; i++)
          Enc[i  ] = (byte)('A' + i);
        for (i = 0; i < 26; i++)
          Enc[i+26] = (byte)('a' + i);
        for (i = 0; i < 10; i++)
          Enc[i+52] = (byte)('0' + i);
        Enc[62] = (byte)'+';
        Enc[63] = (byte)'/';
        for (i = 0; i < 256; i++)
          Dec[i] = 0;
        for (i = 0; i < 64; i++)
          Dec[Enc[i]] = (byte) i;
     }

    private static byte[] zeroPad(int length, byte[] bytes) { byte[] padded = new byte[length]; System.arraycopy(bytes,0,padded,0,bytes.length); return padded; }

    /**
     * Falls back to the platform charset if the UTF-8 conversion throws.
     */
    public  static byte[] ByteArray(String s) { if (s == null) return null; try{ return s.getBytes("UTF-8"); } catch (Exception e) { return s.getBytes(); } }
    
    
    public	static String encode(String user, String password) { return encode(user + ":" + password, false); }
    	
	public static String encode(String str, boolean split) { return encode(ByteArray(str), split); }
	
	/**
	 * A line length of 0 turns line splitting on, and -1 turns it off.
	 */
	public static String encode(byte[] bytes, boolean split) { return new String(encodeB(bytes, "", split ? 0 : -1)); }

	public static byte[] encodeB(byte[] aValue, String rawBase64Header, int lineLen)
	{ 		
		byte array[] = ByteArray(rawBase64Header);
			
		int oLen = SDK_util.Len(array);
		int iLen = aValue.length;
		// Each 3 input bytes, padding included, become 4 characters; for example, 4 bytes give
		// (4+2)/3*4 = 8.
		int oDataLen  = (iLen + 2)/3*4;
		int oLineLen  = (lineLen < 0) ? -1 : 0;
		if (lineLen >= 0)
		{
			oLineLen   = ((lineLen + 3)/4)*4;
			oDataLen   += (oDataLen + oLineLen)/splitLinesAt*2;
		}

		// Input is zero-padded to a multiple of 3. With 4 bytes, pad is 2, and the last two output
		// characters are later overwritten with '='.
		int pad = (3 - (iLen % 3)) % 3;
		byte aLine[] = zeroPad(iLen+pad, aValue);
		int oLen2 = oLen + oDataLen;
		byte ret[] = new byte [oLen2];
		int i,o;
		for (o = 0; o < oLen; o++)
			ret[o] = array[o];
		for (i = 0; i < iLen; i += 3)
		{
			int d = (aLine[i]&0xff) << 16;
			d += (aLine[i+1]&0xff) << 8;
			d += (aLine[i+2]&0xff);
			ret[o++] = (byte)Enc[(d >> 18) & 0x3f];
			ret[o++] = (byte)Enc[(d >> 12) & 0x3f];
			ret[o++] = (byte)Enc[(d >> 6) & 0x3f];
			ret[o++] = (byte)Enc[(d   ) & 0x3f];
			if (oLineLen >= 0)
			{
				oLineLen += 4;
				if (oLineLen >= splitLinesAt)
				{
					ret[o++] = (byte)13;
					ret[o++] = (byte)10;
					oLineLen = 0;
				}
			}
		}
		// Walks back from the end and skips CR and LF, so the padding marks land on data
		// characters rather than on a trailing line break.
		while ((o > 0) && (pad > 0))
		{
			o--;
			if ((ret[o] != 13) && (ret[o] != 10))
			{
				ret[o] = '=';
				pad--;
			}
		}
		return ret;
    }


	private static byte nextDecodedByte(byte[] array, INT pIndex, int len)
	{
		while ((pIndex.i) < len)
		{
			byte b = array[(pIndex.i)++];
			// Line breaks, spaces and '=' are skipped. Past the end it returns 0, so padded
			// positions decode as zero bits.
			if ((b != 13) && (b != 10) && (b != ' ') && (b != '='))
				return Dec[b&0xff];
		}
		return 0;
	}

    public static byte[] decodeB(String aValue)
    {
    	byte array[] = ByteArray(aValue);
 		
 		int len    = SDK_util.Len(array);
 		int count  = 0;
 		int extra  = 0;
 		for (int i = 0; i < len; i++)
 		{
 			byte b = array[i];
 			if (b == '=')
 				extra++;
 			if (b == 13)
 				continue;
 			if (b == 10)
 				continue;
 			if (b == ' ')
 				continue;
 			count++;
 		}
 		// The size counts '=' as input characters and then removes one byte per '='; "TWE=" gives
 		// 4/4*3 - 1 = 2 bytes.
 		byte oByte[] = new byte[(count/4)*3 - extra];
 		int  outIx = 0;
 		INT pIx = INT.Int(0);
 		for (int i = 0; i*4 < count; i++)
 		{
 			int d = (nextDecodedByte(array, pIx, array.length) << 18) + (nextDecodedByte(array, pIx, array.length) << 12) +
 			        (nextDecodedByte(array, pIx, array.length) << 6)  + (nextDecodedByte(array, pIx, array.length));
 			byte b0 = (byte)((d >> 16) & 0xff);
 			byte b1 = (byte)((d >> 8) & 0xff);
 			byte b2 = (byte)(d & 0xff);
 			// These bounds checks drop the zero bytes that come from padding.
 			if (outIx < oByte.length)
 				oByte[outIx++] = b0;
 			if (outIx < oByte.length)
 				oByte[outIx++] = b1;
 			if (outIx < oByte.length)
 				oByte[outIx++] = b2;
 		}
 		return oByte;
 	}
    
}
