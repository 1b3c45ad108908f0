/*
 * Static checks that a string is an 11-digit number starting with 1, or exactly 18 digits; null or
 * empty input fails both.
 */
package com.lanvavio.locker.tools;

import android.text.TextUtils;

public class MainUtils
{
	public static boolean isPhoneNum(String num)
	{
		String patternStr = "[1]\\d{10}";
		if (TextUtils.isEmpty(num))
		{
			return false;
		} else
		{
			return num.matches(patternStr);
		}
	}

	public static boolean isSN(String num)
	{
		String patternStr = "\\d{18}";
		if (TextUtils.isEmpty(num))
		{
			return false;
		} else
		{
			return num.matches(patternStr);
		}
	}
}
