// Stand-in for Material's NavigationBarView: a vertical bar that shows its app:menu items (icon and
// title) after the views of its layout and hands a tapped item to its OnItemSelectedListener.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import threads.server.R;

public abstract class NavigationBarView extends LinearLayout {
    public final Menu menu;
    public OnItemSelectedListener listener;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menu = new PopupMenu(context, this).getMenu();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBarView);
        int menuRes = a.getResourceId(R.styleable.NavigationBarView_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setId(item.getItemId());
            button.setAllCaps(false);
            button.setText(item.getTitle());
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // The returned boolean is ignored and no item is ever marked selected, whereas
                    // the library marks the tapped item selected when the listener returns true.
                    listener.onNavigationItemSelected(item);
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
