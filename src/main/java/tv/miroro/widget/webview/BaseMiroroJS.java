/*
 * Exposes an object's methods to pages by reflection. inject() walks the public methods, filters
 * them, and registers each remaining one on the shared JsBridge as a JsHandler under its method
 * name. A call from the page runs that handler, which invokes the method on this object and passes
 * the return value through toJson to the callback. Subclasses adjust this by overriding
 * namesShouldNotInjected and toJson. No method can be reached from the page until inject() has
 * run.
 */
package tv.miroro.widget.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import tv.miroro.widget.jsbridge.JsBridge;
import tv.miroro.widget.jsbridge.JsCallback;
import tv.miroro.widget.jsbridge.JsHandler;

/**
 * Base of the objects whose methods pages call through the bridge: inject() registers every
 * public @JavascriptInterface method (none or one String parameter) as a handler of the same name,
 * except the names in namesShouldNotInjected(). A method's result goes back to the page as
 * toJson(result).
 */
public class BaseMiroroJS {

    protected Context mContext;
    protected JsBridge mBridge;

    public BaseMiroroJS(Context context, JsBridge bridge) {
        mContext = context;
        mBridge = bridge;
    }

    /** Method names never registered as handlers. */
    public Set<String> namesShouldNotInjected() {
        // A fresh set is built on each call, so an override can take super's set and add names to
        // it.
        Set<String> names = new HashSet<>();
        names.add("inject");
        return names;
    }

    /** How results are written for the page; the base writes toString(). */
    public String toJson(Object obj) {
        // Null stays null, so a method that returns null sends null to the callback.
        return obj == null ? null : obj.toString();
    }

    public void inject() {
        Set<String> skip = namesShouldNotInjected();
        // getMethods lists public methods including inherited ones, so annotated methods of
        // subclasses and of this base are all candidates. The order of that list is not specified.
        for (final Method method : getClass().getMethods()) {
            // Drops Object's own methods, skipped names, and methods that are non-public, static
            // or unannotated.
            if (method.getDeclaringClass() == Object.class || skip.contains(method.getName())
                    || !Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())
                    || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            final Class<?>[] params = method.getParameterTypes();
            // Only no parameter or one String parameter fits the handler's single string. For
            // example, greet(String) and ping() register, while add(int) or set(String, String)
            // are skipped without notice.
            if (params.length > 1 || (params.length == 1 && params[0] != String.class)) {
                continue;
            }
            // Overloads that share a name, such as ping() and ping(String), both reach this call
            // under the same name. Which one stays registered depends on JsBridge and on the
            // unspecified getMethods order.
            mBridge.registerHandler(method.getName(), new JsHandler() {
                @Override
                public void handle(String data, JsCallback callback) {
                    try {
                        // A method without parameters ignores whatever data the page sent.
                        Object result = params.length == 0 ? method.invoke(BaseMiroroJS.this) : method.invoke(BaseMiroroJS.this, data);
                        // Void methods never answer, and no answer is attempted when there is no
                        // callback.
                        if (callback != null && method.getReturnType() != void.class) {
                            callback.send(toJson(result));
                        }
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Unwraps InvocationTargetException so the rethrown RuntimeException
                        // carries the method's own exception as its cause.
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            });
        }
    }
}
