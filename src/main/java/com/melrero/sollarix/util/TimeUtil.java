/*
 * Formats, parses and shifts java.util.Date values in the default time zone and locale, mostly by
 * rebuilding strings with SimpleDateFormat. Day boundaries come from formatting a date as
 * yyyy-MM-dd or yyyyMMdd, appending a fixed time and parsing back, which getTimeStamp, getTimeList
 * and getDayStartTimeDate rely on. Day shifts go through Calendar, and getDateFormat combines
 * getBeforeFewDay, getMonthNumberDay and getDayFormat to build a range label chosen by WEEK or
 * MONTH.
 */
package com.melrero.sollarix.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {


	/**
	 * 周
	 */
	public static final int WEEK = 0;
	
	/**
	 * 月
	 */
	public static final int MONTH = 1;
	
	/**
	 * 日数据显示的天数
	 */
	public final static int DAY_NUMBER = 7;
	
	/**
	 * 一天的开始时间
	 */
	public static final String START_TIME = "000000";
	
	/**
	 * 一天的结束时间
	 */
	public static final String END_TIME = "235959";
	
	/** 日期格式模式 */
	public static final String YYYY = "yyyy";
	public static final String MM = "MM";
	public static final String MMMM = "MMMM";
	public static final String DD = "dd";
	public static final String EEEE = "EEEE";
	
	
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"MM月dd日");
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; on a ParseException it prints the trace and returns the
	 * current time instead of null.
	 */
	public static Date toDate(String time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			date=new Date();
		}
		return date;
	}
	
	/**
	 * A null date is replaced by now, so the result is a full timestamp string either way.
	 */
	public static String toString(Date date) {
		if(date==null){
			date=new Date();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	public static String toMonthString(Date date){
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		
		return format.format(date);
	}
	
	public static String toYearString(Date date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		return format.format(date);
	}
	
	
	public static String toTimeString(Date date){
		SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
		
		return format.format(date);
	}
		
	@SuppressLint("SimpleDateFormat")
	public static long[] getTimeStamp(Date d){	
		long[] result = new long[2];
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = f.format(d);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String start = dateStr+" 00:00:00";
		String end = dateStr+" 23:59:59";
		Date date;
		try {
			date = format.parse(start);
			LogUtil.info("start time : "+date);
			result[0] = date.getTime()/1000;
			
			date = format.parse(end);
			LogUtil.info("stop time : "+date);
			result[1] = date.getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取一周的时间节点
	 * @return
	 */
	public static List<Date> getDayList(){
		// Seven dates, newest first: now, then each one day earlier with the same time of day.
		List<Date> date = new ArrayList<Date>();
		Date currentDate = new Date();
		for(int i=0;i<DAY_NUMBER;i++){
			date.add(currentDate);
			
			currentDate = getBeforeFewDate(currentDate, 1);
		}
		return date;
	}
	
	/**
	 * 获取当前天的24个时间节点数据
	 * @return
	 */
	public static List<Date> getTimeList(Date date){
		List<Date> dates = new ArrayList<Date>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String str = sdf.format(date);   //上面的时间必须和FORMAT的时间相一致
		

	
			// Hours below 10 get a leading zero so each string matches the HH field, yielding
			// midnight through 23:00 of the given day.
			for(int i=0;i<24;i++){
				String time;
				if(i<10){
				 time = str+" 0"+i+":00:00";
				}else{
				 time = str+" "+i+":00:00";
				}
				try {
					dates.add(format.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
		}
		return dates;
	}
	
	/**
	 * 获取以前时间
	 * @param nowDate 现在的时间
	 * @param few 之前的天数
	 * @return 之前的时间
	 */
	public static Date getBeforeFewDate(Date nowDate, int few) {
		Date beforeDate = null;
		// A zero shift returns the same Date instance; any other value returns a new one, and a
		// negative few moves forward.
		if (few == 0) {
			beforeDate = nowDate;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			calendar.add(Calendar.DAY_OF_MONTH, -few);
			beforeDate = calendar.getTime();
		}
		return beforeDate;
	}
	
		
	
	//获取当前世间：年月日时分秒组合
	public static String getNowTime(){		
		SimpleDateFormat sDateFormat   = new SimpleDateFormat("yyyyMMddHHmmss");  
		return sDateFormat.format(new Date());
	}
	
	
	
	//传入HH:mm 获取秒数
	public static int getTimeSecond(String time){
		// "08:30" gives 8*3600 + 30*60 = 30600; input that does not split into exactly two parts
		// gives 0, and non-numeric parts throw NumberFormatException.
		String second[] = time.split(":");

		if(second != null && second.length ==2){
			int hour = Integer.parseInt(second[0]);
			int min = Integer.parseInt(second[1]);
			return hour*3600+min*60;
		}
		return 0;
	}
	
	
	//传入毫秒 获取绝对时间
	public static String getTime(long tt){
		// Splits milliseconds into h:m:s without zero padding, e.g. 3725000 gives "1:2:5"; under
		// an hour the hour is dropped, so 65000 gives "1:5".
		long hour = tt/(1000*3600); 
		long minute = (tt%(1000*3600))/(1000*60);
		long seconds = ((tt%(1000*3600))%(1000*60))/1000; 
		String time;
		if(hour == 0){
			time= minute+":"+seconds;
		}else{
			time= hour+":"+minute+":"+seconds;
		}
		return time;
	}
	
	//传入日期 返回如20160108
	public static String getNowDate(Date date){		
		SimpleDateFormat sDateFormat   = new SimpleDateFormat("yyyyMMdd");  
		return sDateFormat.format(date);
	}
	
		
	/** 获取日期格式返回如 "08月24日" */
	public static String getDayFormat(Date date) {
		return sDateFormat.format(date);
	}
	
	public static String getYearFormat(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年");
		return sDateFormat.format(date);
	}
	
	public static String getDateFormat(Date nowDate, int type) {
		String startDate = null;
		String endDate = null;
		// Any type other than WEEK is treated as MONTH. WEEK starts 7 days back; MONTH starts back
		// by the length of nowDate's month, so a date in a 31-day month goes back 31 days. Both
		// ends use the MM月dd日 form, joined by " - ".
		if (type == TimeUtil.WEEK) {
			startDate = TimeUtil.getBeforeFewDay(
					nowDate, 7);
			endDate = TimeUtil.getDayFormat(nowDate);
		} else {
			startDate = TimeUtil.getBeforeFewDay(
					nowDate, TimeUtil.getMonthNumberDay(nowDate));
			endDate = TimeUtil.getDayFormat(nowDate);
		}
		return startDate  + " - " + endDate ;
	}
	
	/** 获取当日起始时间如 "20150824000000" */
	public static String getDayStartTimeStr(Date date) {
		return getNowDate(date) + START_TIME;
	}
	
	/** 获取当日起始时间，解析自如 "20150824000000" */
	public static Date getDayStartTimeDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date d = null;
		try {
			d = sdf.parse(getDayStartTimeStr(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/** 获取当日结束时间如 "20150824235959" */
	public static String getDayEndTime(Date date) {
		return getNowDate(date) + END_TIME;
	}
	
	/** 根据具体的时间来获得此月份的天数 */
	public static int getMonthNumberDay(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM");
		int month = Integer.parseInt(sDateFormat.format(date));
		// The MM pattern yields the month as 1 to 12. February uses the Gregorian leap rule:
		// divisible by 400, or by 4 but not by 100.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12) {
			return 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			return 30;
		} else {
			sDateFormat = new SimpleDateFormat("yyyy");
			int year = Integer.parseInt(sDateFormat.format(date));
			return (year % 400 == 0 || ((year % 4 == 0) && (year % 100 != 0))) ? 29
					: 28;
		}
	}
	
	/** 根据具体的时间来获得此年份的天数 */
	public static int getYearNumberDay(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
		int year = Integer.parseInt(sDateFormat.format(date));
		return (year % 400 == 0 || ((year % 4 == 0) && (year % 100 != 0))) ? 366
				: 365;
	}
	
	/**
	 * 根据具体的时间来获得指定天数前的时间如 "08月24日"
	 */
	public static String getBeforeFewDay(Date nowDate, int few) {
		// Calendar.add rolls across month and year ends, so shifting back past the 1st lands in
		// the previous month.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowDate);
		calendar.add(Calendar.DAY_OF_MONTH, -few);
		Date beforeDate = calendar.getTime();
		return TimeUtil.getDayFormat(beforeDate);
	}
	
	/**
	 * 获取指定时间后几天的时间 如 20160808120039后3天，传入20160808 ，返回20160811
	 * @param nowDate
	 * @param few
	 * @return
	 */
	public static Date getForwardDate(Date nowDate, int few) {
		Date beforeDate = null;
		if (few == 0) {
			beforeDate = nowDate;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			calendar.add(Calendar.DATE, few);
			beforeDate = calendar.getTime();
		}
		return beforeDate;
	}
	
	/**
	 * Formats with whatever pattern is given, e.g. the EEEE constant yields the weekday name in
	 * the default locale.
	 */
	public static String getWeekNum(Date date,String type){
		SimpleDateFormat dateFm = new SimpleDateFormat(type);
		return dateFm.format(date);
	}
	
	/**生成HH:mm格式的时间*/
	public static Date initHourMinute(Date date,String time){
		// "08:30" adds 8*3600000 + 30*60000 = 30600000 ms to date; fewer than two parts returns
		// null, and parts after the minutes are ignored.
		String[] t = time.split(":");
		if(t != null && t.length >= 2){
			int hour = Integer.valueOf(t[0]);
			int minute = Integer.valueOf(t[1]);
			long tt = hour*1000*3600+minute*60*1000;
			return new Date(date.getTime()+tt);
		}
		return null;
	}
}
