/*
 * Inflates or wraps the activity_main layout and returns its constraint-layout root with a
 * RecyclerView and a text view. bind requires both views and is the only way to construct the
 * binding, so the public fields are never null. The three-argument inflate inflates detached and
 * attaches to parent by hand when requested.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_main
 */
@SuppressWarnings("unused")
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Filled from a cast of bind's argument, so the layout's root must be a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AppCompatTextView versionView;

    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
                                @NonNull RecyclerView recyclerView,
                                @NonNull AppCompatTextView versionView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.versionView = versionView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is never left to the inflater. A true attachToParent makes the next line call
        // addView on parent, which must then be non-null.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // recyclerView is checked before versionView. If recyclerView is absent, the break leaves
        // id on it and versionView is not looked up, so only the first missing view is reported.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.versionView;
            AppCompatTextView versionView = ViewBindings.findChildViewById(rootView, id);
            if (versionView == null) {
                break missingId;
            }

            return new ActivityMainBinding((ConstraintLayout) rootView, recyclerView, versionView);
        }
        // Only a break reaches this point. The message names the missing id through
        // getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
