/*
 * Inflates or wraps the activity_footprint_history layout and holds seven views under a
 * constraint-layout root: two linear layouts, a plain view, two text views, a button and a
 * RecyclerView. bind finds them in a fixed order and stops at the first one missing, throwing with
 * that id's name, so a binding only exists with every view found. Both inflate overloads inflate
 * detached and end in bind. The three-argument overload adds the root to parent when asked.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

/**
 * Layout bindings for activity_footprint_history
 */
@SuppressWarnings("unused")
public final class ActivityFootprintHistoryBinding implements ViewBinding {
    /**
     * bind casts the root view to ConstraintLayout, so the layout's top element must be one or
     * binding fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout ftDateRangePane;

    /**
     * Held as a plain View, so any view class under this id is accepted. Every other lookup is
     * assigned to a specific type, and a view of another class under one of those ids fails with
     * ClassCastException at that assignment.
     */
    @NonNull
    public final View ftHeaderDivider;

    @NonNull
    public final AppCompatTextView ftHistoryDateEndText;

    @NonNull
    public final AppCompatTextView ftHistoryDateStartText;

    @NonNull
    public final AppCompatButton ftHistoryQueryButton;

    @NonNull
    public final RecyclerView ftRecyclerView;

    @NonNull
    public final LinearLayout htHistoryHeader;

    private ActivityFootprintHistoryBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull LinearLayout ftDateRangePane,
                                            @NonNull View ftHeaderDivider,
                                            @NonNull AppCompatTextView ftHistoryDateEndText,
                                            @NonNull AppCompatTextView ftHistoryDateStartText,
                                            @NonNull AppCompatButton ftHistoryQueryButton,
                                            @NonNull RecyclerView ftRecyclerView,
                                            @NonNull LinearLayout htHistoryHeader) {
        this.rootView = rootView;
        this.ftDateRangePane = ftDateRangePane;
        this.ftHeaderDivider = ftHeaderDivider;
        this.ftHistoryDateEndText = ftHistoryDateEndText;
        this.ftHistoryDateStartText = ftHistoryDateStartText;
        this.ftHistoryQueryButton = ftHistoryQueryButton;
        this.ftRecyclerView = ftRecyclerView;
        this.htHistoryHeader = htHistoryHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFootprintHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFootprintHistoryBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // The inflater never attaches here. parent, when given, is used to build the root's layout
        // params, and the addView below attaches it. attachToParent true with a null parent fails
        // at that call.
        View root = inflater.inflate(R.layout.activity_footprint_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFootprintHistoryBinding bind(@NonNull View rootView) {
        int id;
        // The order is ftDateRangePane, ftHeaderDivider, ftHistoryDateEndText,
        // ftHistoryDateStartText, ftHistoryQueryButton, ftRecyclerView, htHistoryHeader. id is set
        // before each lookup, so it names whichever returned null first. For example, if
        // ftHistoryQueryButton is absent, id is left on it and the last two lookups never run,
        // even if those views are also missing.
        missingId: {
            id = R.id.ftDateRangePane;
            LinearLayout ftDateRangePane = ViewBindings.findChildViewById(rootView, id);
            if (ftDateRangePane == null) {
                break missingId;
            }

            id = R.id.ftHeaderDivider;
            View ftHeaderDivider = ViewBindings.findChildViewById(rootView, id);
            if (ftHeaderDivider == null) {
                break missingId;
            }

            id = R.id.ftHistoryDateEndText;
            AppCompatTextView ftHistoryDateEndText = ViewBindings.findChildViewById(rootView, id);
            if (ftHistoryDateEndText == null) {
                break missingId;
            }

            id = R.id.ftHistoryDateStartText;
            AppCompatTextView ftHistoryDateStartText = ViewBindings.findChildViewById(rootView, id);
            if (ftHistoryDateStartText == null) {
                break missingId;
            }

            id = R.id.ftHistoryQueryButton;
            AppCompatButton ftHistoryQueryButton = ViewBindings.findChildViewById(rootView, id);
            if (ftHistoryQueryButton == null) {
                break missingId;
            }

            id = R.id.ftRecyclerView;
            RecyclerView ftRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (ftRecyclerView == null) {
                break missingId;
            }

            id = R.id.htHistoryHeader;
            LinearLayout htHistoryHeader = ViewBindings.findChildViewById(rootView, id);
            if (htHistoryHeader == null) {
                break missingId;
            }

            return new ActivityFootprintHistoryBinding((ConstraintLayout) rootView,
                    ftDateRangePane, ftHeaderDivider, ftHistoryDateEndText,
                    ftHistoryDateStartText, ftHistoryQueryButton, ftRecyclerView,
                    htHistoryHeader);
        }
        // Only a break gets here. getResourceName gives the name of the failing id for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
