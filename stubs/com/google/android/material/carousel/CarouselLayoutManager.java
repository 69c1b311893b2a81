// Stand-in for Material's CarouselLayoutManager: a horizontal LinearLayoutManager whose keyline
// refresh lays the carousel out again.
package com.google.android.material.carousel;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CarouselLayoutManager extends LinearLayoutManager {

    public CarouselLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void refreshKeylineState() {
        requestLayout();
    }
}
