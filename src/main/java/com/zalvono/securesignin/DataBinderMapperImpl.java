/*
 * Maps Android layout resource ids and root-view tags to the binding class for each layout, for
 * use by the data binding library. A layout resource id is first turned into a small local number
 * (1 to 32) through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder switches on that number, checks the
 * root view's tag against the expected "layout/<name>_0" string and builds the matching binding.
 * getLayoutId goes the other way, from a tag string to a resource id, and convertBrIdToString
 * turns a numeric binding variable id into its name. collectDependencies supplies further mappers
 * for layouts outside this package. All tables are static, filled once by static initializers and
 * only read afterwards.
 */
package com.zalvono.securesignin;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.databinding.ActivityAccountTypeBindingImpl;
import com.zalvono.securesignin.databinding.ActivityAllEmptyBindingImpl;
import com.zalvono.securesignin.databinding.ActivityAuthDetailBindingImpl;
import com.zalvono.securesignin.databinding.ActivityBackupEmailBindingImpl;
import com.zalvono.securesignin.databinding.ActivityCodeCaptureBindingImpl;
import com.zalvono.securesignin.databinding.ActivityCodeCaptureFirstTimeBindingImpl;
import com.zalvono.securesignin.databinding.ActivityLoginLogBindingImpl;
import com.zalvono.securesignin.databinding.ActivityLoginLogDetailBindingImpl;
import com.zalvono.securesignin.databinding.ActivityMainBindingImpl;
import com.zalvono.securesignin.databinding.ActivityOtpAddBindingImpl;
import com.zalvono.securesignin.databinding.ActivitySettingsBindingImpl;
import com.zalvono.securesignin.databinding.ActivitySuspiciousSignInBindingImpl;
import com.zalvono.securesignin.databinding.ActivityTutorialBindingImpl;
import com.zalvono.securesignin.databinding.FragmentAccountTypeBindingImpl;
import com.zalvono.securesignin.databinding.FragmentAuthBindingImpl;
import com.zalvono.securesignin.databinding.FragmentOtpAddBindingImpl;
import com.zalvono.securesignin.databinding.FragmentOtpBindingImpl;
import com.zalvono.securesignin.databinding.ItemAccountTypeBindingImpl;
import com.zalvono.securesignin.databinding.ItemAuthBindingImpl;
import com.zalvono.securesignin.databinding.ItemAuthDetailActionBindingImpl;
import com.zalvono.securesignin.databinding.ItemAuthDetailBackupEmailBindingImpl;
import com.zalvono.securesignin.databinding.ItemBackupEmailBindingImpl;
import com.zalvono.securesignin.databinding.ItemLoginLogBindingImpl;
import com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBindingImpl;
import com.zalvono.securesignin.databinding.ItemOtpBindingImpl;
import com.zalvono.securesignin.databinding.LayoutAccountDetailBindingImpl;
import com.zalvono.securesignin.databinding.LayoutEmptyViewBindingImpl;
import com.zalvono.securesignin.databinding.LayoutMfaStatusBindingImpl;
import com.zalvono.securesignin.databinding.LayoutNotificationSuspiciousInfoBindingImpl;
import com.zalvono.securesignin.databinding.ViewCodeCaptureBindingImpl;
import com.zalvono.securesignin.databinding.ViewStatusBarBindingImpl;
import com.zalvono.securesignin.databinding.ViewTutorialSlideBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * For ids and tags it does not own, each lookup method gives null or 0 instead of throwing. For a
 * layout it does own, a missing or wrong tag throws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run from 1 to 32 with no gaps. 0 is left unused because
   * SparseIntArray.get returns 0 for a missing key, so 0 stands for "not a layout of this mapper".
   */
  private static final int LAYOUT_ACTIVITYACCOUNTTYPE = 1;

  private static final int LAYOUT_ACTIVITYALLEMPTY = 2;

  private static final int LAYOUT_ACTIVITYAUTHDETAIL = 3;

  private static final int LAYOUT_ACTIVITYBACKUPEMAIL = 4;

  private static final int LAYOUT_ACTIVITYCODECAPTURE = 5;

  private static final int LAYOUT_ACTIVITYCODECAPTUREFIRSTTIME = 6;

  private static final int LAYOUT_ACTIVITYLOGINLOG = 7;

  private static final int LAYOUT_ACTIVITYLOGINLOGDETAIL = 8;

  private static final int LAYOUT_ACTIVITYMAIN = 9;

  private static final int LAYOUT_ACTIVITYOTPADD = 10;

  private static final int LAYOUT_ACTIVITYSETTINGS = 11;

  private static final int LAYOUT_ACTIVITYSUSPICIOUSSIGNIN = 12;

  private static final int LAYOUT_ACTIVITYTUTORIAL = 13;

  private static final int LAYOUT_FRAGMENTACCOUNTTYPE = 14;

  private static final int LAYOUT_FRAGMENTAUTH = 15;

  private static final int LAYOUT_FRAGMENTOTP = 16;

  private static final int LAYOUT_FRAGMENTOTPADD = 17;

  private static final int LAYOUT_ITEMACCOUNTTYPE = 18;

  private static final int LAYOUT_ITEMAUTH = 19;

  private static final int LAYOUT_ITEMAUTHDETAILACTION = 20;

  private static final int LAYOUT_ITEMAUTHDETAILBACKUPEMAIL = 21;

  private static final int LAYOUT_ITEMBACKUPEMAIL = 22;

  private static final int LAYOUT_ITEMLOGINLOG = 23;

  private static final int LAYOUT_ITEMLOGINLOGDETAILINFO = 24;

  private static final int LAYOUT_ITEMOTP = 25;

  private static final int LAYOUT_LAYOUTACCOUNTDETAIL = 26;

  private static final int LAYOUT_LAYOUTEMPTYVIEW = 27;

  private static final int LAYOUT_LAYOUTMFASTATUS = 28;

  private static final int LAYOUT_LAYOUTNOTIFICATIONSUSPICIOUSINFO = 29;

  private static final int LAYOUT_VIEWCODECAPTURE = 30;

  private static final int LAYOUT_VIEWSTATUSBAR = 31;

  private static final int LAYOUT_VIEWTUTORIALSLIDE = 32;

  /**
   * The key is the R.layout resource id and the value is the local number. The capacity of 32
   * equals the number of entries put in below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(32);

  static {
    // Every layout with a case in getDataBinder needs an entry here. Without one, the lookup
    // returns 0 and getDataBinder returns null for that layout even though its case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_type, LAYOUT_ACTIVITYACCOUNTTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_all_empty, LAYOUT_ACTIVITYALLEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auth_detail, LAYOUT_ACTIVITYAUTHDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_backup_email, LAYOUT_ACTIVITYBACKUPEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_code_capture, LAYOUT_ACTIVITYCODECAPTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_code_capture_first_time, LAYOUT_ACTIVITYCODECAPTUREFIRSTTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_log, LAYOUT_ACTIVITYLOGINLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_log_detail, LAYOUT_ACTIVITYLOGINLOGDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_otp_add, LAYOUT_ACTIVITYOTPADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_suspicious_sign_in, LAYOUT_ACTIVITYSUSPICIOUSSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tutorial, LAYOUT_ACTIVITYTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_type, LAYOUT_FRAGMENTACCOUNTTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_auth, LAYOUT_FRAGMENTAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_otp, LAYOUT_FRAGMENTOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_otp_add, LAYOUT_FRAGMENTOTPADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_account_type, LAYOUT_ITEMACCOUNTTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_auth, LAYOUT_ITEMAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_auth_detail_action, LAYOUT_ITEMAUTHDETAILACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_auth_detail_backup_email, LAYOUT_ITEMAUTHDETAILBACKUPEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_backup_email, LAYOUT_ITEMBACKUPEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_login_log, LAYOUT_ITEMLOGINLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_login_log_detail_info, LAYOUT_ITEMLOGINLOGDETAILINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_otp, LAYOUT_ITEMOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_account_detail, LAYOUT_LAYOUTACCOUNTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_empty_view, LAYOUT_LAYOUTEMPTYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_mfa_status, LAYOUT_LAYOUTMFASTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_notification_suspicious_info, LAYOUT_LAYOUTNOTIFICATIONSUSPICIOUSINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_code_capture, LAYOUT_VIEWCODECAPTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_status_bar, LAYOUT_VIEWSTATUSBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_tutorial_slide, LAYOUT_VIEWTUTORIALSLIDE);
  }

  /**
   * Builds the binding for a layout inflated with a single root view. The result depends on both
   * the layout id and the root view's tag, and the two must agree.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_otp gives 25, which selects the item_otp case below. A resource id
    // not in the table gives 0, so the test fails and the method returns null without reading the
    // view at all.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to belong here. A known layout whose root
      // has no tag is treated as an error, not as an unknown layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name written as "layout/<name>_0". Any other
      // tag throws IllegalArgumentException that names the layout and shows the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNTTYPE: {
          // The string literal is the receiver of equals, so a tag that is not a String compares
          // false and leads to the exception instead of a ClassCastException.
          if ("layout/activity_account_type_0".equals(tag)) {
            return new ActivityAccountTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALLEMPTY: {
          if ("layout/activity_all_empty_0".equals(tag)) {
            return new ActivityAllEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_all_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUTHDETAIL: {
          if ("layout/activity_auth_detail_0".equals(tag)) {
            return new ActivityAuthDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auth_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBACKUPEMAIL: {
          if ("layout/activity_backup_email_0".equals(tag)) {
            return new ActivityBackupEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_backup_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCODECAPTURE: {
          if ("layout/activity_code_capture_0".equals(tag)) {
            return new ActivityCodeCaptureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_code_capture is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCODECAPTUREFIRSTTIME: {
          if ("layout/activity_code_capture_first_time_0".equals(tag)) {
            return new ActivityCodeCaptureFirstTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_code_capture_first_time is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINLOG: {
          if ("layout/activity_login_log_0".equals(tag)) {
            return new ActivityLoginLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINLOGDETAIL: {
          if ("layout/activity_login_log_detail_0".equals(tag)) {
            return new ActivityLoginLogDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_log_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOTPADD: {
          if ("layout/activity_otp_add_0".equals(tag)) {
            return new ActivityOtpAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_otp_add is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUSPICIOUSSIGNIN: {
          if ("layout/activity_suspicious_sign_in_0".equals(tag)) {
            return new ActivitySuspiciousSignInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_suspicious_sign_in is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTUTORIAL: {
          if ("layout/activity_tutorial_0".equals(tag)) {
            return new ActivityTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNTTYPE: {
          if ("layout/fragment_account_type_0".equals(tag)) {
            return new FragmentAccountTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_type is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUTH: {
          if ("layout/fragment_auth_0".equals(tag)) {
            return new FragmentAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_auth is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOTP: {
          if ("layout/fragment_otp_0".equals(tag)) {
            return new FragmentOtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_otp is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOTPADD: {
          if ("layout/fragment_otp_add_0".equals(tag)) {
            return new FragmentOtpAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_otp_add is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACCOUNTTYPE: {
          if ("layout/item_account_type_0".equals(tag)) {
            return new ItemAccountTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_account_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAUTH: {
          if ("layout/item_auth_0".equals(tag)) {
            return new ItemAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_auth is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAUTHDETAILACTION: {
          if ("layout/item_auth_detail_action_0".equals(tag)) {
            return new ItemAuthDetailActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_auth_detail_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAUTHDETAILBACKUPEMAIL: {
          if ("layout/item_auth_detail_backup_email_0".equals(tag)) {
            return new ItemAuthDetailBackupEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_auth_detail_backup_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBACKUPEMAIL: {
          if ("layout/item_backup_email_0".equals(tag)) {
            return new ItemBackupEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_backup_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOGINLOG: {
          if ("layout/item_login_log_0".equals(tag)) {
            return new ItemLoginLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_login_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOGINLOGDETAILINFO: {
          if ("layout/item_login_log_detail_info_0".equals(tag)) {
            return new ItemLoginLogDetailInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_login_log_detail_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOTP: {
          if ("layout/item_otp_0".equals(tag)) {
            return new ItemOtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_otp is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTACCOUNTDETAIL: {
          if ("layout/layout_account_detail_0".equals(tag)) {
            return new LayoutAccountDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_account_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEMPTYVIEW: {
          if ("layout/layout_empty_view_0".equals(tag)) {
            return new LayoutEmptyViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_empty_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMFASTATUS: {
          if ("layout/layout_mfa_status_0".equals(tag)) {
            return new LayoutMfaStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_mfa_status is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNOTIFICATIONSUSPICIOUSINFO: {
          if ("layout/layout_notification_suspicious_info_0".equals(tag)) {
            return new LayoutNotificationSuspiciousInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_notification_suspicious_info is invalid. Received: " + tag);
        }
        // This is the only layout whose binding constructor takes a View array, so the single root
        // is wrapped in a one-element array.
        case  LAYOUT_VIEWCODECAPTURE: {
          if ("layout/view_code_capture_0".equals(tag)) {
            // Both overloads end up in the same constructor. This keeps the single-view and
            // multi-view paths for view_code_capture the same.
            return new ViewCodeCaptureBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_code_capture is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSTATUSBAR: {
          if ("layout/view_status_bar_0".equals(tag)) {
            return new ViewStatusBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_status_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTUTORIALSLIDE: {
          if ("layout/view_tutorial_slide_0".equals(tag)) {
            return new ViewTutorialSlideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_tutorial_slide is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP. Every number in
    // that table from 1 to 32 has a case that either returns a binding or throws.
    return null;
  }

  /**
   * Builds the binding for a layout inflated with several root views. Only view_code_capture is
   * handled here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which guarantees that views[0] exists
    // below.
    if(views == null || views.length == 0) {
      return null;
    }
    // This uses the same resource-id translation as the single-view overload, so an unknown id
    // gives 0 and ends at the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked. Any tags on the other roots are not examined here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // A known layout other than view_code_capture matches no case, falls out of the switch and
      // returns null instead of throwing. For example, R.layout.item_otp with two roots returns
      // null.
      switch(localizedLayoutId) {
        case  LAYOUT_VIEWCODECAPTURE: {
          if ("layout/view_code_capture_0".equals(tag)) {
            return new ViewCodeCaptureBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_code_capture is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Turns a root tag string into its layout resource id. This is the reverse of the tag check in
   * getDataBinder.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 straight away, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The first use of InnerLayoutIdLookup loads that nested class and runs its static block, so
    // the tag table is built only when a tag lookup first happens. Example: "layout/item_otp_0"
    // gives R.layout.item_otp.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check is needed because unboxing a missing entry would throw NullPointerException.
    // An unknown tag therefore gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric binding variable id into the name of that variable. An unknown id gives null,
   * not an exception.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key. For example, 21 gives "viewModel" and 22
    // gives null. The first call loads InnerBrLookup and fills its table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers that lookups can also consult. A new list and new mapper instances
   * are created on each call, and the list order follows the add calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 4 equals the number of mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    // This mapper comes from the androidx data binding base adapters package. The three that
    // follow cover layouts from other packages of the program.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zalvono.sylibx.codeauth.ui.DataBinderMapperImpl());
    result.add(new com.zalvono.sylibx.login.amfa.DataBinderMapperImpl());
    result.add(new com.zalvono.sylibx.login.ui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the table of binding variable ids and their names used by convertBrIdToString. It is a
   * separate nested class so that the table is built only on first use.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 22 covers ids 0 to 21 inclusive.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      // Id 0 is the data binding library's "_all" entry, which stands for every variable at once.
      // Ids 1 to 21 follow with no gaps, in alphabetical order of name.
      sKeys.put(0, "_all");
      sKeys.put(1, "accountType");
      sKeys.put(2, "accountTypeDesc");
      sKeys.put(3, "actionBackgroundDrawable");
      sKeys.put(4, "authItem");
      sKeys.put(5, "backupEmailViewModel");
      sKeys.put(6, "email");
      sKeys.put(7, "enabled");
      sKeys.put(8, "foregroundDrawable");
      sKeys.put(9, "iconBackground");
      sKeys.put(10, "iconDrawable");
      sKeys.put(11, "isActionMode");
      sKeys.put(12, "isDragDisabled");
      sKeys.put(13, "isMfaEnable");
      sKeys.put(14, "isSelected");
      sKeys.put(15, "label");
      sKeys.put(16, "recommendViewModel");
      sKeys.put(17, "stateColorRes");
      sKeys.put(18, "suspiciousSignInViewModel");
      sKeys.put(19, "title");
      sKeys.put(20, "value");
      // This is the highest id. Any id above it, or below 0, finds no entry and gives null.
      sKeys.put(21, "viewModel");
    }
  }

  /**
   * Maps tag strings to R.layout ids for getLayoutId. It is the counterpart of
   * INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag instead of by resource id.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 32 matches the 32 tags put in below, one for each layout in the
     * getDataBinder switch.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(32);

    static {
      // Each tag string here must match the literal tested in the same layout's getDataBinder
      // case. If only one of them changes, getLayoutId returns a layout id whose binding then
      // fails with IllegalArgumentException.
      sKeys.put("layout/activity_account_type_0", R.layout.activity_account_type);
      sKeys.put("layout/activity_all_empty_0", R.layout.activity_all_empty);
      sKeys.put("layout/activity_auth_detail_0", R.layout.activity_auth_detail);
      sKeys.put("layout/activity_backup_email_0", R.layout.activity_backup_email);
      sKeys.put("layout/activity_code_capture_0", R.layout.activity_code_capture);
      sKeys.put("layout/activity_code_capture_first_time_0", R.layout.activity_code_capture_first_time);
      sKeys.put("layout/activity_login_log_0", R.layout.activity_login_log);
      sKeys.put("layout/activity_login_log_detail_0", R.layout.activity_login_log_detail);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_otp_add_0", R.layout.activity_otp_add);
      sKeys.put("layout/activity_settings_0", R.layout.activity_settings);
      sKeys.put("layout/activity_suspicious_sign_in_0", R.layout.activity_suspicious_sign_in);
      sKeys.put("layout/activity_tutorial_0", R.layout.activity_tutorial);
      sKeys.put("layout/fragment_account_type_0", R.layout.fragment_account_type);
      sKeys.put("layout/fragment_auth_0", R.layout.fragment_auth);
      sKeys.put("layout/fragment_otp_0", R.layout.fragment_otp);
      sKeys.put("layout/fragment_otp_add_0", R.layout.fragment_otp_add);
      sKeys.put("layout/item_account_type_0", R.layout.item_account_type);
      sKeys.put("layout/item_auth_0", R.layout.item_auth);
      sKeys.put("layout/item_auth_detail_action_0", R.layout.item_auth_detail_action);
      sKeys.put("layout/item_auth_detail_backup_email_0", R.layout.item_auth_detail_backup_email);
      sKeys.put("layout/item_backup_email_0", R.layout.item_backup_email);
      sKeys.put("layout/item_login_log_0", R.layout.item_login_log);
      sKeys.put("layout/item_login_log_detail_info_0", R.layout.item_login_log_detail_info);
      sKeys.put("layout/item_otp_0", R.layout.item_otp);
      sKeys.put("layout/layout_account_detail_0", R.layout.layout_account_detail);
      sKeys.put("layout/layout_empty_view_0", R.layout.layout_empty_view);
      sKeys.put("layout/layout_mfa_status_0", R.layout.layout_mfa_status);
      sKeys.put("layout/layout_notification_suspicious_info_0", R.layout.layout_notification_suspicious_info);
      // view_code_capture has one tag entry like every other layout, even though it is the one
      // layout that both getDataBinder overloads can build.
      sKeys.put("layout/view_code_capture_0", R.layout.view_code_capture);
      sKeys.put("layout/view_status_bar_0", R.layout.view_status_bar);
      // This is the last of the 32 entries. A new layout needs a line here, a constant and an
      // entry in INTERNAL_LAYOUT_ID_LOOKUP, and a case in getDataBinder.
      sKeys.put("layout/view_tutorial_slide_0", R.layout.view_tutorial_slide);
    }
  }
}
