// Stand-in for Material's MaterialShapeDrawable: a GradientDrawable with a fill colour and rounded
// corners from its shape appearance model.
package com.google.android.material.shape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class MaterialShapeDrawable extends GradientDrawable {
    public final State drawableState = new State();

    public MaterialShapeDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setShape(RECTANGLE);
    }

    /** Light themes get no elevation overlay, so there is nothing to set up. */
    public void initializeElevationOverlay(Context context) {
    }

    public void setFillColor(ColorStateList color) {
        setColor(color);
    }

    /** A GradientDrawable draws no shadow, and light themes get no elevation overlay. */
    public void setElevation(float elevation) {
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel model) {
        drawableState.shapeAppearanceModel = model;
        setCornerRadius(model.cornerSize);
    }

    public static final class State {
        public ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel(0f);
    }

    public static final class ShapeAppearanceModel {
        public final float cornerSize;

        public ShapeAppearanceModel(float cornerSize) {
            this.cornerSize = cornerSize;
        }

        public ShapeAppearanceModel withCornerSize(float cornerSize) {
            return new ShapeAppearanceModel(cornerSize);
        }
    }
}
