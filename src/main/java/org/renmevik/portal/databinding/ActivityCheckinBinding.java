/*
 * Inflates or wraps the activity_checkin layout, finding a text view, an edit text, a linear
 * layout and a button under a constraint-layout root. bind is the only route to the private
 * constructor and checks the four ids in a fixed order, so a binding exists only when all four are
 * present. The two inflate overloads differ only in the parent they pass and whether the root is
 * added to it.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_checkin
 */
@SuppressWarnings("unused")
public final class ActivityCheckinBinding implements ViewBinding {
    /**
     * bind casts the root view to ConstraintLayout, so the layout's top element must be one, or
     * binding fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView checkinCode;

    @NonNull
    public final AppCompatEditText checkinIdno;

    @NonNull
    public final LinearLayout checkinPanel;

    @NonNull
    public final AppCompatButton checkinSubmit;

    private ActivityCheckinBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull AppCompatTextView checkinCode,
                                   @NonNull AppCompatEditText checkinIdno,
                                   @NonNull LinearLayout checkinPanel,
                                   @NonNull AppCompatButton checkinSubmit) {
        this.rootView = rootView;
        this.checkinCode = checkinCode;
        this.checkinIdno = checkinIdno;
        this.checkinPanel = checkinPanel;
        this.checkinSubmit = checkinSubmit;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCheckinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCheckinBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. With attachToParent true the root is added to parent on the
        // next line, so parent must not be null in that case.
        View root = inflater.inflate(R.layout.activity_checkin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCheckinBinding bind(@NonNull View rootView) {
        int id;
        // The first missing id in the order checkinCode, checkinIdno, checkinPanel, checkinSubmit
        // is the one reported. For example, if checkinPanel and checkinSubmit are both absent, the
        // break after checkinPanel leaves id on it and checkinSubmit is never looked up.
        missingId: {
            id = R.id.checkinCode;
            AppCompatTextView checkinCode = ViewBindings.findChildViewById(rootView, id);
            if (checkinCode == null) {
                break missingId;
            }

            id = R.id.checkinIdno;
            AppCompatEditText checkinIdno = ViewBindings.findChildViewById(rootView, id);
            if (checkinIdno == null) {
                break missingId;
            }

            id = R.id.checkinPanel;
            LinearLayout checkinPanel = ViewBindings.findChildViewById(rootView, id);
            if (checkinPanel == null) {
                break missingId;
            }

            id = R.id.checkinSubmit;
            AppCompatButton checkinSubmit = ViewBindings.findChildViewById(rootView, id);
            if (checkinSubmit == null) {
                break missingId;
            }

            return new ActivityCheckinBinding((ConstraintLayout) rootView, checkinCode,
                    checkinIdno, checkinPanel, checkinSubmit);
        }
        // Only a break reaches here. The error carries the resource name of id rather than its
        // bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
