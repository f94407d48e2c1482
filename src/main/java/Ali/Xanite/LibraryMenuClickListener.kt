/*
 * Builds the click handler for one entry of a game's context menu in the library. It dismisses the
 * menu dialog first, then branches on the chosen LibraryAction. Depending on the action, it opens
 * settings, lists save slots with decoded thumbnails, pins a launcher shortcut with a generated
 * icon, sets or removes a custom cover, confirms deletion, or shows the about dialog. Most
 * branches send their work back to GameLibraryActivity, using its launchers, cover cache, file
 * helpers and refresh. The dialogs are held in Ref.ObjectRef holders, so the listeners created
 * before a dialog exists can dismiss it later.
 */
package Ali.Xanite

import Ali.Xanite.green.R

import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.launch

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * One instance is bound to one menu row. position indexes actions, and dialogRef must already hold
 * the shown menu dialog when a click arrives, since onClick dereferences it first.
 */
internal class LibraryMenuClickListener(
    private val dialogRef: Ref.ObjectRef<AlertDialog>,
    private val actions: List<LibraryAction>,
    private val position: Int,
    private val game: GameEntry,
    private val activity: GameLibraryActivity
) : View.OnClickListener {

    /**
     * Each branch of the when handles one LibraryAction. Branches that open another dialog build
     * it only after the menu dialog has been dismissed.
     */
    override fun onClick(buttonView: View) {
        dialogRef.element.dismiss()
        when (actions[position]) {
            LibraryAction.PER_GAME_SETTINGS -> {
                if (game.hasX360Info()) {
                    // If hasX360Info() is true but x360Info is still null, the click does nothing
                    // beyond closing the menu.
                    val info = game.x360Info ?: return
                    // The coroutine runs in the activity's lifecycleScope, so it is cancelled if
                    // the activity is destroyed.
                    activity.lifecycleScope.launch(block = GameActionCoroutine(activity, info, game, 1))
                } else {
                    // Entries without X360 info are identified to the settings screen only by
                    // title and relative path, passed as extras.
                    activity.startActivity(
                        Intent(activity, PerGameSettingsActivity::class.java)
                            .putExtra("Dev.Xanite.extra.GAME_TITLE", game.title)
                            .putExtra("Dev.Xanite.extra.GAME_RELATIVE_PATH", game.relativePath)
                    )
                }
            }
            LibraryAction.LOAD_SAVE -> {
                // Builds exactly ten entries, for slots 1 through 10. Each entry has a label, the
                // activity's summary text and an optional thumbnail. A missing or unreadable
                // thumbnail file leaves the thumbnail null; it does not drop the slot.
                val slots = (1..10).map { slot ->
                    val label = activity.getString(R.string.snapshot_slot_label, slot)
                    val metadata = activity.snapshotSummary(slot)
                    val thumbFile = activity.snapshotFile(slot, "thm")
                    val thumbnail: Bitmap? = if (thumbFile != null) {
                        // runCatching turns a read failure into a null thumbnail rather than an
                        // exception that would abort building the list.
                        runCatching { thumbFile.readBytes() }.getOrNull()?.let { data ->
                            // X1TH header: magic, then version, width, height and bytes per pixel as little-endian shorts
                            if (data.size < 12 ||
                                data[0] != 0x58.toByte() || data[1] != 0x31.toByte() ||
                                data[2] != 0x54.toByte() || data[3] != 0x48.toByte()
                            ) {
                                return@let null
                            }
                            // Reads the four header shorts at offsets 4 through 11. Each is masked
                            // with 0xFFFF so values above 32767 stay positive instead of
                            // sign-extending.
                            val buf = ByteBuffer.wrap(data, 4, 8).order(ByteOrder.LITTLE_ENDIAN)
                            val version = buf.short.toInt() and 0xFFFF
                            val width = buf.short.toInt() and 0xFFFF
                            val height = buf.short.toInt() and 0xFFFF
                            val bpp = buf.short.toInt() and 0xFFFF
                            // The size is computed in Long so that large width and height values
                            // cannot overflow before the range check. For example, 64×36×4 gives
                            // 9216 pixel bytes.
                            val expected = width.toLong() * height * bpp.toLong()
                            // Only version 1 with 4 bytes per pixel is accepted. Capping expected
                            // at Integer.MAX_VALUE also guarantees that width * height below fits
                            // in an Int.
                            if (version != 1 || bpp != 4 || width <= 0 || height <= 0 ||
                                expected <= 0L || expected > Integer.MAX_VALUE
                            ) {
                                return@let null
                            }
                            // The 12-byte header plus pixel data must be present. For the 64×36
                            // example, data must hold at least 9228 bytes, or the thumbnail is
                            // dropped.
                            val required = 12 + expected.toInt()
                            if (data.size < required) return@let null
                            val pixels = IntArray(width * height)
                            var src = 12
                            // Rows are stored bottom-up
                            for (y in 0 until height) {
                                // Source row y goes to destination row height-1-y. With height 36,
                                // the first stored row lands in row 35 and the last stored row in
                                // row 0.
                                val destRow = (height - 1 - y) * width
                                for (x in 0 until width) {
                                    // X1TH bytes are R,G,B,A; the alpha byte is ignored and pixels are opaque
                                    val r = data[src].toInt() and 0xFF
                                    val g = data[src + 1].toInt() and 0xFF
                                    val b = data[src + 2].toInt() and 0xFF
                                    // Packs the bytes as opaque ARGB. For example, r=0x12, g=0x34,
                                    // b=0x56 becomes 0xFF123456.
                                    pixels[destRow + x] = b or ((r shl 16) or 0xFF000000.toInt() or (g shl 8))
                                    src += 4
                                }
                            }
                            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                        }
                    } else null
                    SaveSlotEntry(slot, label, metadata, thumbnail)
                }

                val slotListView = ListView(activity)
                // The holder is created empty so the click listener can reference the dialog
                // before it exists. Its element is filled at creation, before show(), so it is set
                // before any tap can reach the listener.
                val slotDialog = Ref.ObjectRef<AlertDialog>()
                slotListView.adapter = SnapshotSlotAdapter(slots, activity, 0)
                // The listener receives its own ArrayList copy of the slot list.
                slotListView.onItemClickListener = SnapshotSlotClickListener(ArrayList(slots), slotDialog, activity)

                val slotDialogBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                slotDialogBuilder.setTitle(R.string.snapshot_select_load_slot)
                slotDialogBuilder.setView(slotListView)
                slotDialogBuilder.setNegativeButton(android.R.string.cancel, null)
                val slotDialogInstance = slotDialogBuilder.create()
                slotDialog.element = slotDialogInstance
                slotDialogInstance.show()
            }
            LibraryAction.ADD_SHORTCUT -> {
                // The !! throws if the system returns no ShortcutManager. Pin support is checked
                // before any intent or icon work is done.
                val shortcutManager = activity.getSystemService(ShortcutManager::class.java)!!
                if (!shortcutManager.isRequestPinShortcutSupported) {
                    Toast.makeText(activity, R.string.shortcut_unsupported, Toast.LENGTH_LONG).show()
                } else {
                    // The action is set to ACTION_VIEW, and the extras added below tell
                    // ShortcutLaunchActivity which game to open: an X360 path, or a URI plus
                    // relative path.
                    val launchIntent = Intent(activity, ShortcutLaunchActivity::class.java)
                        .setAction(Intent.ACTION_VIEW)
                    if (game.hasX360Info()) {
                        val xeInfo = game.x360Info!!
                        launchIntent.putExtra("Dev.Xanite.extra.SHORTCUT_X360_PATH", xeInfo.path)
                    } else {
                        val gameUri = game.uri
                        // A failure to persist access to the game URI is swallowed, so the
                        // shortcut is still created with the URI even without a persisted grant.
                        try {
                            activity.getContentResolver()
                                .takePersistableUriPermission(
                                    gameUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                )
                        } catch (ignored: SecurityException) {}
                        launchIntent
                            .putExtra("Dev.Xanite.extra.SHORTCUT_GAME_URI", game.uri.toString())
                            .putExtra("Dev.Xanite.extra.SHORTCUT_GAME_RELATIVE_PATH", game.relativePath)
                    }
                    val customCover = activity.customCoverFile(game)
                    // The icon directory is created if absent. A cached icon counts only if it is
                    // a regular file with nonzero length.
                    val xeIconFile = game.x360Info?.let { info ->
                        info.iconFileName?.let { name ->
                            val iconDir = File(activity.getCacheDir(), "game_icons")
                            iconDir.mkdirs()
                            File(iconDir, name).takeIf { it.isFile && it.length() > 0L }
                        }
                    }
                    // Artwork is chosen in priority order: custom cover, then X360 icon, then the
                    // title's cover cache file. The first one that exists and is non-empty wins,
                    // and null entries are skipped.
                    val artworkFile: File? = listOf(
                        customCover,
                        xeIconFile,
                        activity.coverCacheFile(GameLibraryActivity.coverKey(game.title))
                    ).firstOrNull { it != null && it.exists() && it.length() > 0L }
                    // Draws the artwork centred on a 512×512 solid square at 62% span, then wraps
                    // it as an adaptive icon. Any decode or draw failure yields null, and the
                    // launcher icon is used instead.
                    val shortcutIcon: IconCompat? = artworkFile?.let { f ->
                        runCatching {
                            val src = BitmapFactory.decodeFile(f.absolutePath)
                            if (src == null || src.width <= 0 || src.height <= 0) return@runCatching null
                            val desiredTileSpan = 0.62f
                            val size = 512
                            val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                            val canvas = Canvas(out)
                            canvas.drawColor(Color.parseColor("#0D0B08"))
                            val targetSpan = size * desiredTileSpan
                            // Scales by the tighter of the two axes so the artwork fits inside a
                            // 317.44-pixel box. For a 1000×500 source, scale is 0.31744, giving
                            // 317.44×158.72 drawn at left 97.28, top 176.64.
                            val scale = min(targetSpan / src.width, targetSpan / src.height)
                            val drawW = src.width * scale
                            val drawH = src.height * scale
                            val drawL = ((size - drawW) / 2f)
                            val drawT = ((size - drawH) / 2f)
                            canvas.drawBitmap(
                                src,
                                null,
                                RectF(drawL, drawT, drawL + drawW, drawT + drawH),
                                Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                            )
                            // Only the decoded source is recycled. out is still needed by the icon
                            // returned on the next line.
                            src.recycle()
                            IconCompat.createWithAdaptiveBitmap(out)
                        }.getOrElse { e ->
                            if (DebugLog.enabled) {
                                val message = "shortcut icon decode failed for ${game.title}: $e"
                                Log.w("GameLibraryActivity", message)
                                DebugLog.write("W", "GameLibraryActivity", message, null)
                            }
                            null
                        }
                    }
                    val shortcutLabel = run {
                        // Keeps the text before the first " - ", so "Game - Edition" gives "Game".
                        // A title without the separator is kept whole, and one starting with the
                        // separator falls back to the full title.
                        val formattedTitle = game.title.substringBefore(" - ").trim()
                        formattedTitle.ifEmpty { game.title }
                    }
                    val longLabel = game.title.take(48)
                    val shortcutKey = if (game.hasX360Info()) game.x360Info!!.path else game.relativePath
                    // The id is derived from the path's hashCode, so pinning the same game again
                    // reuses the same id rather than creating a new one.
                    val shortcutId = "game_" + shortcutKey.hashCode()
                    val builder = ShortcutInfoCompat.Builder(activity, shortcutId)
                        .setShortLabel(shortcutLabel)
                        .setLongLabel(longLabel)
                        .setIntent(launchIntent)
                    if (shortcutIcon != null) {
                        builder.setIcon(shortcutIcon)
                    } else {
                        builder.setIcon(IconCompat.createWithResource(activity, R.mipmap.ic_launcher))
                    }
                    val shortcutInfo = builder.build()
                    // Publishing a dynamic shortcut is best-effort. Its failure is ignored so the
                    // pin request below still runs.
                    runCatching { ShortcutManagerCompat.addDynamicShortcuts(activity, listOf(shortcutInfo)) }
                    shortcutManager.requestPinShortcut(shortcutInfo.toShortcutInfo(), null)
                }
            }
            LibraryAction.SET_CUSTOM_COVER -> {
                // The game is stored on the activity before the picker launches, so it is already
                // set when any result returns.
                activity.pendingCoverEntry = game
                activity.coverPickerLauncher.launch("image/*")
            }
            LibraryAction.REMOVE_CUSTOM_COVER -> {
                val coverFile = activity.customCoverFile(game)
                // When no custom cover file exists, this action does nothing and shows no message.
                if (coverFile.exists()) {
                    coverFile.delete()
                    // Drops the cached entry for this title before the refresh, so the library is
                    // not left showing the deleted cover from the cache.
                    activity.coverCache.remove(GameLibraryActivity.coverKey(game.title))
                    activity.refreshLibrary()
                    Toast.makeText(activity, activity.getString(R.string.library_custom_cover_removed), Toast.LENGTH_SHORT).show()
                }
            }
            LibraryAction.DELETE_GAME -> {
                // X360 entries go straight to confirmation, with GameDeleteListener mode 0.
                // Folder-based entries need a chosen games tree that has write permission, and
                // they use mode 1.
                if (game.hasX360Info()) {
                    val deleteTitle = game.title
                    val deleteBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                    deleteBuilder.setTitle(R.string.library_delete_title)
                    deleteBuilder.setMessage(activity.getString(R.string.library_delete_confirm_message, deleteTitle))
                    deleteBuilder.setPositiveButton(R.string.library_delete_action, GameDeleteListener(activity, game, 0))
                    deleteBuilder.setNegativeButton(android.R.string.cancel, null)
                    deleteBuilder.show()
                } else {
                    val deleteTree = activity.gamesFolderUri
                    if (deleteTree == null) {
                        Toast.makeText(activity, activity.getString(R.string.library_no_folder), Toast.LENGTH_SHORT).show()
                    } else if (!activity.hasWritePermission(deleteTree)) {
                        Toast.makeText(activity, activity.getString(R.string.library_delete_write_permission), Toast.LENGTH_LONG).show()
                        // Without write permission, the folder picker is relaunched on the current
                        // tree, and no confirmation dialog is shown.
                        activity.folderPickerLauncher.launch(deleteTree)
                    } else {
                        val deleteTitle = game.title
                        val deleteBuilderTree = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                        deleteBuilderTree.setTitle(R.string.library_delete_title)
                        deleteBuilderTree.setMessage(activity.getString(R.string.library_delete_confirm_message, deleteTitle))
                        deleteBuilderTree.setPositiveButton(R.string.library_delete_action, GameDeleteListener(activity, game, 1))
                        deleteBuilderTree.setNegativeButton(android.R.string.cancel, null)
                        deleteBuilderTree.show()
                    }
                }
            }
            LibraryAction.ABOUT -> {
                // Each pair is a link label and its URL, both read from string resources. List
                // order sets the display order.
                val aboutItems = listOf(
                    Pair(activity.getString(R.string.library_about_link_discord), activity.getString(R.string.library_about_url_discord)),
                    Pair(activity.getString(R.string.library_about_link_telegram), activity.getString(R.string.library_about_url_telegram)),
                    Pair(activity.getString(R.string.library_about_link_github), activity.getString(R.string.library_about_url_github)),
                    Pair(activity.getString(R.string.library_about_link_youtube), activity.getString(R.string.library_about_url_youtube)),
                    Pair(activity.getString(R.string.library_about_link_patreon), activity.getString(R.string.library_about_url_patreon))
                )

                val aboutDialog = Ref.ObjectRef<AlertDialog>()
                val view = activity.getLayoutInflater().inflate(R.layout.dialog_blade_about, null)
                view.findViewById<TextView>(R.id.blade_about_title)!!.setText(R.string.library_about_title)
                // If the package lookup fails or the version name is null, a fixed fallback string
                // is shown instead.
                val version = runCatching {
                    @Suppress("DEPRECATION")
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName
                }.getOrNull() ?: "0.3.0-green"
                view.findViewById<TextView>(R.id.blade_about_version)!!.text =
                    activity.getString(R.string.library_about_version, version)
                view.findViewById<TextView>(R.id.blade_about_body)!!.setText(R.string.library_about_message)
                val links = view.findViewById<LinearLayout>(R.id.blade_about_links)!!

                for ((idx, spec) in aboutItems.withIndex()) {
                    val (label, url) = spec
                    val link = activity.getLayoutInflater().inflate(R.layout.item_blade, links, false) as TextView
                    link.text = label
                    // The last link's bottom margin is zeroed so no trailing gap follows the final
                    // row.
                    if (idx == aboutItems.size - 1) {
                        (link.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
                    }
                    // Each link listener gets the same dialog holder and its own URL. The holder
                    // is filled before show(), so a link can dismiss the dialog.
                    link.setOnClickListener(MultiActionClickListener(aboutDialog, activity, url, 0))
                    links.addView(link)
                }

                val scrollView = ScrollView(activity)
                // fillViewport stretches the content to the dialog height when it is shorter than
                // the viewport, and the ScrollView lets longer content scroll.
                scrollView.setFillViewport(true)
                scrollView.addView(view)
                val aboutBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                aboutBuilder.setView(scrollView)
                val aboutDialogInstance = aboutBuilder.create()
                aboutDialog.element = aboutDialogInstance
                // Clears the dialog window's default background, leaving only the inflated
                // layout's own drawing visible.
                aboutDialogInstance.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                aboutDialog.element.show()
            }
        }
    }
}
