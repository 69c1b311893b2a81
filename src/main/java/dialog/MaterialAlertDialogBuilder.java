/*
 * Builds alert dialogs whose theme, inset margins and rounded shape background come from Material
 * attributes. The static helpers run before the superclass constructor and supply the themed
 * context and overlay id. The constructor then reads the four insets, turns start and end into
 * left and right for the layout direction, and builds a shape drawable filled with the background
 * tint or surface color, with rounded corners when the theme gives a corner radius. create()
 * reuses those two fields: it sets the drawable's elevation, installs it inset as the window
 * background, and adds an OutsideTouchListener built from the same insets.
 */
package dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import support.AlertDialog;
import support.AlertDialogBuilder;

import android.view.ContextThemeWrapper;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.MaterialShapeDrawable;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.internal.ThemeEnforcement;

import androidx.core.content.ContextCompat;

import threads.server.R;

public final class MaterialAlertDialogBuilder extends AlertDialogBuilder {

    /**
     * Pixel margins in absolute left, top, right, bottom order, already swapped for right-to-left
     * layouts; create() feeds them to both the InsetDrawable and the touch listener so the drawn
     * area and the touch bounds line up.
     */
    public final Rect insets;
    /**
     * Built once here, so every dialog from one builder wraps this same drawable instance in
     * create().
     */
    public final MaterialShapeDrawable background;

    public MaterialAlertDialogBuilder(Context context) {
        // The helpers are static because they run as superclass constructor arguments, before any
        // field exists; the overlay id is resolved once here and again inside the themed-context
        // helper.
        super(createMaterialAlertDialogThemedContext(context),
                resolveMaterialAlertDialogThemeOverlay(context));
        // All later lookups go through the builder's params.context rather than the caller's raw
        // context.
        Context materialAlertDialogThemedContext = params.context;
        Resources.Theme materialAlertDialogWindowTheme =
                materialAlertDialogThemedContext.getTheme();
        // Each inset falls back to its dimension resource when the attribute is absent.
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        materialAlertDialogThemedContext,
                        null,
                        R.styleable.MaterialAlertDialog,
                        R.attr.alertDialogStyle,
                        R.style.MaterialAlertDialog_MaterialComponents);
        // Start and end are relative to layout direction; they become left and right only after
        // the direction check below.
        int backgroundInsetStart =
                a.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetStart,
                        materialAlertDialogThemedContext
                                .getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_start));
        int backgroundInsetTop =
                a.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetTop,
                        materialAlertDialogThemedContext
                                .getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_top));
        int backgroundInsetEnd =
                a.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetEnd,
                        materialAlertDialogThemedContext
                                .getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_end));
        int backgroundInsetBottom =
                a.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetBottom,
                        materialAlertDialogThemedContext
                                .getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_bottom));

        // Recycled before the second array is obtained for the tint, since a recycled array must
        // not be read again.
        a.recycle();
        boolean isRtl =
                materialAlertDialogThemedContext.getResources().getConfiguration().getLayoutDirection()
                        == View.LAYOUT_DIRECTION_RTL;

        // Example: start 24, end 16 in a right-to-left layout gives left 16 and right 24;
        // left-to-right gives left 24 and right 16.
        insets =
                new Rect(
                        isRtl ? backgroundInsetEnd : backgroundInsetStart,
                        backgroundInsetTop,
                        isRtl ? backgroundInsetStart : backgroundInsetEnd,
                        backgroundInsetBottom);

        // Throws, naming this class, when the theme lacks colorSurface, so the builder fails early
        // rather than drawing with no color.
        TypedValue surfaceValue =
                MaterialAttributes.resolveOrThrow(
                        materialAlertDialogThemedContext,
                        R.attr.colorSurface,
                        MaterialAlertDialogBuilder.class.getCanonicalName());
        int surfaceColor;
        // A non-zero resourceId means the attribute points at a color resource, which
        // ContextCompat resolves to its default color; otherwise data already holds the packed
        // ARGB value.
        if (surfaceValue.resourceId != 0) {
            surfaceColor = ContextCompat.getColor(materialAlertDialogThemedContext, surfaceValue.resourceId);
        } else {
            surfaceColor = surfaceValue.data;
        }
        // A second array is needed because the first was recycled; this one uses the plain theme
        // lookup rather than ThemeEnforcement.
        a =
                materialAlertDialogThemedContext.obtainStyledAttributes(
                        null,
                        R.styleable.MaterialAlertDialog,
                        R.attr.alertDialogStyle,
                        R.style.MaterialAlertDialog_MaterialComponents);
        // The background tint sets the fill color, falling back to the surface color.
        int backgroundColor = a.getColor(R.styleable.MaterialAlertDialog_backgroundTint, surfaceColor);

        a.recycle();

        MaterialShapeDrawable materialShapeDrawable =
                new MaterialShapeDrawable(
                        materialAlertDialogThemedContext,
                        null,
                        R.attr.alertDialogStyle,
                        R.style.MaterialAlertDialog_MaterialComponents);

        // Elevation overlay is enabled now so the elevation set in create() can tint the fill.
        materialShapeDrawable.initializeElevationOverlay(materialAlertDialogThemedContext);
        materialShapeDrawable.setFillColor(ColorStateList.valueOf(backgroundColor));

        // resolveRefs true follows references until it reaches the final value, so a theme that
        // points at a dimen resource still yields a dimension.
        TypedValue dialogCornerRadius = new TypedValue();
        materialAlertDialogWindowTheme.resolveAttribute(
                android.R.attr.dialogCornerRadius, dialogCornerRadius, true);
        // getDimension converts to pixels using the display metrics; the result is used only when
        // the type check below passes.
        float dialogCornerRadiusDimension =
                dialogCornerRadius.getDimension(
                        params.context.getResources().getDisplayMetrics());

        // An absent or non-dimension radius leaves the corners from the style. Example: 28dp at
        // density 2.0 gives 56px, applied to every corner.
        if (dialogCornerRadius.type == TypedValue.TYPE_DIMENSION && dialogCornerRadiusDimension >= 0) {
            materialShapeDrawable.setShapeAppearanceModel(
                    materialShapeDrawable.drawableState.shapeAppearanceModel.withCornerSize(dialogCornerRadiusDimension));
        }
        background = materialShapeDrawable;
    }

    /**
     * The overlay is layered on top of the wrapped context, so its attributes override the default
     * dialog style.
     */
    private static Context createMaterialAlertDialogThemedContext(Context context) {
        int materialAlertDialogOverlayResId = resolveMaterialAlertDialogThemeOverlay(context);
        Context contextThemeWrapper = MaterialAttributes.wrap(context, null,
                R.attr.alertDialogStyle,
                R.style.MaterialAlertDialog_MaterialComponents);

        // An id of 0 means no overlay attribute was found, so the plain wrapped context is
        // returned.
        if (materialAlertDialogOverlayResId != 0) {
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, materialAlertDialogOverlayResId);
        }
        return contextThemeWrapper;
    }

    /**
     * Returns the resolved attribute's data as the overlay style id, or 0 when the theme does not
     * define it.
     */
    private static int resolveMaterialAlertDialogThemeOverlay(Context context) {
        TypedValue materialAlertDialogThemeOverlay =
                MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
        return (materialAlertDialogThemeOverlay == null) ? 0 : materialAlertDialogThemeOverlay.data;
    }


    public void setTitle(String title) {
        params.title = title;
    }

    /**
     * Resolved now through the builder's themed context, so styled text from the resource is kept.
     */
    public void setTitleRes(int titleId) {
        params.title = params.context.getText(titleId);
    }

    @Override
    public AlertDialog create() {
        // The superclass builds the dialog first; the window exists only after that, so background
        // and listener are set afterwards.
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        Drawable dialogBackground = background;
        // Elevation is copied from the decor view so the shape's shadow and overlay tint match the
        // window.
        if (dialogBackground instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) dialogBackground).setElevation(ViewCompat.getElevation(decorView));
        }
        // The insets leave transparent margins around the drawn shape inside the window.
        window.setBackgroundDrawable(
                new InsetDrawable(
                        dialogBackground,
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom));
        // Touches in those transparent margins fall outside the content box and so reach the
        // dialog as outside touches.
        decorView.setOnTouchListener(
                new OutsideTouchListener(dialog, insets));
        return dialog;
    }
}
