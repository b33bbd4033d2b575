/*
 * Holds one bulletin row's three text views, department, time and title, under a LinearLayout
 * root. inflate creates R.layout.list_bulletin_item and passes the root to bind. bind checks the
 * ids in a fixed order and builds the holder only when all three exist. Otherwise it stops at the
 * first missing view and throws with that view's resource name.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

public final class ListBulletinItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView bulletinDept;

  @NonNull
  public final AppCompatTextView bulletinTime;

  @NonNull
  public final AppCompatTextView bulletinTitle;

  private ListBulletinItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView bulletinDept, @NonNull AppCompatTextView bulletinTime,
      @NonNull AppCompatTextView bulletinTitle) {
    this.rootView = rootView;
    this.bulletinDept = bulletinDept;
    this.bulletinTime = bulletinTime;
    this.bulletinTitle = bulletinTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBulletinItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBulletinItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the row correct layout params while
    // the returned view stays the row itself, which bind expects.
    View root = inflater.inflate(R.layout.list_bulletin_item, parent, false);
    // A true attachToParent with a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBulletinItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The order is dept, time, title. For example, with time and title both missing, the break
    // happens at bulletinTime and title is never looked up.
    missingId: {
      id = R.id.bulletinDept;
      AppCompatTextView bulletinDept = ViewBindings.findChildViewById(rootView, id);
      if (bulletinDept == null) {
        break missingId;
      }

      id = R.id.bulletinTime;
      AppCompatTextView bulletinTime = ViewBindings.findChildViewById(rootView, id);
      if (bulletinTime == null) {
        break missingId;
      }

      id = R.id.bulletinTitle;
      AppCompatTextView bulletinTitle = ViewBindings.findChildViewById(rootView, id);
      if (bulletinTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. The three views go to the constructor in the order
      // they were checked.
      return new ListBulletinItemBinding((LinearLayout) rootView, bulletinDept, bulletinTime,
          bulletinTitle);
    }
    // Produces a message such as "Missing required view with ID:
    // org.renmevik.portal:id/bulletinDept" when the department view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
