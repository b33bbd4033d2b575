/*
 * Shows a list of image files as RecyclerView rows, each inflated from m16_i02_photo_list_item.
 * Both mContext and mFile are set from outside after construction. Binding turns the file into a
 * file URI and has Glide load it into the row's image with mContext. A null mFile just gives an
 * empty list.
 */
package org.renmevik.M16;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import org.renmevik.imageupload.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    public Context mContext;
    public List<File> mFile;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mImageView = itemView.findViewById(R.id.item_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.m16_i02_photo_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mFile is indexed without a check; getItemCount keeps position within its size.
        File f = this.mFile.get(position);
        Uri uri = Uri.fromFile(f);
        Glide.with(this.mContext).load(uri).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        List<File> list = this.mFile;
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
