/*
 * Exposes the residential address dialog's single AppCompatEditText under a LinearLayout root.
 * Inflating R.layout.dialog_modify_residential_address leads straight into bind. bind looks up the
 * field and either returns the holder or throws with the missing id's resource name. The holder
 * keeps the views it was given and does no input handling of its own.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

public final class DialogModifyResidentialAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The text the user types lives in this view; the holder only keeps the reference, so reading or
   * validating the value is left to callers.
   */
  @NonNull
  public final AppCompatEditText dormAgreementResidentialAddress;

  private DialogModifyResidentialAddressBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText dormAgreementResidentialAddress) {
    this.rootView = rootView;
    this.dormAgreementResidentialAddress = dormAgreementResidentialAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogModifyResidentialAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModifyResidentialAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing itself, so bind always gets the layout's own root. When
    // attachToParent is true the view is added below, and parent must not be null.
    View root = inflater.inflate(R.layout.dialog_modify_residential_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModifyResidentialAddressBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.dormAgreementResidentialAddress;
      AppCompatEditText dormAgreementResidentialAddress = ViewBindings.findChildViewById(rootView, id);
      // A null here means the layout has no view with this id beneath the root, and control jumps
      // past the return to the throw.
      if (dormAgreementResidentialAddress == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DialogModifyResidentialAddressBinding((LinearLayout) rootView,
          dormAgreementResidentialAddress);
    }
    // For example, a missing field produces a message ending in
    // org.renmevik.portal:id/dormAgreementResidentialAddress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
