/*
 * Binds a generic list row made of an icon and a title under a LinearLayout root. inflate builds
 * R.layout.list_item and calls bind. bind resolves the icon first, then the title, and returns a
 * holder only when both exist. Otherwise it throws with the missing view's name.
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

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is an AppCompatImageView, unlike the text fields in the other row holders; setting the
   * image is left to the caller.
   */
  @NonNull
  public final AppCompatImageView listItemIcon;

  @NonNull
  public final AppCompatTextView listItemTitle;

  private ListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView listItemIcon, @NonNull AppCompatTextView listItemTitle) {
    this.rootView = rootView;
    this.listItemIcon = listItemIcon;
    this.listItemTitle = listItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so bind receives the row's own root. A caller that
    // asks for attaching must supply a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The icon is checked before the title. If both are absent, the reported id is listItemIcon.
    missingId: {
      id = R.id.listItemIcon;
      AppCompatImageView listItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listItemIcon == null) {
        break missingId;
      }

      id = R.id.listItemTitle;
      AppCompatTextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitle == null) {
        break missingId;
      }

      // Building the holder needs a LinearLayout root; any other root type throws
      // ClassCastException here.
      return new ListItemBinding((LinearLayout) rootView, listItemIcon, listItemTitle);
    }
    // The failing id becomes a resource name such as org.renmevik.portal:id/listItemTitle for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
