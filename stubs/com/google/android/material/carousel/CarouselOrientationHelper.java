// Stand-in for Material's CarouselOrientationHelper: holds the orientation.
package com.google.android.material.carousel;

public abstract class CarouselOrientationHelper {
    public final int orientation;

    public CarouselOrientationHelper(int orientation) {
        this.orientation = orientation;
    }
}
