/*
 * Remembers the last selected item view so that selecting a new one clears the old one. At most
 * one view is marked at a time.
 */
package com.mj.tv.appstore.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView that marks the view given to onItemSelected as the selected one.
 */
public class CustomGridView extends GridView {

    private View selectedView;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Nothing needs clearing on the first call; a null view throws at setSelected.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = view;
        view.setSelected(true);
    }
}
