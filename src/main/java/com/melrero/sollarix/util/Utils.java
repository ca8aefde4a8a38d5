/*
 * Small static helpers for zero-padding to three digits, one-decimal float rounding, trimming
 * array ends and reading a URL body into one string.
 */
package com.melrero.sollarix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * Pads by digit count using integer division: 7 gives "007", 42 gives "042", and 123 or larger
	 * is unchanged.
	 */
	public static String toThreeString(int value){
		String result ;
		if(value/10 == 0) //个位
			result = "00"+value;
		else if(value/100 == 0) 
			result = "0"+value;
		else 
			result = ""+value;
		
		return result;
	}
	
	public static String floatToString(float data)
	{
		return String.valueOf(data);
	}
	
	/**
	 * Rounds each element in place and returns the same array.
	 */
	public static float[] roundToOneDecimal(float[] arr){
		for(int i=0;i<arr.length;i++){
			arr[i] = roundToOneDecimal(arr[i]);
		}
		return arr;
	}
	
	/**
	 * Scales by 10, rounds to the nearest int and divides back as float, e.g. 1.26 becomes 1.3.
	 */
	public static float roundToOneDecimal(float number){
		 return (float)Math.round(number*10)/10;//保留小数点后面一位
	}
	
	/**
	 * Keeps all but the ends, e.g. [a,b,c,d] gives [b,c]; two elements give an empty array, and
	 * fewer make the size negative and throw.
	 */
	public static String[] dropFirstAndLast(String[] array){
		String result []= new String[array.length - 2];
		for(int i=0;i<result.length;i++){
			result[i] = array[i+1];
		}
		return result;
	}
	
	public static String getDetailContent(String strURL) throws IOException{
		URL url = new URL(strURL);
		HttpURLConnection httpConn= (HttpURLConnection) url.openConnection();
		try {
			InputStreamReader input = new InputStreamReader(
					httpConn.getInputStream(), "utf-8");
			BufferedReader bufReader = new BufferedReader(input);
			try {
				String line = "";
				StringBuilder contentBuf = new StringBuilder();
				// readLine strips line breaks, so the lines are joined with no separator.
				while ((line = bufReader.readLine()) != null) {
					contentBuf.append(line);
				}
				return contentBuf.toString();
			} finally {
				bufReader.close();
			}
		} finally {
			httpConn.disconnect();
		}
	}
}
