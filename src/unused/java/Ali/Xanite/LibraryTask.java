package Ali.Xanite;

// AndroidX Activity's ActivityResultRegistry internals that the app's build had merged into
// LibraryTask (kind 3: deliver a result to its callback, kind 4: report an intent-sender failure,
// and the default: a forward to another library object). Kept verbatim, out of the build.

import android.content.Intent;
import android.content.IntentSender;

final class LibraryTaskLibraryKinds {
    public final void run() {
        switch (this.kind) {
            case 3:
                b.n_2 registry = (b.n_2) this.receiver;
                int requestCode = this.code;
                Object oResult = ((e.a_2) this.argument).a;
                String key5 = (String) registry.a.get(requestCode);
                // No key for this request code, so the result is dropped.
                if (key5 == null) {
                    return;
                }
                d.e_2 callbackEntry = (d.e_2) registry.e.get(key5);
                d.b_2 callback = callbackEntry != null ? callbackEntry.a : null;
                // With no callback, the result is kept in registry.f under the key instead of
                // being delivered.
                if (callback == null) {
                    registry.g.remove(key5);
                    registry.f.put(key5, oResult);
                    return;
                } else {
                    // The callback runs only if the key was still in registry.d, so it fires at
                    // most once for each time the key is there.
                    if (registry.d.remove(key5)) {
                        callback.a(oResult);
                        return;
                    }
                    return;
                }
            // Kind 4 reports the send failure as a result for requestCode, with result code 0 and
            // the exception as an extra under the intent-sender action.
            case 4:
                b.n_2 registry2 = (b.n_2) this.receiver;
                int requestCode2 = this.code;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) this.argument;
                registry2.a(requestCode2, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
                return;
            // Any other kind forwards code and argument to owner.d.
            default:
                f5.o_2 owner = (f5.o_2) this.receiver;
                int value2 = this.code;
                Object obj = this.argument;
                ((q1.c_2) owner.d).l(value2, obj);
                return;
        }
    }
}
