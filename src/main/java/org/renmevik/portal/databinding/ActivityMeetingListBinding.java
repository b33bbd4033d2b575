/*
 * Wraps the meeting list screen's layout in a typed holder: a ConstraintLayout root and the single
 * RecyclerView inside it, so callers reach the list without their own id lookups. Both inflate
 * overloads build the view tree and pass it to bind. bind finds the child, checks that it exists
 * and builds the holder. bind can also be called alone on a tree that was inflated elsewhere.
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

public final class ActivityMeetingListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView meetingListRecyclerView;

  private ActivityMeetingListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView meetingListRecyclerView) {
    this.rootView = rootView;
    this.meetingListRecyclerView = meetingListRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeetingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeetingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout params. With true, inflate would return the parent instead of the layout root, and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_meeting_list, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeetingListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.meetingListRecyclerView;
      // The lookup searches the views below rootView, not rootView itself, and returns null when
      // no view has the id.
      RecyclerView meetingListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (meetingListRecyclerView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityMeetingListBinding((ConstraintLayout) rootView, meetingListRecyclerView);
    }
    // getResourceName returns the package:type/entry form, so the message ends with something like
    // org.renmevik.portal:id/meetingListRecyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
