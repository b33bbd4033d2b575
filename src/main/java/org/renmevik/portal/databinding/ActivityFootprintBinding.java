/*
 * Inflates or wraps the activity_footprint layout, finding a text view, an edit text, a button and
 * a linear layout inside a constraint-layout root. Every inflate call ends in bind, and bind is
 * the only caller of the private constructor, so each binding has all four views. The
 * three-argument inflate inflates detached and adds the root to parent only on request.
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
 * Layout bindings for activity_footprint
 */
@SuppressWarnings("unused")
public final class ActivityFootprintBinding implements ViewBinding {
    /**
     * Comes from bind casting its argument to ConstraintLayout, so a root of another type fails
     * there.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView footprintCode;

    @NonNull
    public final AppCompatEditText footprintIdno;

    @NonNull
    public final AppCompatButton footprintLogin;

    @NonNull
    public final LinearLayout footprintLoginPanel;

    private ActivityFootprintBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull AppCompatTextView footprintCode,
                                     @NonNull AppCompatEditText footprintIdno,
                                     @NonNull AppCompatButton footprintLogin,
                                     @NonNull LinearLayout footprintLoginPanel) {
        this.rootView = rootView;
        this.footprintCode = footprintCode;
        this.footprintIdno = footprintIdno;
        this.footprintLogin = footprintLogin;
        this.footprintLoginPanel = footprintLoginPanel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFootprintBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFootprintBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // The inflater gets parent only for layout params and is told not to attach. The addView
        // below does that, and it needs parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_footprint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFootprintBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order footprintCode, footprintIdno, footprintLogin,
        // footprintLoginPanel, and id is set before each one. If footprintLogin is absent, the
        // break leaves id at R.id.footprintLogin and footprintLoginPanel is never searched for.
        missingId: {
            id = R.id.footprintCode;
            AppCompatTextView footprintCode = ViewBindings.findChildViewById(rootView, id);
            if (footprintCode == null) {
                break missingId;
            }

            id = R.id.footprintIdno;
            AppCompatEditText footprintIdno = ViewBindings.findChildViewById(rootView, id);
            if (footprintIdno == null) {
                break missingId;
            }

            id = R.id.footprintLogin;
            AppCompatButton footprintLogin = ViewBindings.findChildViewById(rootView, id);
            if (footprintLogin == null) {
                break missingId;
            }

            id = R.id.footprintLoginPanel;
            LinearLayout footprintLoginPanel = ViewBindings.findChildViewById(rootView, id);
            if (footprintLoginPanel == null) {
                break missingId;
            }

            return new ActivityFootprintBinding((ConstraintLayout) rootView, footprintCode,
                    footprintIdno, footprintLogin, footprintLoginPanel);
        }
        // Only reached after a break. The message uses the resource name of the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
