/*
 * Builds the horizontal strip shown over the on-screen controls in edit mode: a hint, then Cancel,
 * then Done. Cancel calls the controller's cancelEdits before onClose. Done calls only onClose and
 * leaves the controller's edits as they are.
 */
package editor

import Ali.Xanite.GamepadView
import Ali.Xanite.green.R
import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** The bar over the on-screen controls while they are edited: a hint, Cancel (drops the moves) and Done. */
class EditorBar(context: Context, controller: GamepadView, onClose: () -> Unit) : LinearLayout(context) {
    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.argb(200, 0, 0, 0))
        addView(TextView(context).apply {
            setText(R.string.editor_hint)
            setTextColor(Color.WHITE)
            setPadding(24, 12, 24, 12)
        })
        addView(Button(context).apply {
            setText(R.string.editor_cancel)
            setOnClickListener { controller.cancelEdits(); onClose() }
        })
        addView(Button(context).apply {
            setText(R.string.editor_done)
            setOnClickListener { onClose() }
        })
    }
}
