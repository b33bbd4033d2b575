/*
 * Declares the data binding base for the footprint list row: three text views for place, place id
 * and time. Every inflate and bind overload funnels into ViewDataBinding, keyed on
 * R.layout.list_item_footprint. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The ones marked deprecated take the component from the
 * caller instead.
 */
package org.renmevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renmevik.portal.R;

/**
 * The class is abstract, so instances come only from the data binding library through the static
 * factories below.
 */
public abstract class ListItemFootprintBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView ftPlace;

  @NonNull
  public final AppCompatTextView ftPlaceId;

  @NonNull
  public final AppCompatTextView ftTime;

  protected ListItemFootprintBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView ftPlace, AppCompatTextView ftPlaceId, AppCompatTextView ftTime) {
    // The component, the root view and the local field count all go to ViewDataBinding, which
    // tracks the observable fields. The three views are then kept as final fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.ftPlace = ftPlace;
    this.ftPlaceId = ftPlaceId;
    this.ftTime = ftTime;
  }

  @NonNull
  public static ListItemFootprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This overload swaps in the default component and then takes the same path as the
    // explicit-component inflate below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemFootprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding. root and attachToRoot act as
    // they do for LayoutInflater.inflate.
    return ViewDataBinding.<ListItemFootprintBinding>inflateInternal(inflater, R.layout.list_item_footprint, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemFootprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent this reaches inflateInternal with null and false, so the row gets no parent
    // layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemFootprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemFootprintBinding>inflateInternal(inflater, R.layout.list_item_footprint, null, false, component);
  }

  public static ListItemFootprintBinding bind(@NonNull View view) {
    // Uses the default component for binding a view tree that was inflated elsewhere.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemFootprintBinding bind(@NonNull View view, @Nullable Object component) {
    // The static bind looks up the binding registered for this layout id, and the cast turns the
    // result into this type.
    return (ListItemFootprintBinding)bind(component, view, R.layout.list_item_footprint);
  }
}
