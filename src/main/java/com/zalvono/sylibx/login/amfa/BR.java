package com.zalvono.sylibx.login.amfa;

/**
 * Ids of the amfa library's binding variables. They are the app's ids, so one id means the same
 * variable in every mapper of the merged app.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 21;
}
