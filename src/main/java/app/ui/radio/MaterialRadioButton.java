/*
 * Radio button that can tint its circle from theme colors. The constructor applies any explicit
 * buttonTint and reads useMaterialThemeColors. onAttachedToWindow switches the theme tint on only
 * when that flag is set and no tint is present yet. The theme tint list is built on first use and
 * then cached.
 */
package app.ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;

import threads.server.R;

import util.ThemeUtils;

public final class MaterialRadioButton extends RadioButton {
    /**
     * Four state sets in the same order as the colors in getMaterialThemeColorsTintList: enabled
     * and checked, enabled and unchecked, disabled and checked, and disabled and unchecked. A
     * negative attribute id matches that state being off.
     */
    public static final int[][] STATE_COLORS;
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    static {
        int[][] states = new int[4][];
        int[] state = new int[2];
        state[0] = android.R.attr.state_enabled;
        state[1] = android.R.attr.state_checked;
        states[0] = state;
        state = new int[2];
        state[0] = android.R.attr.state_enabled;
        state[1] = -android.R.attr.state_checked;
        states[1] = state;
        state = new int[2];
        state[0] = -android.R.attr.state_enabled;
        state[1] = android.R.attr.state_checked;
        states[2] = state;
        state = new int[2];
        state[0] = -android.R.attr.state_enabled;
        state[1] = -android.R.attr.state_checked;
        states[3] = state;
        STATE_COLORS = states;
    }

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        // Wraps the context with the default style first, so the attributes below are read from
        // the themed context that getContext returns.
        super(ThemeUtils.wrapContext(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialRadioButton_buttonTint));
        }
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The styled attributes must be recycled after the last read.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeTintList == null) {
            int[] colors = new int[4];
            int colorControlActivated = ThemeUtils.resolveColor(this, R.attr.colorControlActivated);
            int colorOnSurface = ThemeUtils.resolveColor(this, R.attr.colorOnSurface);
            int colorSurface = ThemeUtils.resolveColor(this, R.attr.colorSurface);
            // Checked and enabled uses colorControlActivated at 1.0, unchecked and enabled uses
            // colorOnSurface at 0.54, and both disabled states use colorOnSurface at 0.38, each
            // combined with colorSurface.
            colors[0] = ThemeUtils.compositeColor(colorSurface, colorControlActivated, 1.0f);
            colors[1] = ThemeUtils.compositeColor(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ThemeUtils.compositeColor(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ThemeUtils.compositeColor(colorSurface, colorOnSurface, 0.38f);
            this.materialThemeTintList = new ColorStateList(STATE_COLORS, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already set, such as one from buttonTint, wins: the theme tint is applied only
        // while no button tint is present.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false sets the tint to null, which also drops a tint given through buttonTint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
