/*
 * Maps layout ids and view tags to binding classes for two list item layouts. It also maps binding
 * id 0 to "_all" and tags back to layout ids. Unknown layouts return null, and collectDependencies
 * adds the base adapters mapper so other mappers can be asked.
 */
package org.renmevik.portal;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renmevik.portal.databinding.ListItemFootprintBindingImpl;
import org.renmevik.portal.databinding.ListItemMeetingBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_LISTITEMFOOTPRINT = 1;

  private static final int LAYOUT_LISTITEMMEETING = 2;

  /**
   * SparseIntArray.get returns 0 for absent keys, so the local codes start at 1 and the lookups
   * below test for greater than 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_footprint, LAYOUT_LISTITEMFOOTPRINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_meeting, LAYOUT_LISTITEMMEETING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {

    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must equal the expected layout string exactly. A missing tag throws
      // RuntimeException, and a wrong one throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT_LISTITEMFOOTPRINT: {
          if("layout/list_item_footprint_0".equals(tag)) {
            return new ListItemFootprintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_footprint is invalid. Received: " + tag);
        }
        case LAYOUT_LISTITEMMEETING: {
          if("layout/list_item_meeting_0".equals(tag)) {
            return new ListItemMeetingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_meeting is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For the view-array form, a known layout only has its first view's tag checked, and then null
    // is returned.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse lookup from tag to layout id; a null or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is mapped, so any other id gives null.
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
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/list_item_footprint_0", R.layout.list_item_footprint);
      sKeys.put("layout/list_item_meeting_0", R.layout.list_item_meeting);
    }
  }
}
