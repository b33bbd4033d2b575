/*
 * Inflates or wraps the activity_meeting_create layout and exposes a button, two text views and an
 * edit text under a scroll-view root. Both inflate overloads end in bind, which checks the four
 * ids in turn and throws on the first missing one, so a binding never holds a null view. The
 * three-argument inflate inflates detached and adds the root to parent only when attachToParent is
 * true.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_meeting_create
 */
@SuppressWarnings("unused")
public final class ActivityMeetingCreateBinding implements ViewBinding {
    /**
     * A ScrollView rather than a ConstraintLayout, because bind casts the root view to ScrollView
     * and fails with ClassCastException on anything else.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final AppCompatButton meetingAddButton;

    @NonNull
    public final AppCompatTextView meetingDate;

    @NonNull
    public final AppCompatTextView meetingTime;

    @NonNull
    public final AppCompatEditText meetingTitle;

    private ActivityMeetingCreateBinding(@NonNull ScrollView rootView,
                                         @NonNull AppCompatButton meetingAddButton,
                                         @NonNull AppCompatTextView meetingDate,
                                         @NonNull AppCompatTextView meetingTime,
                                         @NonNull AppCompatEditText meetingTitle) {
        this.rootView = rootView;
        this.meetingAddButton = meetingAddButton;
        this.meetingDate = meetingDate;
        this.meetingTime = meetingTime;
        this.meetingTitle = meetingTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMeetingCreateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMeetingCreateBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // The inflater is passed parent only to build layout params and is told not to attach. The
        // addView below does the attaching, and it needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_meeting_create, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMeetingCreateBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go meetingAddButton, meetingDate, meetingTime, meetingTitle, with id set before
        // each. If meetingDate is absent, id stays at R.id.meetingDate, and meetingTime and
        // meetingTitle are never searched.
        missingId: {
            id = R.id.meetingAddButton;
            AppCompatButton meetingAddButton = ViewBindings.findChildViewById(rootView, id);
            if (meetingAddButton == null) {
                break missingId;
            }

            id = R.id.meetingDate;
            AppCompatTextView meetingDate = ViewBindings.findChildViewById(rootView, id);
            if (meetingDate == null) {
                break missingId;
            }

            id = R.id.meetingTime;
            AppCompatTextView meetingTime = ViewBindings.findChildViewById(rootView, id);
            if (meetingTime == null) {
                break missingId;
            }

            id = R.id.meetingTitle;
            AppCompatEditText meetingTitle = ViewBindings.findChildViewById(rootView, id);
            if (meetingTitle == null) {
                break missingId;
            }

            return new ActivityMeetingCreateBinding((ScrollView) rootView, meetingAddButton,
                    meetingDate, meetingTime, meetingTitle);
        }
        // Only a break reaches here. getResourceName turns id into its resource name for the
        // thrown NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
