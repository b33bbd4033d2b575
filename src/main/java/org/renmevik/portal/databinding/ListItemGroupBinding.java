/*
 * Wraps the group row layout. inflate builds the view tree, and bind looks up the arrow icon, the
 * main icon and the title by id, keeping direct references so callers skip repeated lookups. A
 * missing view stops binding with an exception that names the absent id. The root must be a
 * LinearLayout or the cast fails.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

public final class ListItemGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView mainGroupArrow;

  @NonNull
  public final AppCompatImageView mainGroupIcon;

  @NonNull
  public final AppCompatTextView mainGroupTitle;

  private ListItemGroupBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView mainGroupArrow, @NonNull AppCompatImageView mainGroupIcon,
      @NonNull AppCompatTextView mainGroupTitle) {
    this.rootView = rootView;
    this.mainGroupArrow = mainGroupArrow;
    this.mainGroupIcon = mainGroupIcon;
    this.mainGroupTitle = mainGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attach set to false lets the row take the parent's layout
    // params. Attaching is then done by hand, so bind receives the inflated root and not the
    // parent.
    View root = inflater.inflate(R.layout.list_item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGroupBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so when a lookup returns null the break leaves it
    // pointing at the missing view for the message below.
    int id;
    missingId: {
      id = R.id.main_group_arrow;
      AppCompatImageView mainGroupArrow = ViewBindings.findChildViewById(rootView, id);
      if (mainGroupArrow == null) {
        break missingId;
      }

      id = R.id.main_group_icon;
      AppCompatImageView mainGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainGroupIcon == null) {
        break missingId;
      }

      id = R.id.main_group_title;
      AppCompatTextView mainGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainGroupTitle == null) {
        break missingId;
      }

      return new ListItemGroupBinding((LinearLayout) rootView, mainGroupArrow, mainGroupIcon,
          mainGroupTitle);
    }
    // getResourceName turns the numeric id into its full resource name in package:id/name form,
    // for example ending in id/main_group_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
