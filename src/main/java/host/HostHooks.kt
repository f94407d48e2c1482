package host

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import game.HostMenu
import game.OverlayPadSender

/** Optional hooks that an app hosting the core screen may set; all are null by default. */
object HostHooks {
    /** Shows the host's own overlay menu; it calls the last argument when the menu closes. */
    @JvmStatic
    var menuHost: ((Activity, HostMenu, () -> Unit) -> Unit)? = null

    /** Makes the builder of every menu dialog. */
    @JvmStatic
    var dialogBuilder: ((Context) -> AlertDialog.Builder)? = null

    /** Makes the host's on-screen controls, which send through the sender and open the menu. */
    @JvmStatic
    var controlsFactory: ((Context, OverlayPadSender, () -> Unit) -> View)? = null

    /** The aspect ratio for a disc, or null to follow the settings. */
    @JvmStatic
    var aspectOverride: ((Context, String?) -> String?)? = null
}
