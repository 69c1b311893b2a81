// Stand-in for Material's NavigationRailView: the vertical NavigationBarView stand-in.
package com.google.android.material.navigationrail;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationBarView;

public class NavigationRailView extends NavigationBarView {

    public NavigationRailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
