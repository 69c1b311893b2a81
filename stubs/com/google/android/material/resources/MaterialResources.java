// Stand-in for Material's MaterialResources.getColorStateList.
package com.google.android.material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class MaterialResources {

    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        // Skips the library's AppCompatResources resource-id lookup.
        return attributes.getColorStateList(index);
    }
}
