package com.zalvono.sylibx.login.amfa;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.amfa.databinding.ActivityAmfaDebugInfoBindingImpl;
import com.zalvono.sylibx.login.amfa.databinding.ActivityTutorialBindingImpl;
import com.zalvono.sylibx.login.amfa.databinding.ItemAmfaDebugInfoBindingImpl;
import com.zalvono.sylibx.login.amfa.databinding.LayoutRequestDialogBindingImpl;
import com.zalvono.sylibx.login.amfa.databinding.ViewTutorialSlideBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the amfa library's layout ids and view tags to its binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAMFADEBUGINFO = 1;

  private static final int LAYOUT_AMFAACTIVITYTUTORIAL = 2;

  private static final int LAYOUT_AMFAVIEWTUTORIALSLIDE = 3;

  private static final int LAYOUT_ITEMAMFADEBUGINFO = 4;

  private static final int LAYOUT_LAYOUTREQUESTDIALOG = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_amfa_debug_info, LAYOUT_ACTIVITYAMFADEBUGINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.amfa_activity_tutorial, LAYOUT_AMFAACTIVITYTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.amfa_view_tutorial_slide, LAYOUT_AMFAVIEWTUTORIALSLIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_amfa_debug_info, LAYOUT_ITEMAMFADEBUGINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_request_dialog, LAYOUT_LAYOUTREQUESTDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAMFADEBUGINFO: {
          if ("layout/activity_amfa_debug_info_0".equals(tag)) {
            return new ActivityAmfaDebugInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_amfa_debug_info is invalid. Received: " + tag);
        }
        case  LAYOUT_AMFAACTIVITYTUTORIAL: {
          if ("layout/amfa_activity_tutorial_0".equals(tag)) {
            return new ActivityTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for amfa_activity_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_AMFAVIEWTUTORIALSLIDE: {
          if ("layout/amfa_view_tutorial_slide_0".equals(tag)) {
            return new ViewTutorialSlideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for amfa_view_tutorial_slide is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAMFADEBUGINFO: {
          if ("layout/item_amfa_debug_info_0".equals(tag)) {
            return new ItemAmfaDebugInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_amfa_debug_info is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTREQUESTDIALOG: {
          if ("layout/layout_request_dialog_0".equals(tag)) {
            return new LayoutRequestDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_request_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * None of these layouts has a merge root, so there is nothing to bind from several views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_amfa_debug_info_0", R.layout.activity_amfa_debug_info);
      sKeys.put("layout/amfa_activity_tutorial_0", R.layout.amfa_activity_tutorial);
      sKeys.put("layout/amfa_view_tutorial_slide_0", R.layout.amfa_view_tutorial_slide);
      sKeys.put("layout/item_amfa_debug_info_0", R.layout.item_amfa_debug_info);
      sKeys.put("layout/layout_request_dialog_0", R.layout.layout_request_dialog);
    }
  }
}
