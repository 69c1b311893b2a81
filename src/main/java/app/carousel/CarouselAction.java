/*
 * Subclasses the carousel orientation helper and passes only the first constructor argument to the
 * superclass.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.carousel.CarouselOrientationHelper;

public final class CarouselAction extends CarouselOrientationHelper {
    public CarouselAction(int value, CarouselLayoutManager layoutManager, int kind) {
        super(value);
    }
}
