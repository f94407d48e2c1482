package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Takes a picked Uri, and kind selects which screen receives it. A null Uri leaves everything
 * unchanged.
 */
public final class UriResultCallback implements d.b_2 {
    public final Object target;
    public final int kind;

    public UriResultCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void a(Object obj) {
        switch (this.kind) {
            case 0:
                InsigniaSetupActivity insigniaSetupActivity = (InsigniaSetupActivity) this.target;
                Uri uri = (Uri) obj;
                int i = InsigniaSetupActivity.INIT_STATE;
                if (uri != null) {
                    try {
                        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so only read access persists.
                        // If persisting fails the error is swallowed and the Uri is still saved.
                        insigniaSetupActivity.getContentResolver().takePersistableUriPermission(uri, 1);
                    } catch (Throwable th) {
                        p5.d_2.m(th);
                    }
                    SharedPreferences sharedPreferences = insigniaSetupActivity.prefs;
                    // prefs must be set before a result arrives; otherwise this path throws.
                    if (sharedPreferences == null) {
                        g4.h_2.i("prefs");
                        throw null;
                    }
                    sharedPreferences.edit().putString("insigniaSetupUri", uri.toString()).apply();
                    insigniaSetupActivity.updateUi();
                    break;
                }
                break;
            case 1:
                SetupWizardActivity.GpuDriverFragment gpuDriverFragment = (SetupWizardActivity.GpuDriverFragment) this.target;
                Uri uri2 = (Uri) obj;
                if (uri2 != null) {
                    ((SetupWizardActivity) gpuDriverFragment.F()).persistUri(uri2, "gpuDriverUri");
                    // Work on the chosen driver Uri runs on a new thread, not on the callback's
                    // thread.
                    new Thread(new TaskRunnable(gpuDriverFragment.G().getApplicationContext(), uri2, gpuDriverFragment, 7)).start();
                    break;
                }
                break;
            case 2:
                SetupWizardActivity.Xbox360GamesFragment xbox360GamesFragment = (SetupWizardActivity.Xbox360GamesFragment) this.target;
                Uri uri3 = (Uri) obj;
                if (uri3 != null) {
                    ((SetupWizardActivity) xbox360GamesFragment.F()).persistUri(uri3, "games360FolderUri");
                    // A Uri with no path segment falls back to its full string for display.
                    String lastPathSegment = uri3.getLastPathSegment();
                    if (lastPathSegment == null) {
                        lastPathSegment = uri3.toString();
                        g4.h_2.d(lastPathSegment, "toString(...)");
                    }
                    xbox360GamesFragment.showFolderName(lastPathSegment);
                    break;
                }
                break;
            default:
                SetupWizardActivity.GamesFolderFragment gamesFolderFragment = (SetupWizardActivity.GamesFolderFragment) this.target;
                Uri uri4 = (Uri) obj;
                if (uri4 != null) {
                    ((SetupWizardActivity) gamesFolderFragment.F()).persistUri(uri4, "gamesFolderUri");
                    // Both text updates are skipped when the fragment's view or the target
                    // TextView is null. The Uri is persisted either way.
                    View view = gamesFolderFragment.H;
                    if (view != null) {
                        TextView textView = (TextView) view.findViewById(R.id.disc_path_text);
                        if (textView != null) {
                            String lastPathSegment2 = uri4.getLastPathSegment();
                            if (lastPathSegment2 == null) {
                                lastPathSegment2 = uri4.toString();
                                g4.h_2.d(lastPathSegment2, "toString(...)");
                            }
                            textView.setText(lastPathSegment2);
                        }
                    }
                    View view2 = gamesFolderFragment.H;
                    if (view2 != null) {
                        TextView textView2 = (TextView) view2.findViewById(R.id.setup_status_disc);
                        if (textView2 != null) {
                            textView2.setText(gamesFolderFragment.k(R.string.setup_card_status_set));
                            textView2.setTextColor(ClaimOutcome.resolveColorAttr(gamesFolderFragment.G(), R.attr.xenraAccent));
                            break;
                        }
                    }
                }
                break;
        }
    }
}
