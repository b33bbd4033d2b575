/*
 * Shows the strings of the Upload_Actions array resource as rows of a list adapter. The
 * constructor loads that array into a static TypedArray that every instance shares. getCount
 * reports the array's length, or 0 until it has loaded. getView inflates list_items_deluxe rows
 * and writes each string into the row's text view. getItem and getItemId always return null and 0,
 * so callers can read rows by position only.
 */
package org.renmevik.M16;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.renmevik.imageupload.R;

public class F_F16_Action_Adapter extends BaseAdapter {
    public static TypedArray items_setting;
    public Context mContext;
    public LayoutInflater mInflater;

    public F_F16_Action_Adapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A failed load is only printed. items_setting then keeps whatever it held before,
        // possibly null, and getCount falls back to 0.
        try {
            getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must have run before getView. Loading again from another context replaces the array for all
     * instances.
     */
    public final void getData() throws Exception {
        TypedArray previous = items_setting;
        items_setting = this.mContext.getResources().obtainTypedArray(R.array.Upload_Actions);
        // Every instance reads the shared field, so the one it replaces is no longer used.
        if (previous != null) {
            previous.recycle();
        }
    }

    @Override
    public int getCount() {
        TypedArray typedArray = items_setting;
        if (typedArray != null) {
            return typedArray.length();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.list_items_deluxe, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtListItem = view.findViewById(R.id.txtListItem);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Indexes the shared array directly, so position must stay below getCount(); recycled rows reuse
        // the holder cached in the tag.
        viewHolder.txtListItem.setText(items_setting.getString(position));
        return view;
    }

    public final class ViewHolder {
        public TextView txtListItem;
    }
}
