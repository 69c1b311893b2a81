// Stand-in for recyclerview-selection's ToolHandlerRegistry: set(toolType, handler)
// registers, get(event) finds the handler for the event's tool type or the default.
package androidx.recyclerview.selection;

import android.util.SparseArray;
import android.view.MotionEvent;

public final class ToolHandlerRegistry {
    public final SparseArray handlers = new SparseArray();
    public final Object defaultHandler;

    public ToolHandlerRegistry(Object defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public void set(int toolType, Object handler) {
        handlers.put(toolType, handler);
    }

    public Object get(MotionEvent e) {
        return handlers.get(e.getToolType(0), defaultHandler);
    }
}
