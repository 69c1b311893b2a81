package app.carousel;

import a1.y_2;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselAction extends y_2 {
    /**
     * Only value reaches the superclass. layoutManager and kind are not stored.
     */
    public CarouselAction(int value, CarouselLayoutManager layoutManager, int kind) {
        super(value);
    }
}
