/*
 * Binds the three buttons of a login choice dialog, cancel, non-staff and staff, under a
 * LinearLayout root. inflate creates the tree from R.layout.dialog_dorm_agreement_login and hands
 * it to bind. bind resolves each button id in turn and builds the holder only when all three are
 * found, otherwise it throws naming the absent id. Callers typically use getRoot as the dialog's
 * content view and set listeners on the public button fields.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

public final class DialogDormAgreementLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton dormAgreementLoginCancel;

  @NonNull
  public final AppCompatButton dormAgreementLoginNonStaff;

  @NonNull
  public final AppCompatButton dormAgreementLoginStaff;

  private DialogDormAgreementLoginBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton dormAgreementLoginCancel,
      @NonNull AppCompatButton dormAgreementLoginNonStaff,
      @NonNull AppCompatButton dormAgreementLoginStaff) {
    this.rootView = rootView;
    this.dormAgreementLoginCancel = dormAgreementLoginCancel;
    this.dormAgreementLoginNonStaff = dormAgreementLoginNonStaff;
    this.dormAgreementLoginStaff = dormAgreementLoginStaff;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDormAgreementLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDormAgreementLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root take the parent's layout params
    // without being added. This also keeps the returned view the layout root, which bind needs.
    View root = inflater.inflate(R.layout.dialog_dorm_agreement_login, parent, false);
    // addView runs only on request and assumes parent is non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDormAgreementLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checks go cancel, then non-staff, then staff; the first null ends the block. With the
    // non-staff button missing, the staff lookup is skipped and the error names
    // dormAgreementLoginNonStaff.
    missingId: {
      id = R.id.dormAgreementLoginCancel;
      AppCompatButton dormAgreementLoginCancel = ViewBindings.findChildViewById(rootView, id);
      if (dormAgreementLoginCancel == null) {
        break missingId;
      }

      id = R.id.dormAgreementLoginNonStaff;
      AppCompatButton dormAgreementLoginNonStaff = ViewBindings.findChildViewById(rootView, id);
      if (dormAgreementLoginNonStaff == null) {
        break missingId;
      }

      id = R.id.dormAgreementLoginStaff;
      AppCompatButton dormAgreementLoginStaff = ViewBindings.findChildViewById(rootView, id);
      if (dormAgreementLoginStaff == null) {
        break missingId;
      }

      // The three buttons are passed to the constructor in the same order as the fields. The cast
      // needs the layout's root to be a LinearLayout.
      return new DialogDormAgreementLoginBinding((LinearLayout) rootView, dormAgreementLoginCancel,
          dormAgreementLoginNonStaff, dormAgreementLoginStaff);
    }
    // Turns the int id into a readable resource name such as
    // org.renmevik.portal:id/dormAgreementLoginStaff for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
