/*
 * Thin wrappers around platform calls for back handling and shared-stream intents, so callers can
 * reach them through one class.
 */
package Ali.Xanite;

import android.content.Intent;
import android.net.Uri;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** API-level wrappers for back-navigation callbacks (API 33+) and intent stream extras (API 33+). */
public abstract class BackCallbackCompat {
    public static OnBackInvokedCallback toBackCallback(Object instance) {
        // A plain cast, so an object that does not implement OnBackInvokedCallback throws
        // ClassCastException.
        return (OnBackInvokedCallback) instance;
    }

    public static Object getStreamExtra(Intent intent) {
        // The typed overload returns null when the extra is absent.
        return intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
    }

    /**
     * PRIORITY_OVERLAY callbacks run ahead of PRIORITY_DEFAULT ones registered on the same
     * dispatcher.
     */
    public static void registerPriorityCallback(OnBackInvokedDispatcher dispatcher, b.t_2 callback) {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                callback
        );
    }

    public static void registerDefaultCallback(OnBackInvokedDispatcher dispatcher, b.t_2 callback) {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
        );
    }
}
