/*
 * String helpers for ordering, counting non-overlapping occurrences, trimming a set of characters
 * from both ends, inserting at an index, and checking passwords and 11-digit numbers that start
 * with 1.
 */
package com.melvivan.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

  /**
   * Natural String.compareTo order, so uppercase letters sort before lowercase ones.
   */
  private final static Comparator<String> stringComparator = new Comparator<String>() {
    @Override
    public int compare(String o1, String o2) {
      return o1.compareTo(o2);
    }
  };

  public static void sortList(ArrayList<String> sourceList) {
    Collections.sort(sourceList, stringComparator);
  }

  /**
   * Counts non-overlapping matches by resuming the search just past each hit: "aaaa" with "aa"
   * gives 2, not 3; a null argument gives 0.
   */
  public static int countOccurrences(String string, String pattern) {
    if (string == null || pattern == null) {
      return 0;
    }

    int fromIndex = 0;
    int count = 0;
    int position;
    while ((position = string.indexOf(pattern, fromIndex)) >= 0
        && fromIndex < string.length())
    {
      count++;
      fromIndex = position + pattern.length();
    }

    return count;
  }

  public static String trimChars(String string, String trimChars)
  {
    // When either argument is empty, only ordinary whitespace trimming is applied.
    if (TextUtils.isEmpty(string) || TextUtils.isEmpty(trimChars)) {
      return string.trim();
    }

    int begIndex = 0;
    int endIndex = string.length();
    boolean begIndexMoved = false;
    char[] charset = trimChars.toCharArray();
    // Each pass tries every set character in order and can strip several; it stops once a pass
    // removes nothing. Example: "xyabcyx" with "xy" loses x then y at the front, x then y at the
    // back, giving "abc".
    while (begIndex < endIndex) {
      begIndexMoved = false;
      for (char ch : charset) {
        if (begIndex < endIndex && string.charAt(begIndex) == ch) {
          begIndex++;
          begIndexMoved = true;
        }
      }
      if (!begIndexMoved) {
        break;
      }
    }

    boolean endIndexMoved;
    while (begIndex < endIndex) {
      endIndexMoved = false;
      for (char ch : charset) {
        if (begIndex < endIndex && string.charAt(endIndex - 1) == ch) {
          endIndex--;
          endIndexMoved = true;
        }
      }
      if (!endIndexMoved) {
        break;
      }
    }
    // A new string is built only if something was stripped.
    if (begIndex > 0 || endIndex < string.length()) {
      string = string.substring(begIndex, endIndex);
    }
    return string;
  }

  public static String insertAt(String source, String insertion, int position)
  {
    if (source == null) {
      return source;
    }

    // An index equal to the length, which would append, is rejected like one out of range, and the
    // source comes back unchanged.
    if (position < 0 || position >= source.length()) {
      return source;
    } else {
      StringBuilder stringBuilder = new StringBuilder(source);
      stringBuilder.insert(position, insertion);
      return stringBuilder.toString();
    }
  }

  /**
   * Requires at least 6 characters made only of letters, digits or underscores, and rejects
   * all-digit or all-letter values: "abc123" passes, "123456" and "abcdef" fail.
   */
  public static boolean isValidPassword(String password) {
    if (TextUtils.isEmpty(password) || password.length() < 6) {
      return false;
    }
    int len = password.length();
    String regularExp = "\\d{" + len + "}";
    Pattern p = Pattern.compile(regularExp);
    Matcher m = p.matcher(password);
    if (m.matches()) {
      return false;
    }
    regularExp = "[A-Za-z]{" + len + "}";
    p = Pattern.compile(regularExp);
    m = p.matcher(password);
    if (m.matches()) {
      return false;
    }
    regularExp = "\\w{" + len + "}";
    p = Pattern.compile(regularExp);
    m = p.matcher(password);
    if (m.matches()) {
      return true;
    }
    return false;
  }

  /**
   * Matches exactly 11 digits with a leading 1.
   */
  public static boolean isPhoneNumber(String phoneNumber) {
    String phoneRegex = "^[1]{1}\\d{10}$";

    Pattern pattern = Pattern.compile(phoneRegex);
    Matcher matcher = pattern.matcher(phoneNumber);
    return matcher.matches();
  }

}
