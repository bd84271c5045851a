/*
 * Shows each list item as an image loaded by Glide from the URL string the item holds. Row views
 * are reused through convertView.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.tv.appstore.R;

import java.util.List;

/**
 * The user centre's product pictures; the grid marks the selected one.
 */
public class ProductAdapter extends TopicsProductAdapter {

    public ProductAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to reuse. A reused view keeps its layout and just
        // gets a new image load.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        }
        // The cast relies on the items being Strings, as the constructor's List<String> provides.
        Glide.with(parent.getContext()).load((String) getItem(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into((ImageView) convertView.findViewById(R.id.iv_item_product));
        return convertView;
    }
}
