/*
 * Collects static string helpers for display. They cover null and empty checks, age and
 * relative-time text from dates, and labels for distance, usage count and average price. Others do
 * full-width conversion, phone masking, remaining-time math, substring counting, colored or
 * underlined spans, and number parsing with -1 as the failure value. The methods share no state
 * and build their formatters on each call, so they can be called in any order.
 */
package framework.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StrUtil {

	/**
	 * Treats null, an empty toString() and the literal text "null" as empty; whitespace alone
	 * counts as content here, unlike in getStr.
	 */
	public static boolean isNullOrEmpty(Object str) {
		return (str == null || str.toString().length() == 0 || "null"
				.equals(str.toString()));
	}

	/**
	 * Null, whitespace-only text and "null" become ""; any other input is returned untrimmed.
	 */
	public static String getStr(String str) {
		return (str == null || str.trim().length() == 0 || "null".equals(str) ? ""
				: str);
	}

	/**
	 * Only the year is parsed, so the date is taken as the start of that year. Elapsed days plus
	 * one are divided by 365 and rounded by the "#" pattern: 7300 elapsed days become 7301 / 365 ≈
	 * 20.0, giving "20". A parse failure returns "".
	 */
	public static String getDateTOAge(String ageDate) {
		String year = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy");
		Date nowDdate = new Date();
		try {
			Date mydate = myFormatter.parse(ageDate);
			long day = (nowDdate.getTime() - mydate.getTime())
					/ (24 * 60 * 60 * 1000) + 1;
			year = (new DecimalFormat("#").format(day / 365f));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return year;
	}

	/**
	 * Same ratio as the String overload, but without the extra day and using the full timestamp of
	 * ageDate.
	 */
	public static String getDateTOAge(Date ageDate) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy");
		Date nowDdate = new Date();
		long day = (nowDdate.getTime() - ageDate.getTime())
				/ (24 * 60 * 60 * 1000);
		return (new DecimalFormat("#").format(day / 365f));
	}

	/**
	 * Formats meters: the fraction is dropped, and values over 999 become kilometers with one
	 * decimal. "1500.7" gives "1.5km" and "800" gives "800m". Null or "null" gives "", and
	 * non-numeric text throws NumberFormatException.
	 */
	public static String getDistance(String distance) {
		String disStr = distance;
		String s = "";
		if (distance == null || "null".equals(distance)) {
		} else {
			DecimalFormat df = new DecimalFormat(".#");
			if (distance.contains(".")) {
				disStr = distance.substring(0, distance.indexOf("."));
			}
			if (Integer.parseInt(disStr) > 999) {
				double db = Integer.parseInt(disStr);
				disStr = df.format(db / 1000) + "km";
			} else {
				disStr = disStr + "m";
			}
			// Strips a ".0" from the result, so whole kilometers show without a decimal.
			s = disStr.replace(".0", "");
		}
		return s;
	}

	/**
	 * Same truncation as getDistance with a 9999 threshold: "25000" gives "2.5万人使用", "800" gives
	 * "800人使用", and null gives "".
	 */
	public static String getUseNbr(String usenum) {
		if (usenum == null) {
			return "";
		} else {
			String disStr = usenum;
			DecimalFormat df = new DecimalFormat(".#");
			if (usenum.contains(".")) {
				disStr = usenum.substring(0, usenum.indexOf("."));
			}
			if (Integer.parseInt(disStr) > 9999) {
				double db = Integer.parseInt(disStr);
				return df.format(db / 10000) + "万人使用";
			} else {
				return disStr + "人使用";
			}
		}
	}

	/**
	 * Null gives "人均: -元", "0" gives "人均: -" and "30" gives "人均: 30元"; a value that already
	 * contains 元 or 人均 keeps that part as is.
	 */
	public static String getUseMoney(String avgMoney) {
		String avgMoneystr = "-元";
		if (avgMoney != null) {
			avgMoneystr = avgMoney;
			if ("0".equals(avgMoneystr)) {
				return "人均: -";
			}
			if (!avgMoneystr.contains("元")) {
				avgMoneystr = avgMoneystr + "元";
			}
		}
		if (!avgMoneystr.contains("人均")) {
			avgMoneystr = "人均: " + avgMoneystr;
		}
		return avgMoneystr;
	}

	/**
	 * 转全角
	 * 
	 * @param str
	 * @return
	 */
	public static String bqChange(String str) {
		// Maps ASCII digits, colon, comma and semicolon to their full-width forms and removes
		// spaces; none of these characters is special in a regex, so replaceAll acts literally.
		return str.replaceAll("0", "０").replaceAll("1", "１")
				.replaceAll("2", "２").replaceAll("3", "３")
				.replaceAll("4", "４").replaceAll("5", "５")
				.replaceAll("6", "６").replaceAll("7", "７")
				.replaceAll("8", "８").replaceAll("9", "９")
				.replaceAll(":", "：").replaceAll(",", "，")
				.replaceAll(";", "；").replaceAll(" ", "");
	}

	/**
	 * 隐藏电话号码 中间4位
	 * 
	 * @param phone
	 * @return
	 */
	public static String replacePhoneByStar(String phone) {
		// For 11 characters this keeps the first 3 and the last 4 and stars the 4 in between;
		// null, empty or shorter-than-9 input is returned unchanged.
		if (!StrUtil.isNullOrEmpty(phone) && phone.length() >= 9) {
			return phone.substring(0, phone.length() - 8) + "****"
					+ phone.substring(phone.length() - 4);
		} else {
			return phone;
		}
	}

	/**
	 * 计算是否超过一天
	 * 
	 * @param cdate
	 * @return
	 */
	public static int getSurplusDay(Date cdate) {
		int i = 0;
		try {
			Date d1 = new Date();
			// 一天的毫秒数
			Long days = (cdate.getTime() - (d1.getTime() - (24 * 60 * 60 * 1000)))
					/ (24 * 60 * 60 * 1000);
			// Shifting now back by a day adds one to the truncated day count: a date 36 hours
			// ahead gives 60 / 24 = 2, and a date exactly now gives 1. A past date or a null cdate
			// leaves i at 0.
			if (days < 1) {
				Long min = cdate.getTime() - d1.getTime();
				if (min > 1)
					i = 1;
			} else {
				i = days.intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 距离指定时间的剩余毫秒数
	 * 
	 * @param cdate
	 * @return
	 */
	public static Long getSurplusDayByDouble(Date cdate) {
		// Milliseconds from now until cdate, negative once cdate has passed; a null cdate leaves
		// the 0 default.
		Long days = 0l;
		try {
			Date d1 = new Date();
			days = cdate.getTime() - d1.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * Text containing "-" or "/" goes to the Date(String) constructor after "-" is turned into
	 * "/"; other text is read as epoch milliseconds. Any failure returns the input's own text.
	 */
	public static String getCompareTime(Object cdate) {
		try {
			Date da;
			if (cdate.toString().contains("-")
					|| cdate.toString().contains("/")) {
				da = new Date(cdate.toString().replace("-", "/"));
			} else {
				da = new Date(Long.parseLong(cdate.toString()));
			}
			return getCompareTime(new Date(), da);
		} catch (Exception e) {
			return cdate.toString();
		}
	}

	public static String getCompareTime(Date d1, Date d2) {
		SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
		DateFormat hour = new SimpleDateFormat("HH");
		DateFormat minute = new SimpleDateFormat("mm");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		// Stays "" if formatting fails, since the catch only logs.
		String retStr = "";
		try {
			Integer nowHour = Integer.parseInt(hour.format(d1));
			Integer nowMin = Integer.parseInt(minute.format(d1));
			Integer changeHour = Integer.parseInt(hour.format(d2));
			Integer changeminute = Integer.parseInt(minute.format(d2));

			// 一天的毫秒数
			Long days = (d1.getTime() - d2.getTime())
					/ (24 * 60 * 60 * 1000L);
			// Under a day gives minutes or hours, e.g. 90 minutes gives "1 小时前". 1 to 29 days
			// gives days, up to 365 days gives whole 30-day months (45 days gives "1月前"), and
			// older dates print as yyyy/MM/dd. A d2 later than d1 makes days negative, so it lands
			// here and Math.abs keeps the minutes positive.
			if (days < 1) {
				Long min = Math.abs((d1.getTime() - d2.getTime()) / (60 * 1000));
				if (min < 60) {
					retStr = min + " 分钟前";
				} else {
					retStr = min / 60 + " 小时前";
				}
			} else if (days < 30) {
				retStr = days + "天前";
			} else if (days <= 365) {
				retStr = days / 30 + "月前";
			} else if (days > 365) {
				retStr = formatter.format(d2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * <strong>比较字符串数量 counter</strong>
	 * 
	 * @param sourceText
	 *            源文本
	 * @param searchText
	 *            搜索文本
	 * @return 搜索到的相同字符串的数量
	 */
	public static int countStr(String sourceText, String searchText) {
		// Null or empty arguments count as zero matches.
		if (sourceText == null || searchText == null || sourceText.length() < 1
				|| searchText.length() < 1) {
			return 0;
		} else {
			// The leading space ensures a first split element before any match. split drops
			// trailing empty strings, so text ending in the match needs length instead of length -
			// 1. "abab" with "b" splits into [" a", "a"] and returns 2. searchText is read as a
			// regular expression.
			sourceText = " " + sourceText;
			if (sourceText.endsWith(searchText)) {
				return sourceText.split(searchText).length;
			}
			return sourceText.split(searchText).length - 1;
		}
	}

	/**
	 * <strong>changeTextColor 改变指定文本颜色 </strong>
	 * 
	 * @param text
	 *            文本
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @param color
	 *            颜色值
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder changeTextStyle(String text,
			int start, int end, int color) {
		// start and end must lie within text with start not past end, or setSpan throws
		// IndexOutOfBoundsException.
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * <strong>changeTextColor 改变指定文本颜色，下划线是否显示由needUnderline决定 </strong>
	 * 
	 * @param text
	 *            文本
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @param color
	 *            颜色值
	 * @param needUnderline
	 *            下划线是否显示
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder changeTextStyle(String text,
			int start, int end, int color, boolean needUnderline) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// The underline is optional here; the color span covers the same range either way.
		if (needUnderline == true) {
			style.setSpan(new UnderlineSpan(), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * <strong>改变指定文本颜色 </strong>
	 * 
	 * @param text
	 *            文本
	 * @param color
	 *            颜色值
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @return SpannableString
	 */
	public static SpannableString setTextStyle(String text, int color,
			int start, int end) {
		// Color only, with no underline; the span is exclusive at start and inclusive at end.
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableString;
	}

	/**
	 * 将字符串转换为数字
	 * 
	 * @param val
	 * @return
	 */
	public static int parseToInt(String val) {
		int model = -1;
		try {
			// Non-numeric text and null both end in NumberFormatException and give -1, so failure
			// cannot be told apart from a parsed "-1".
			model = Integer.valueOf(val);
		} catch (NumberFormatException e) {
			model = -1;
		}
		return model;
	}

	/**
	 * 将字符串转换为数字
	 * 
	 * @param val
	 * @return
	 */
	public static float parseToFloat(String val) {
		float model = -1;
		try {
			// Unparseable text gives -1, the same value a parsed "-1" would give.
			model = Float.valueOf(val);
		} catch (NumberFormatException e) {
			model = -1;
		}
		return model;
	}
}
