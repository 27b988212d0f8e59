/*
 * Time helpers that read a default-zone Calendar; the far-future constant is computed once at
 * class load.
 */
package com.melvivan.base.utils;

import java.util.Calendar;

public class TimeUtils {

  public static final String logTag = "y";

  public static final long year2038Millis = computeYear2038Millis();

  static public long currentTimeMillis()
  {
    Calendar calendar = Calendar.getInstance();
    long seconds = calendar.getTimeInMillis();
    return seconds;
  }

  static public long computeYear2038Millis() {
    Calendar calendar = Calendar.getInstance();
    // Calendar months are zero-based, and seconds and milliseconds keep their current values, so
    // the result depends on load time.
    calendar.set(2038, 1, 1, 0, 0);
    long seconds = calendar.getTimeInMillis();
    return seconds;
  }

}
