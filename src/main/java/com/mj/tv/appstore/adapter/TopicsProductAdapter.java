/*
 * Supplies product images, given as a list of image addresses, to an adapter-backed view, with one
 * highlighted position. Row views are reused through a holder kept in each view's tag when the
 * widget passes one back. Each bind loads that position's image with Glide and sets or clears the
 * highlight. currentItemSelected stores the highlighted position and requests a redraw.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.tv.appstore.R;

import java.util.ArrayList;
import java.util.List;

public class TopicsProductAdapter extends BaseAdapter {

    private Context context;
    private List<String> datas;

    private int selected;

    public TopicsProductAdapter(Context context, List<String> datas) {

        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.datas = datas == null ? new ArrayList<String>() : datas;
    }

    /**
     * Notifies only on a real change, so repeating the same position costs no redraw.
     */
    public void currentItemSelected(int position) {
        if (position != this.selected) {
            this.selected = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        // Child views are looked up only for a fresh row; recycled rows bring their holder in the
        // tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topics_product, null);
            viewholder = new Viewholder();
            viewholder.productImage = (ImageView) convertView
                    .findViewById(R.id.iv_item_topics_product);
            viewholder.mFocusView = convertView
                    .findViewById(R.id.iv_item_topics_product_focus);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // Pressing up from any product image moves focus to the view with id ll_loading.
        viewholder.productImage.setNextFocusUpId(R.id.ll_loading);

        Glide.with(context).load(datas.get(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(viewholder.productImage);

        // Cleared explicitly because a recycled row view may still carry the highlight from
        // another position.
        if (selected == position) {
            viewholder.mFocusView.setBackgroundResource(R.drawable.white_light_10);
        } else {
            viewholder.mFocusView.setBackgroundResource(0);
        }

        return convertView;
    }

    private class Viewholder {
        private ImageView productImage;
        private View mFocusView;
    }
}
