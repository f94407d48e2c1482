/*
 * Handles a Uri activity result, choosing the screen by kind: 0 for InsigniaSetupActivity, 1 for
 * the GPU driver page, 2 for the Xbox 360 games fragment, and any other value for the games folder
 * fragment. target must be the type its kind expects, or the cast throws. A null result leaves
 * everything unchanged in every branch. All branches but 0 store the Uri through
 * SetupWizardActivity.persistUri under their own preference key before touching the page.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class UriResultCallback implements ActivityResultCallback {
    public final Object target;
    public final int kind;

    public UriResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                InsigniaSetupActivity insigniaSetupActivity = (InsigniaSetupActivity) this.target;
                Uri setupUri = (Uri) result;
                if (setupUri != null) {
                    try {
                        // Only read access persists.
                        // If persisting fails the error is swallowed and the Uri is still saved.
                        insigniaSetupActivity.getContentResolver().takePersistableUriPermission(setupUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Throwable th) {
                        kotlin.ResultKt.createFailure(th);
                    }
                    // prefs must be set before a result arrives; if it is not, an
                    // uninitialized-property exception is thrown after the permission step.
                    SharedPreferences sharedPreferences = insigniaSetupActivity.prefs;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // Saved as its string form with apply, then refreshSteps runs so the step list
                    // reflects the new Uri.
                    sharedPreferences.edit().putString("insigniaSetupUri", setupUri.toString()).apply();
                    insigniaSetupActivity.refreshSteps();
                    break;
                }
                break;
            case 1:
                SetupWizardActivity.GpuDriverPage gpuDriverFragment = (SetupWizardActivity.GpuDriverPage) this.target;
                Uri driverUri = (Uri) result;
                if (driverUri != null) {
                    ((SetupWizardActivity) gpuDriverFragment.requireActivity()).persistUri(driverUri, "gpuDriverUri");
                    // The TaskRunnable built with mode 7 runs on a new Thread, so its work stays
                    // off the calling thread; persistUri has already run before it starts.
                    new Thread(new TaskRunnable(gpuDriverFragment.requireContext().getApplicationContext(), driverUri, gpuDriverFragment, 7)).start();
                    break;
                }
                break;
            case 2:
                SetupWizardActivity.Xbox360GamesFragment xbox360GamesFragment = (SetupWizardActivity.Xbox360GamesFragment) this.target;
                Uri x360FolderUri = (Uri) result;
                if (x360FolderUri != null) {
                    ((SetupWizardActivity) xbox360GamesFragment.requireActivity()).persistUri(x360FolderUri, "games360FolderUri");
                    // getLastPathSegment gives the decoded final path segment; when the Uri has
                    // none, the whole Uri string is shown instead.
                    String x360FolderName = x360FolderUri.getLastPathSegment();
                    if (x360FolderName == null) {
                        x360FolderName = x360FolderUri.toString();
                        Intrinsics.checkNotNullExpressionValue(x360FolderName, "toString(...)");
                    }
                    xbox360GamesFragment.showFolderName(x360FolderName);
                    break;
                }
                break;
            default:
                SetupWizardActivity.GamesFolderFragment gamesFolderFragment = (SetupWizardActivity.GamesFolderFragment) this.target;
                Uri gamesFolderUri = (Uri) result;
                if (gamesFolderUri != null) {
                    ((SetupWizardActivity) gamesFolderFragment.requireActivity()).persistUri(gamesFolderUri, "gamesFolderUri");
                    // The view is fetched separately for each text; if the fragment has no view
                    // yet or the id is absent, that update is skipped while the Uri stays
                    // persisted.
                    View pathPage = gamesFolderFragment.getView();
                    if (pathPage != null) {
                        TextView pathText = (TextView) pathPage.findViewById(R.id.disc_path_text);
                        if (pathText != null) {
                            String folderName = gamesFolderUri.getLastPathSegment();
                            if (folderName == null) {
                                folderName = gamesFolderUri.toString();
                                Intrinsics.checkNotNullExpressionValue(folderName, "toString(...)");
                            }
                            pathText.setText(folderName);
                        }
                    }
                    View statusPage = gamesFolderFragment.getView();
                    if (statusPage != null) {
                        TextView statusText = (TextView) statusPage.findViewById(R.id.setup_status_disc);
                        if (statusText != null) {
                            // The status text switches to the set message in the accent color.
                            statusText.setText(gamesFolderFragment.getString(R.string.setup_card_status_set));
                            statusText.setTextColor(FileUtils.resolveColor(gamesFolderFragment.requireContext(), R.attr.xenraAccent));
                            break;
                        }
                    }
                }
                break;
        }
    }
}
