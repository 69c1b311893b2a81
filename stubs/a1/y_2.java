// Stand-in for Material's CarouselOrientationHelper (minified a1.y_2): holds the orientation.
package a1;

public abstract class y_2 {
    public final int orientation;

    public y_2(int orientation) {
        this.orientation = orientation;
    }
}
