/*
 * Inflates or wraps the activity_bulletin_list layout and returns its constraint-layout root with
 * the one RecyclerView in it. Inflation always runs detached, and the optional addView is done by
 * hand. Both inflate paths end in bind, which throws rather than build a binding without the list.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_bulletin_list
 */
@SuppressWarnings("unused")
public final class ActivityBulletinListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ActivityBulletinListBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBulletinListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBulletinListBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Passing parent while refusing attach gives the root layout params for that parent
        // without adding it. attachToParent true requires parent to be non-null.
        View root = inflater.inflate(R.layout.activity_bulletin_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBulletinListBinding bind(@NonNull View rootView) {
        int id;
        // With one required view the label has a single break. If recyclerView is absent, id is
        // left at R.id.recyclerView and its resource name goes into the NullPointerException
        // below.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new ActivityBulletinListBinding((ConstraintLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
