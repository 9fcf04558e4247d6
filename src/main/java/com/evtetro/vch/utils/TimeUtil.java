/*
 * Turns second-based timestamps held as strings into short Chinese relative-time labels. Each
 * public formatter converts the string to milliseconds and puts it and the current time into two
 * Calendars. It then hands both to a private label builder, which measures the gap only through
 * dateDiff. getDate2's builder writes its prefix into a static field before each return.
 */
package com.evtetro.vch.utils;

import android.annotation.SuppressLint;

import com.evtetro.vch.config.ConfigEntity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	private static String  str="";
	/**
	 * 返回距ftime已过去的时间
	 */
	public static String getDate(String ftime)throws ParseException{
		// Seconds times 1000 gives the milliseconds that Date expects. A non-numeric ftime throws
		// NumberFormatException from Long.parseLong.
		Date dt = new Date(Long.parseLong(ftime)*1000);  
		//比较时间差
		Calendar begincals = Calendar.getInstance();
		Calendar endcald = Calendar.getInstance();
		endcald.setTime(new java.util.Date());
		begincals.setTime(dt);
		String timed = getTimeDiff(begincals,endcald);
		if("刚刚".equals(timed)){
			return timed;
		}else{
			return timed+"以前";
		}
	}
	private static String getTimeDiffcount(Calendar beginCal, Calendar endCal) {
		String result = "\n该订单将在"; 
		// Hours are whole hours to the deadline, and the minutes are reduced mod 60 so they add to
		// the hours: 150 minutes left gives 2小时30分钟.
		long diff = dateDiff("hh",beginCal,endCal);
		if(diff > 0){
			result = result+diff+"小时";
		}
		diff = dateDiff("mi",beginCal,endCal);
		if(diff > 0){
			result = result+diff%60+"分钟";
		}
		result = result+"后自动完成。";
		return result;
	}
	/**
	 * 获得间隔时间
	 */
	private static String getTimeDiff(Calendar beginCal, Calendar endCal) {
		// Units step up only when the smaller one reaches 60, or 24 for hours: 90 seconds gives
		// 1分钟 and 25 hours gives 1天. A gap under 60 seconds, including a begin after end, gives
		// 刚刚.
		long diff = dateDiff("ss",beginCal,endCal);
		if(diff >= 60){
			diff = dateDiff("mi",beginCal,endCal);
			if(diff >= 60){
				diff = dateDiff("hh",beginCal,endCal);
				if(diff >=24){
					diff = dateDiff("dd",beginCal,endCal);
					return diff+"天";
				}else{
					return diff+"小时";
				}
			}else{
				return diff+"分钟";
			}
		}else {
			return "刚刚";
		}
	}
	
	/**
	 * 返回ftime加上needt后距当前时间的剩余或超时时间
	 * @throws ParseException 
	 */
	public static String getDate2(String ftime,String needt) throws ParseException{
		Date dt = new Date((Long.parseLong(ftime)+Long.parseLong(needt))*1000);  
		//比较时间差
		Calendar begincals = Calendar.getInstance();
		Calendar endcald = Calendar.getInstance();
		endcald.setTime(new java.util.Date());
		begincals.setTime(dt);
		// Arguments go as (now, deadline), so a positive gap in getTimeDiff2 means time is still
		// left.
		return getTimeDiff2(endcald,begincals);
	}
	/**
	 * 获得间隔时间
	 */
	private static String getTimeDiff2(Calendar beginCal, Calendar endCal) {
		long diff = dateDiff("ss",beginCal,endCal);
		// A deadline less than a minute ahead takes this branch and gives 剩余：0分钟. A deadline
		// reached or passed takes the overdue branch, whose swapped arguments make the amounts
		// positive.
		if(diff > 0){
			str = "剩余：";
			diff = dateDiff("mi",beginCal,endCal);
			if(diff >= 60){
				diff = dateDiff("hh",beginCal,endCal);
				if(diff >=24){
					diff = dateDiff("dd",beginCal,endCal);
					return str+diff+"天";
				}else{
					return str+diff+"小时";
				}
			}else{
				return str+diff+"分钟";
			}
		}else {
			str = "已超时：";
			diff = dateDiff("mi",endCal,beginCal);
			if(diff >= 60){
				diff = dateDiff("hh",endCal,beginCal);
				if(diff >=24){
					diff = dateDiff("dd",endCal,beginCal);
					return str+diff+"天";
				}else{
					return str+diff+"小时";
				}
			}else{
				return str+diff+"分钟";
			}
		}

	}
	/**
	 * @param datepart 要计算的时间部分  
	 * @param beginCal 开始时间Calendar类
	 * @param endCal 结束时间Calendar类
	 * @return(long)
	 */   
	public static long dateDiff(String datepart, Calendar beginCal, Calendar endCal) {
		long retVal = 0;
		if(datepart.equals("yy")) //计算年数差  
		{
			int beginYear = beginCal.get(Calendar.YEAR);
			int endYear = endCal.get(Calendar.YEAR);
			
			int beginMonth = beginCal.get(Calendar.MONTH) + 1;
			int endMonth = endCal.get(Calendar.MONTH) + 1;
			
			int beginDay = beginCal.get(Calendar.DAY_OF_MONTH);
			int endDay = endCal.get(Calendar.DAY_OF_MONTH);
			// The raw year gap drops by one when the end has not yet reached the begin's month and
			// day. For example, an end three years later but one day short of the anniversary
			// gives 2. The else branch mirrors this for negative gaps.
			retVal = (endYear - beginYear);
			//未满整年时修正年数差
			if((endMonth < beginMonth || endMonth == beginMonth && endDay < beginDay) && retVal > 0){
				retVal --;
			}else if((endMonth > beginMonth || endMonth == beginMonth && endDay > beginDay) && retVal < 0){
				retVal ++;
			}
		}else if(datepart.equals("mm")){
			int beginYear = beginCal.get(Calendar.YEAR);
			int endYear = endCal.get(Calendar.YEAR);
			
			int beginMonth = beginCal.get(Calendar.MONTH) + 1;
			int endMonth = endCal.get(Calendar.MONTH) + 1;
			
			int beginDay = beginCal.get(Calendar.DAY_OF_MONTH);
			int endDay = endCal.get(Calendar.DAY_OF_MONTH);
			
			// Example: begin month 3 day 20 and end month 5 day 10 of the same year gives 2, which
			// drops to 1 because day 10 comes before day 20. The year gap then adds 12 per year.
			retVal = (endMonth - beginMonth);
			if((endDay - beginDay) < 0){
				if(retVal > 0){
					retVal --;
				}
			}else if((endDay - beginDay) > 0){
				if(retVal < 0){
					retVal ++;
				}
			}
			retVal += (endYear - beginYear) * 12;
		}else{ //按毫秒差计算  
			Date beginDate = beginCal.getTime();
			Date enDate = endCal.getTime();

			long beginLong = beginDate.getTime();
			long endLong = enDate.getTime();

			if(datepart.equals("dd")){ //DAY  
				retVal = (endLong - beginLong) / (1000l * 3600l * 24l);
			}else if(datepart.equals("hh")){ //HH  
				retVal = (endLong - beginLong) / (1000l * 3600l);
			}else if(datepart.equals("mi")){ //MI  
				retVal = (endLong - beginLong) / (1000l * 60l);
			}else if(datepart.equals("ss")){ //SS  
				retVal = (endLong - beginLong) / (1000l);
			}
		}
		return retVal;
	}
	
	/**
	 * 订单自动完成的剩余时间
	 */
	public static String GetCountTime(String ftime,ConfigEntity config) throws ParseException {
		Date dt = new Date(Long.parseLong(ftime)*1000);  
		//比较时间差
		Calendar begincals = Calendar.getInstance();
		Calendar endcald = Calendar.getInstance();
		endcald.setTime(new java.util.Date());
		begincals.setTime(dt);
		// Integer division keeps only whole hours of the timeout seconds, so 5400 becomes 1 hour.
		int hourcount = ConfigEntity.timeout/3600;
		begincals.add(Calendar.HOUR_OF_DAY, hourcount);
		return getTimeDiffcount(endcald,begincals);
	}
	
	/**
	 * 倒计时剩余发货时间
	 */
	public static String GetSendFoodTime(String time){
		Date dt = new Date(Long.parseLong(time)*1000);  
		//比较时间差
		Calendar sendOrdercals = Calendar.getInstance();
		Calendar nowtime = Calendar.getInstance();
		nowtime.setTime(new java.util.Date());
		sendOrdercals.setTime(dt);
		// Passing (now, send time) measures the time until sending. If that is under a minute or
		// already past, the result is 刚刚 without the suffix.
		String timed = getTimeDiff(nowtime,sendOrdercals);
		if("刚刚".equals(timed)){
			return timed;
		}else{
			return timed+"以后发货";
		}
	}
}
