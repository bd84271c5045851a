/*
 * Feeds an adapter-backed list or grid with course entries, one row per CourseResultRes taken from
 * the given Course. The constructor reads the result list once, so later changes to the Course
 * object are not picked up. getView binds each entry's picture and title into a row layout and
 * paints a highlight behind the position last passed to currentItemSelected. Callers move that
 * highlight by calling currentItemSelected, which asks the widget to redraw its rows.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.pojo.Course;
import com.mj.tv.appstore.pojo.CourseResultRes;

import java.util.List;

public class CourseAdapter_V2 extends BaseAdapter{

	private Context context;
	private List<CourseResultRes> datas;
	
	/**
	 * Position drawn with the highlight background; it starts at 0, so the first entry is
	 * highlighted before any call.
	 */
	private int selected;
	
	public CourseAdapter_V2(Context context, Course datas) {
		this.context = context;
		// A null Course is swapped for a fresh one, so the list is whatever its getResultRes
		// returns.
		this.datas = (datas == null? new Course() : datas).getResultRes();
	}
	
	/**
	 * Redraws only when the position changes; calling with 3 twice in a row refreshes once.
	 */
	public void currentItemSelected(int position) {
		if (position != selected) {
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
		Viewholder viewholder = null ;
		
		if (viewholder == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_datails_v2, null);
			viewholder = new Viewholder();
			viewholder.ivCourseImg = (ImageView) convertView.findViewById(R.id.item_ll_layout_iv_course_datails_img);
			viewholder.tvCourseTitle = (TextView) convertView.findViewById(R.id.item_ll_layout_tv_course_datails_title);
			viewholder.mFocusView = convertView.findViewById(R.id.view_item_course_datails_focus);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		
		
		CourseResultRes courseResultRes = datas.get(position);
		// Prefers the HD picture and falls back to the SD one; when both are empty no image load
		// is started for that row.
		if (!TextUtils.isEmpty(courseResultRes.getPictureHd())) {
			Glide.with(context).load(courseResultRes.getPictureHd())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(false)
				.into(viewholder.ivCourseImg);
		} else if (!TextUtils.isEmpty(courseResultRes.getPictureSd())) {
			Glide.with(context).load(courseResultRes.getPictureSd())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(false)
				.into(viewholder.ivCourseImg);
		}
		viewholder.tvCourseTitle.setText(courseResultRes.getTitle());
		
		// The background is set in both branches, with 0 clearing it, so every row's highlight
		// matches the current selection after each redraw.
		if (selected == position) {
			viewholder.mFocusView.setBackgroundResource(R.drawable.item_highlight);
		}else{
			viewholder.mFocusView.setBackgroundResource(0);
		}
		
		return convertView;
	}
	
	private class Viewholder{
		private ImageView ivCourseImg;
		private TextView tvCourseTitle;
		private View mFocusView;
	}

}
