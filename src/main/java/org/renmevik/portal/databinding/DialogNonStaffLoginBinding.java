/*
 * Binds the non-staff login dialog's two text inputs, identity number and room number, under a
 * LinearLayout root. inflate builds R.layout.dialog_non_staff_login and delegates to bind. bind
 * looks up both ids in order, so a holder is returned only with both fields present. If either is
 * missing, bind throws a NullPointerException naming the first absent id.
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

public final class DialogNonStaffLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText dormAgreementIdno;

  @NonNull
  public final AppCompatEditText dormAgreementRoomNo;

  private DialogNonStaffLoginBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText dormAgreementIdno,
      @NonNull AppCompatEditText dormAgreementRoomNo) {
    this.rootView = rootView;
    this.dormAgreementIdno = dormAgreementIdno;
    this.dormAgreementRoomNo = dormAgreementRoomNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNonStaffLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNonStaffLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind, not the parent. The
    // manual attach that follows relies on a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_non_staff_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNonStaffLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The idno field is tried before the room number. With both ids absent, only dormAgreementIdno
    // is reported, because the second lookup never runs.
    missingId: {
      id = R.id.dormAgreementIdno;
      AppCompatEditText dormAgreementIdno = ViewBindings.findChildViewById(rootView, id);
      if (dormAgreementIdno == null) {
        break missingId;
      }

      id = R.id.dormAgreementRoomNo;
      AppCompatEditText dormAgreementRoomNo = ViewBindings.findChildViewById(rootView, id);
      if (dormAgreementRoomNo == null) {
        break missingId;
      }

      // Field order matches the constructor's parameters. The root cast fails with
      // ClassCastException for any root other than LinearLayout.
      return new DialogNonStaffLoginBinding((LinearLayout) rootView, dormAgreementIdno,
          dormAgreementRoomNo);
    }
    // id holds the one that failed, resolved to a name such as
    // org.renmevik.portal:id/dormAgreementRoomNo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
