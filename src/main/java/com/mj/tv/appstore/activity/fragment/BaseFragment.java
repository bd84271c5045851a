/*
 * Base for the main screen's pages. onCreateView sets mActivity and preferencesManager and
 * inflates the layout id the subclass returns from setContentView. It then calls lazyLoad with
 * that view before returning it. rootView is set before lazyLoad runs, so findViewById works
 * inside lazyLoad.
 */
package com.mj.tv.appstore.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.tv.appstore.manager.prefs.PreferencesManager;

/**
 * A page of the main screen: inflates setContentView() and hands the view to lazyLoad().
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected PreferencesManager preferencesManager;
    private View rootView;

    /**
     * Returns a layout resource id, not a view.
     */
    protected abstract int setContentView();

    /**
     * Runs on every onCreateView, so a page whose view is recreated loads again.
     */
    protected abstract void lazyLoad(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        preferencesManager = new PreferencesManager(mActivity);
        rootView = inflater.inflate(setContentView(), container, false);
        lazyLoad(rootView);
        return rootView;
    }

    /**
     * Searches only this page's view, and only works once onCreateView has set rootView.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected void initGlideImage(ImageView imageView, String url) {
        // Glide keeps both the source and the resized image in its disk cache.
        Glide.with(mActivity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
