/*
 * Holds shared integer constants and static helpers that convert between hex text, bytes and ints.
 * The hex readers take two characters per byte, and the writers emit two digits per byte:
 * lowercase in byteArrayToHex, uppercase through hexChar in the others.
 */
package com.ralrovik.tag.nfc;

import java.nio.ByteBuffer;

public final class Common {

	public static final String TAG = "Debug";

	public static final int RESPONSE_CANCEL = -1;
	public static final int RESPONSE_OK = 1;
	public static final int RESPONSE_NOK = 0;
	public static final int MAX_RECORDS = 3;
	public static final int BEEP = 1;
	public static final int BEEBEEP = 2;
	
	public static final int WK_TEXT = 20;
	public static final int WK_URI = 30;
	public static final int WK_SP = 40;
	public static final int WK_GC = 50;
	public static final int EXTERNAL = 60;
	public static final int UNKNOWN = 70;
	public static final int MIME = 100;
	public static final int URL = 110;
	public static final int AAR = 120;
	public static final int YS = 130;
	public static final int MIMYSp = 140;
	public static final int MIMYSv = 150;
	public static final int EMPTY = 10;

	public static final char[] hexChar = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	

    /**
     * Returns the bytes of hex in reverse order, e.g. "0A0B0C" gives {0x0C, 0x0B, 0x0A}; hex must
     * hold at least one full pair, since an empty string decodes to null.
     */
    public static byte[] swapEndianness(String hex) {

        int arrayLength = hex.length()/2;

         byte[] original = hexStringToByteArray(hex);

        ByteBuffer byteBuf = ByteBuffer.allocate(arrayLength);
        byteBuf.put(original);
         
         byte[] reverse = new byte[arrayLength];

        for (int i=0; i < arrayLength; i++) {
        	reverse[i] = byteBuf.get(arrayLength -1 - i);
         }
        
        return reverse;
    }

    /**
     * Big-endian order: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray( final int i ) {
        byte[] result = new byte[4];

        result[0] = (byte) (i >>> 24);
        result[1] = (byte) (i >>> 16);
        result[2] = (byte) (i >>> 8);
        result[3] = (byte) (i);

        return result;
    }
    
    public static String byteArrayToHex(byte[] bA) {
		if (bA == null || bA.length == 0) {
			return null;
		}

		StringBuffer sB = new StringBuffer(bA.length * 2); // byte에 들어있는 데이터를 자리수 초기화
		String sTemp;

		for (int i = 0; i < bA.length; i++) {
			// Masking with 0xFF drops sign extension, so (byte)0xFF prints as "ff", and a single
			// digit gets a leading zero, e.g. 0x0A becomes "0a".
			sTemp = Integer.toHexString(0xFF & bA[i]);
			sB.append((sTemp.length() == 1 ? "0" + sTemp : sTemp));
		}
		return sB.toString();
	}

	public static String shortToHex(short s) {
		StringBuffer sB = new StringBuffer();

		// Each shift moves one 4-bit group into the low bits, so (short)0x1A2B gives "1A2B"; the
		// mask keeps sign-extended negative values inside the table.
		sB.append(hexChar[(s >>> 12) & 0xF]);
		sB.append(hexChar[(s >>> 8) & 0xF]);
		sB.append(hexChar[(s >>> 4) & 0xF]);
		sB.append(hexChar[(s) & 0xF]);

		return sB.toString();
	}

	public static String byteToHex(byte b) {
		StringBuffer sB = new StringBuffer();

		sB.append(hexChar[(b >>> 4) & 0xF]);
		sB.append(hexChar[(b) & 0xF]);

		return sB.toString();
	}

	public static byte[] hexStringToByteArray(String hex) {
		byte[] ba;
		if (hex == null || hex.length() == 0) {
			return null;
		}
		ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			// An odd trailing character is ignored and a non-hex pair throws
			// NumberFormatException; "1aFF" gives {0x1A, (byte)0xFF}.
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}
}
