/*
 * Holds typed references to the temperature form's views: four TextViews and one EditText under a
 * ScrollView root. inflate builds the tree from R.layout.activity_temperature and always finishes
 * in bind. bind looks up the five ids in a fixed order and fails on the first one that is absent,
 * so a holder exists only when every field is non-null. The public fields are final and are set
 * once in the private constructor.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renmevik.portal.R;

public final class ActivityTemperatureBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView temperatureDate;

  @NonNull
  public final TextView temperatureHis;

  @NonNull
  public final TextView temperatureIdno;

  @NonNull
  public final TextView temperatureTime;

  /**
   * The only editable view in the holder; the other four fields are read-only TextViews.
   */
  @NonNull
  public final EditText temperatureValue;

  private ActivityTemperatureBinding(@NonNull ScrollView rootView,
      @NonNull TextView temperatureDate, @NonNull TextView temperatureHis,
      @NonNull TextView temperatureIdno, @NonNull TextView temperatureTime,
      @NonNull EditText temperatureValue) {
    this.rootView = rootView;
    this.temperatureDate = temperatureDate;
    this.temperatureHis = temperatureHis;
    this.temperatureIdno = temperatureIdno;
    this.temperatureTime = temperatureTime;
    this.temperatureValue = temperatureValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemperatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemperatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so the inflater returns the layout's own root rather than the
    // parent. Attaching, when asked for, is done by hand on the next lines, and that needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_temperature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemperatureBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The ids are checked as date, his, idno, time, value. If both temperature_his and
    // temperature_value are absent, the break happens at his, so only that id is reported; the
    // later lookups never run.
    missingId: {
      id = R.id.temperature_date;
      TextView temperatureDate = ViewBindings.findChildViewById(rootView, id);
      if (temperatureDate == null) {
        break missingId;
      }

      id = R.id.temperature_his;
      TextView temperatureHis = ViewBindings.findChildViewById(rootView, id);
      if (temperatureHis == null) {
        break missingId;
      }

      id = R.id.temperature_idno;
      TextView temperatureIdno = ViewBindings.findChildViewById(rootView, id);
      if (temperatureIdno == null) {
        break missingId;
      }

      id = R.id.temperature_time;
      TextView temperatureTime = ViewBindings.findChildViewById(rootView, id);
      if (temperatureTime == null) {
        break missingId;
      }

      id = R.id.temperature_value;
      // The lookup's result is typed to EditText here. If a view with this id has another type,
      // the assignment throws ClassCastException instead of breaking out.
      EditText temperatureValue = ViewBindings.findChildViewById(rootView, id);
      if (temperatureValue == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The cast requires the layout root to be a
      // ScrollView.
      return new ActivityTemperatureBinding((ScrollView) rootView, temperatureDate, temperatureHis,
          temperatureIdno, temperatureTime, temperatureValue);
    }
    // id still holds the last id tried, which is the missing one. For example, a missing time view
    // gives a message ending in org.renmevik.portal:id/temperature_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
