/*
 * Inflates or wraps the activity_dorm_agreement layout and exposes its checkbox and WebView under
 * a constraint-layout root. bind looks both up and builds the binding only when both are found;
 * otherwise it throws, naming the first one missing. Callers reach the views through the public
 * fields after inflate or bind.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_dorm_agreement
 */
@SuppressWarnings("unused")
public final class ActivityDormAgreementBinding implements ViewBinding {
    /**
     * Set only from bind's cast of the root view, so the layout's top element has to be a
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatCheckBox dormAgreementCheckBox;

    @NonNull
    public final WebView webView;

    private ActivityDormAgreementBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull AppCompatCheckBox dormAgreementCheckBox,
                                         @NonNull WebView webView) {
        this.rootView = rootView;
        this.dormAgreementCheckBox = dormAgreementCheckBox;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDormAgreementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDormAgreementBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Attaching is left to the addView below rather than the inflater, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_dorm_agreement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDormAgreementBinding bind(@NonNull View rootView) {
        int id;
        // dormAgreementCheckBox is checked before webView. If both are absent, id stays on the
        // checkbox, so the message names it and the WebView lookup is skipped.
        missingId: {
            id = R.id.dormAgreementCheckBox;
            AppCompatCheckBox dormAgreementCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (dormAgreementCheckBox == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityDormAgreementBinding((ConstraintLayout) rootView,
                    dormAgreementCheckBox, webView);
        }
        // getResourceName converts the stored id into a readable name for the thrown
        // NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
