/*
 * A suspending DataStore edit that writes path under the save-game folder key. Each invoke makes a
 * copy of the edit with the preferences bound, then runs the body at once; the body never suspends
 * and always returns Unit.
 */
package library;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** The DataStore edit that sets the save-game folder: (MutablePreferences) -> Unit. */
public final class SaveGameDirEdit extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GameLibraryStore owner;
    public final String path;
    public Object prefs;

    public SaveGameDirEdit(GameLibraryStore owner, String path, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        // Each call works on a fresh copy from create, so the prefs bound for one edit never carry
        // over into another run of this object.
        return ((SaveGameDirEdit) create(prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SaveGameDirEdit edit = new SaveGameDirEdit(owner, path, completion);
        edit.prefs = value;
        return edit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the resume value carries a failure; the Unit passed by invoke never does.
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) prefs).set(GameLibraryStore.SAVE_GAME_DIR_PATH, path);
        return Unit.INSTANCE;
    }
}
