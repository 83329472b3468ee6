/*
 * Static helpers for formatting and parsing dates, measuring time elapsed since a timestamp,
 * splitting strings into one- and two-level arrays, lenient number parsing, hex conversion,
 * fixed-length UTF-8 buffers, and appending lines to a log file on external storage. The parse
 * helpers return null or 0 instead of throwing on bad input. log2File depends on the static
 * isPrint flag and on GlobalMethod's permission flag and path, and fills in the path from the SD
 * root when it is empty.
 */
package com.pelranor.common;

import android.os.Environment;
import android.text.format.DateUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {
	private static final String logTag = Tools.class.getSimpleName() + " ";

	public Tools()
	{
		
	}
	public static String getCurrentDateTimeStr()
	{
		Date	today = new Date();
		// A new formatter is made on each call, using the device's default time zone and locale.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return f.format(today);
	}
	
	public static String getCurrentDateStr() {
		Date	today = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

		return f.format(today);
	}

	public static Date str2date(String dateStr) {
		return str2date(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Returns null for null, empty or unparsable input because parse errors are swallowed. Any
	 * text after a successful match is ignored by DateFormat.parse.
	 */
	public static Date str2date(String dateStr, String pattern) {
		if (dateStr == null)	return null;
		if (dateStr.equals(""))	return null;

		Date date = null;
		try {
			DateFormat df = new SimpleDateFormat(pattern);
			date = df.parse(dateStr);
		}
		catch (Exception e) {}

		return date;
	}

	public static String date2str(Date date) {
		if (date == null)	return null;

		DateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fd.format(date);
	}

	/**
	 * A null array gives false rather than throwing.
	 */
	public static boolean intArrContain(int[] arr, int value) {
		for (int i=0; arr != null && i<arr.length; i++) {
			if (arr[i] == value)
				return true;
		}
		return false;
	}

	/**
	 * A null array gives false, but a null element throws because equals is called on the element.
	 */
	public static boolean strArrContain(String[] arr, String value) {
		for (int i=0; arr != null && i<arr.length; i++) {
			if (arr[i].equals(value))
				return true;
		}
		return false;
	}

	public static String getSdRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() +"/";
	}

	/**
	 * Returns now minus the parsed "yyyy-MM-dd HH:mm:ss" time in the unit chosen by timeType,
	 * positive for past times and 0 for null, empty or unparsable input. For example, 90 minutes
	 * ago with Calendar.HOUR gives 5400000 / 3600000 = 1.5. A type not listed keeps unit 1, which
	 * gives milliseconds.
	 */
	public static float timeDiff(String dateStr, int timeType)
	{
		if (dateStr == null || dateStr.equals(""))	return 0;

		Date	date1 = str2date(dateStr);
		if (date1 == null)	return 0;

		Date	date2 = new Date();
		Calendar c1=Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2=Calendar.getInstance();
		c2.setTime(date2);
		long l1=c1.getTimeInMillis();

		long l2=c2.getTimeInMillis();

		long dif=l2-l1;
		long unit=1;
		switch (timeType)
		{
			case Calendar.DAY_OF_YEAR:
				unit=DateUtils.DAY_IN_MILLIS;
				break;

			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				unit=DateUtils.HOUR_IN_MILLIS;
				break;

			case Calendar.MINUTE:
				unit=DateUtils.MINUTE_IN_MILLIS;
				break;
			case Calendar.SECOND:
				unit=DateUtils.SECOND_IN_MILLIS;
				break;
		}

		return (float)dif/unit;
	}

	/**
	 * A null separator returns str alone in a one-element array. One leading separator is dropped
	 * first, so "|a|b" with "|" gives ["a", "b"]. "." and "|" are escaped because split takes a
	 * regex; any other separator is used as a regex unchanged. A null str throws here.
	 */
	public static String[] splitStr(String str, String spStr) {
		if (spStr == null) {
			String[] tempArr = new String[1];
			tempArr[0] = str;
			return tempArr;
		}

		if (str.startsWith(spStr))
			str = str.substring(spStr.length());

		if (spStr.equals("."))
			return str.split("\\.");

		if (spStr.equals("|"))
			return str.split("\\|");

		return str.split(spStr);
	}

	/**
	 * Each call allocates a new array one longer than the old one and copies the old element
	 * references into it, leaving arrOld unchanged. A null arrOld starts a one-element array.
	 */
	public final static String[] addToStrArr(String[] arrOld, String addStr) {
		String arrNew[];
		if (arrOld == null) {
			arrNew	=	new String[1];
			arrNew[0]	=	addStr;
		}
		else {
			arrNew	=	new String[arrOld.length+1];
			System.arraycopy(arrOld, 0, arrNew, 0, arrOld.length);
			arrNew[arrNew.length-1]	=	addStr;
		}

		return arrNew;
	}


	public final static String[][] addToStrArr2(String[][] arrOld, String[] addStr) {
		String arrNew[][];
		if (arrOld == null) {
			arrNew	=	new String[1][];
			arrNew[0]	=	addStr;
		}
		else {
			arrNew	=	new String[arrOld.length+1][];
			System.arraycopy(arrOld, 0, arrNew, 0, arrOld.length);
			arrNew[arrNew.length-1]	=	addStr;
		}

		return arrNew;
	}

	/**
	 * Splits str into rows on splitStr1, then splits each row on splitStr2. For example, "a,b;c"
	 * with ";" and "," gives [["a", "b"], ["c"]]. retArr stays null when the first split yields no
	 * elements, as with ";" split on ";".
	 */
	public final static String[][] splitStrToStrArr2(String str, String splitStr1, String splitStr2) {
		if (str == null)	return null;

		String arr[]	=	splitStr(str, splitStr1);
		String retArr[][]	=	null;

		if (arr != null) {
			int i;
			for (i=0; i<arr.length; i++) {
				String arr2[]	=	splitStr(arr[i], splitStr2);
				retArr	=	addToStrArr2(retArr, arr2);
			}
		}

		return retArr;
	}

	/**
	 * For example, "k=v;" with "k=" and ";" gives "v". A null start reads from index 0, and a null
	 * end reads to the end. The result is null when srcStr is null or empty or a given marker is
	 * not found. The search for sEndStr begins where sStartStr was found.
	 */
	public final static String getSubString(String srcStr, String sStartStr, String sEndStr)        
	{
	        if (srcStr == null || srcStr.equals("")) return null;
	        // sStartStr为null时从开头截取，sEndStr为null时截取到结尾
	        int nIndex1 = 0;
	        if (sStartStr != null) {
	        	nIndex1 = srcStr.indexOf(sStartStr);
	        }
	        // sStartStr指定的字符串不存在，返回null
	        if (nIndex1 > -1) {
	                if (sEndStr == null)        return sStartStr != null? srcStr.substring(nIndex1 + sStartStr.length()) : srcStr;
	
	                int nIndex2 = srcStr.indexOf (sEndStr, nIndex1);
	                if (nIndex2 > -1) {
		                return sStartStr != null? srcStr.substring(nIndex1 + sStartStr.length(), nIndex2) : srcStr.substring(0, nIndex2);	        
	                }
		}
	        
	        // sStartStr或sEndStr指定的字符串不存在，返回null
	        return null;
	}
	
	/**
	 * Accepts "0x"/"0X" hex, decimals truncated toward zero ("3.9" gives 3, "-3.9" gives -3), or
	 * plain integers; anything unparsable gives 0. Hex beyond the int range is parsed as a long
	 * and then cast, so "0xFFFFFFFF" gives -1.
	 */
	public static final int str2int(String str)
	{
		int	val	=	0;

		if (str == null || str.equals(""))	return val;

		try {
			if (str.startsWith("0x") || str.startsWith("0X")) {
				try {
					val	=	Integer.parseInt(str.substring(2), 16);
				}
				catch (Exception e) {
					val	=	(int)Long.parseLong(str.substring(2), 16);
				}
			}
			else {
				if (str.indexOf(".") != -1)
					val	=	(int)Double.parseDouble(str);
				else
					val	=	Integer.parseInt(str);
			}
		}
		catch (Exception e) {
		}

		return val;
	}
	
	public static final float str2float(String str)
	{
		float	val	=	0.0f;

		if (str == null || str.equals(""))	return val;

		try {
				val	=	Float.parseFloat(str);
		}
		catch (Exception e) {
		}

		return val;
	}

	/**
	 * Upper-case hex digits indexed by nibble value 0 to 15.
	 */
	public static String[]	strTable	=	{"0", "1", "2", "3", "4",
												 "5", "6", "7", "8", "9",
												 "A", "B", "C", "D", "E",
												 "F"};

	/**
	 * Each byte gives two digits, high nibble first. The & 0x0f keeps the index in range for
	 * negative bytes, so (byte) 0xAB gives "AB". A null array throws.
	 */
	public static String bytes2Hex(byte[] a) {
	    String val	=	"";

		for (int i=0; i<a.length; i++) {
			val	+=	strTable[(a[i]>>>4) & 0x0f];
			val	+=	strTable[a[i] & 0x0f];
		}

	    return val;
	}

	/**
	 * Returns null for null, blank or odd-length trimmed input. For example, "0aff" gives {10,
	 * -1}, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hex2Bytes(String hex) {
		if (hex == null || hex.trim().length() == 0 || hex.trim().length()%2 != 0) return null;

		int len		=	hex.length()/2;
		byte[] bs	=	new byte[len];

		for (int i=0; i<len; i++) {
			String strBo = hex.substring(i*2, (i+1)*2);
			bs[i]	=	(byte)(Integer.parseInt(strBo, 16)&0xFF);
		}

		return	bs;
	}

	/**
	 * Returns exactly len bytes, with the UTF-8 bytes cut or zero-padded: "abc" with len 5 gives
	 * 'a' 'b' 'c' 0 0. Cutting can split a multi-byte character, and a negative len throws.
	 */
	public static byte[] getFixLenStr(String str, int len) {
		try {
			byte[] sorgin = str.getBytes("UTF-8");
			byte[] ret = new byte[len];
			int cpylen = Math.min(sorgin.length, len);
			if (cpylen > 0) {
				System.arraycopy(sorgin, 0, ret, 0, cpylen);
			}

			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static boolean	gameRunning	=	false;

	/**
	 * Appends "date time text" as a line to fileName in GlobalMethod.m_strSdPath, filled from the
	 * SD root while empty; only when isPrint is on and write storage is granted.
	 */
	public static void log2File(String fileName, String text) {
		if (!isPrint || !GlobalMethod.isHavePermission_WriteExternalStorage)	return;
		if (GlobalMethod.m_strSdPath.equals(""))
			GlobalMethod.m_strSdPath = getSdRootPath();

		// Opened in append mode and closed by try-with-resources after each line.
		try (FileWriter writer = new FileWriter(GlobalMethod.m_strSdPath + fileName, true)) {
			writer.write(getCurrentDateTimeStr() + " " + text + "\n");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting it to false makes log2File return without writing.
	 */
	public static boolean	isPrint	=	true;
	
	public static boolean strIsNullOrEmpty (String str) {
		// The literal text "null", in any case, also counts as empty.
		return str == null || "".equals(str) || "null".equalsIgnoreCase(str);
	}
}
