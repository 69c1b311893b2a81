// Stand-in for recyclerview-selection's ToolHandlerRegistry (minified x1.c_2): r(toolType, handler)
// registers, get(event) finds the handler for the event's tool type or the default.
package x1;

import android.util.SparseArray;
import android.view.MotionEvent;

public final class c_2 {
    public final SparseArray handlers = new SparseArray();
    public final Object defaultHandler;

    public c_2(Object defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public void r(int toolType, Object handler) {
        handlers.put(toolType, handler);
    }

    public Object get(MotionEvent e) {
        return handlers.get(e.getToolType(0), defaultHandler);
    }
}
