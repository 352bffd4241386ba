package com.zalralor.helpers;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	public static boolean validateEmailAddress(String email) {
		boolean result;
		if(Utils.isEmpty(email)){
			result = false;
		} else {
			// Check the basics
		     Pattern p = Pattern.compile(".+@.+\\.[a-z]+") ;
			 Matcher m = p.matcher(email);
			 boolean matchFound = m.matches();
			 
			 // Check the domain length
		     StringTokenizer st = new StringTokenizer(email, ".");
		     String lastToken = null;
		     while (st.hasMoreTokens()) {
		        lastToken = st.nextToken();
		     }
		     // The part after the last dot needs at least two characters and may not be everything
		     // but one character of the address.
		     result = matchFound && (lastToken != null && lastToken.length() >= 2 &&
		         email.length() - 1 != lastToken.length());
		}
		return result;
	}

	/**
	 * Checks that the given birthday is at least the given age ago.
	 *
	 * @param age Minimum age required
	 * @return true if the birthday meets the age requirement
	 */
	public static boolean validateAge(int age, int userSelectedDay, int userSelectedMonth,
									  int userSelectedYear) {
		Calendar c = Calendar.getInstance();

		// Get Current Date
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);

		// use current date minus the required age
		currentYear = currentYear - age;

		if (userSelectedYear > currentYear) {
			return false;
		} else if (userSelectedYear == currentYear) {
			if (userSelectedMonth > currentMonth) {
				return false;
			} else if (currentMonth == userSelectedMonth) {
				if (userSelectedDay > currentDay) {
					return false;
				}
			}
		}
		return true;
	}
}
