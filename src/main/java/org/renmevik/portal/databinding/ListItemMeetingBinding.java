/*
 * Declares the meeting row binding, with four public view fields for the cancel button and the
 * time, title and url texts, each set once by a subclass constructor. The static inflate and bind
 * helpers obtain the layout's binding through the data binding library, using the default
 * component when none is passed, and return it typed as this class.
 */
package org.renmevik.portal.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.renmevik.portal.R;

public abstract class ListItemMeetingBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton meetingCancel;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView meetingTime;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView meetingTitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView meetingUrl;
    /**
     * _localFieldCount is passed straight to ViewDataBinding; the subclass uses zero because the
     * layout observes no fields.
     */
    protected ListItemMeetingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton meetingCancel
        , androidx.appcompat.widget.AppCompatTextView meetingTime
        , androidx.appcompat.widget.AppCompatTextView meetingTitle
        , androidx.appcompat.widget.AppCompatTextView meetingUrl
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.meetingCancel = meetingCancel;
        this.meetingTime = meetingTime;
        this.meetingTitle = meetingTitle;
        this.meetingUrl = meetingUrl;
    }

    @NonNull
    public static ListItemMeetingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the default component; the deprecated overloads
        // take a component explicitly.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListItemMeetingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<ListItemMeetingBinding>inflateInternal(inflater, R.layout.list_item_meeting, root, attachToRoot, component);
    }

    @NonNull
    public static ListItemMeetingBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListItemMeetingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attach set to false means the row gets no layout params until it is
        // added to a parent.
        return androidx.databinding.ViewDataBinding.<ListItemMeetingBinding>inflateInternal(inflater, R.layout.list_item_meeting, null, false, component);
    }

    public static ListItemMeetingBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ListItemMeetingBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Binds a view of this layout that is already inflated. The base method returns a general
        // ViewDataBinding, so the result is cast back here.
        return (ListItemMeetingBinding)bind(component, view, R.layout.list_item_meeting);
    }
}
