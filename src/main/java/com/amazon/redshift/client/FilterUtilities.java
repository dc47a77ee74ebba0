/*
 * Maps server severity names to ordered levels from DEBUG (0) to ERROR (5). It then tests whether
 * a message's level reaches a threshold.
 */
package com.amazon.redshift.client;

import com.amazon.redshift.client.messages.inbound.ErrorResponse;

public class FilterUtilities {

  private final static int DEBUG = 0;
  private final static int INFO = 1;
  private final static int NOTICE = 2;
  private final static int WARNING = 3;
  private final static int LOG = 4;
  private final static int ERROR = 5;

  public static int translateLevel(String level) {
    // Unknown names fall to NOTICE (2), and so does "NOTICE" itself. A null level throws
    // NullPointerException at toUpperCase.
    int resultLevel = NOTICE;
    level = level.toUpperCase();
    if (level.equals(ErrorResponse.Severity.DEBUG.name())) {
      resultLevel = DEBUG;
    } else if (level.equals(ErrorResponse.Severity.INFO.name())) {
      resultLevel = INFO;
    } else if (level.equals(ErrorResponse.Severity.WARNING.name())) {
      resultLevel = WARNING;
    } else if (level.equals(ErrorResponse.Severity.LOG.name())) {
      resultLevel = LOG;
    } else if (level.equals(ErrorResponse.Severity.ERROR.name())) {
      resultLevel = ERROR;
    }
    return resultLevel;
  }

  public static boolean checkFilterLevel(String level, int filterLevel) {
    int parsedLevel = translateLevel(level);
    // Example: "warning" maps to 3, so a filterLevel of 2 returns true. "debug" maps to 0 and
    // returns false.
    if (parsedLevel >= filterLevel) {
      return true;
    } else {
      return false;
    }
  }
}
