/*
 * Wraps the bulletin group header row: a title and a "more" text view inside a LinearLayout. The
 * inflate overloads create the row from R.layout.list_bulletin_header and pass it to bind. bind
 * verifies both text views and throws on the first missing id. A caller holds one instance per
 * inflated header and fills its fields.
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

public final class ListBulletinHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView bulletinGroupMore;

  @NonNull
  public final AppCompatTextView bulletinGroupTitle;

  private ListBulletinHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView bulletinGroupMore,
      @NonNull AppCompatTextView bulletinGroupTitle) {
    this.rootView = rootView;
    this.bulletinGroupMore = bulletinGroupMore;
    this.bulletinGroupTitle = bulletinGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBulletinHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBulletinHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // For a list row, pass the list as parent with attachToParent false. The row then gets the
    // parent's layout params without being added, and the list attaches it later.
    View root = inflater.inflate(R.layout.list_bulletin_header, parent, false);
    // Attaching here needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBulletinHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The more view is looked up before the title. If both are absent, the error names
    // bulletinGroupMore.
    missingId: {
      id = R.id.bulletinGroupMore;
      AppCompatTextView bulletinGroupMore = ViewBindings.findChildViewById(rootView, id);
      if (bulletinGroupMore == null) {
        break missingId;
      }

      id = R.id.bulletinGroupTitle;
      AppCompatTextView bulletinGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (bulletinGroupTitle == null) {
        break missingId;
      }

      // Reached only after both lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException on this cast.
      return new ListBulletinHeaderBinding((LinearLayout) rootView, bulletinGroupMore,
          bulletinGroupTitle);
    }
    // The name comes from the app's resources, for example
    // org.renmevik.portal:id/bulletinGroupTitle when the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
