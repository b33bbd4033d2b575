/*
 * Inflates or wraps the activity_bulletin layout and returns its scroll-view root together with
 * five text views, each looked up once. Both inflate overloads end in bind, which is the only
 * caller of the private constructor, so an instance holds all five views or none is made. The
 * three-argument inflate always inflates detached and adds the root to parent itself when asked.
 * Callers then read the public fields and use getRoot as the screen's content.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_bulletin
 */
@SuppressWarnings("unused")
public final class ActivityBulletinBinding implements ViewBinding {
    /**
     * Typed as ScrollView because bind casts the layout's root view to it; a root of any other
     * type fails there with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final AppCompatTextView bulletinAttached;

    @NonNull
    public final AppCompatTextView bulletinDate;

    @NonNull
    public final AppCompatTextView bulletinDept;

    @NonNull
    public final AppCompatTextView bulletinDescription;

    @NonNull
    public final AppCompatTextView bulletinTitle;

    private ActivityBulletinBinding(@NonNull ScrollView rootView,
                                    @NonNull AppCompatTextView bulletinAttached,
                                    @NonNull AppCompatTextView bulletinDate,
                                    @NonNull AppCompatTextView bulletinDept,
                                    @NonNull AppCompatTextView bulletinDescription,
                                    @NonNull AppCompatTextView bulletinTitle) {
        this.rootView = rootView;
        this.bulletinAttached = bulletinAttached;
        this.bulletinDate = bulletinDate;
        this.bulletinDept = bulletinDept;
        this.bulletinDescription = bulletinDescription;
        this.bulletinTitle = bulletinTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBulletinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBulletinBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never told to attach. parent is still passed so the root's layout params
        // are built for it, and the addView below does the attaching. attachToParent true with a
        // null parent fails at that addView.
        View root = inflater.inflate(R.layout.activity_bulletin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBulletinBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so when a lookup returns null and the break leaves
        // the block, id still names that view. For example, with bulletinDate absent, the three
        // later lookups never run and the error reports bulletinDate.
        missingId: {
            id = R.id.bulletinAttached;
            AppCompatTextView bulletinAttached = ViewBindings.findChildViewById(rootView, id);
            if (bulletinAttached == null) {
                break missingId;
            }

            id = R.id.bulletinDate;
            AppCompatTextView bulletinDate = ViewBindings.findChildViewById(rootView, id);
            if (bulletinDate == null) {
                break missingId;
            }

            id = R.id.bulletinDept;
            AppCompatTextView bulletinDept = ViewBindings.findChildViewById(rootView, id);
            if (bulletinDept == null) {
                break missingId;
            }

            id = R.id.bulletinDescription;
            AppCompatTextView bulletinDescription = ViewBindings.findChildViewById(rootView, id);
            if (bulletinDescription == null) {
                break missingId;
            }

            id = R.id.bulletinTitle;
            AppCompatTextView bulletinTitle = ViewBindings.findChildViewById(rootView, id);
            if (bulletinTitle == null) {
                break missingId;
            }

            return new ActivityBulletinBinding((ScrollView) rootView, bulletinAttached,
                    bulletinDate, bulletinDept, bulletinDescription, bulletinTitle);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
