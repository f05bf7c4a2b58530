/*
 * Gives each listed name its own int constant, numbered one after another from 0 to 21 in
 * declaration order, with no behavior or mutable state.
 */
package com.zalvono.securesignin;

public class BR {
  /**
   * Lowest value; each constant below is one more than the one above it, so every value is unique.
   */
  public static final int _all = 0;

  public static final int accountType = 1;

  public static final int accountTypeDesc = 2;

  public static final int actionBackgroundDrawable = 3;

  public static final int authItem = 4;

  public static final int backupEmailViewModel = 5;

  public static final int email = 6;

  public static final int enabled = 7;

  public static final int foregroundDrawable = 8;

  public static final int iconBackground = 9;

  public static final int iconDrawable = 10;

  public static final int isActionMode = 11;

  public static final int isDragDisabled = 12;

  public static final int isMfaEnable = 13;

  public static final int isSelected = 14;

  public static final int label = 15;

  public static final int recommendViewModel = 16;

  public static final int stateColorRes = 17;

  public static final int suspiciousSignInViewModel = 18;

  public static final int title = 19;

  public static final int value = 20;

  /**
   * Highest value, 21, so a new constant needs 22 to stay unique.
   */
  public static final int viewModel = 21;
}
