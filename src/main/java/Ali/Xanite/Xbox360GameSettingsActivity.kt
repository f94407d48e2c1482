/*
 * Shows and edits one Xbox 360 game's settings. onCreate reads the extras and finds the views,
 * then hands them to showGameSettings in a coroutine tied to the activity's lifecycle.
 * saveAsConfig lets other code save and close the screen the same way the Save click does.
 */
package Ali.Xanite

import Ali.Xanite.green.R
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * One Xbox 360 game's settings: its overrides of the emulator config, opened from the game library
 * with the game's title and title id. showGameSettings builds the rows and wires Save and Reset.
 */
class Xbox360GameSettingsActivity : BaseGamepadActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.x360_game_settings_activity)
        // A missing title id becomes an empty string rather than null before it is passed to
        // showGameSettings.
        val titleId = intent.getStringExtra(EXTRA_TITLE_ID).orEmpty()
        findViewById<TextView>(R.id.x360_game_settings_title)!!.text =
            intent.getStringExtra(EXTRA_GAME_TITLE) ?: titleId
        val container = findViewById<LinearLayout>(R.id.x360_game_settings_container)!!
        val save = findViewById<MaterialButton>(R.id.btn_x360_game_settings_save)!!
        val reset = findViewById<MaterialButton>(R.id.btn_x360_game_settings_reset)!!
        // lifecycleScope cancels this work if the activity is destroyed before showGameSettings
        // finishes.
        lifecycleScope.launch { showGameSettings(this@Xbox360GameSettingsActivity, container, save, reset, titleId) }
    }

    companion object {
        const val EXTRA_GAME_TITLE = "Ali.Xanite.extra.X360_GAME_TITLE"
        const val EXTRA_TITLE_ID = "Ali.Xanite.extra.X360_TITLE_ID"

        /** Saves the game's overrides, then closes the screen. */
        @JvmStatic
        fun saveAsConfig(activity: Xbox360GameSettingsActivity, view: PerGameSettingsView) {
            // Mode 1 is the save-only branch. The null view is accepted because onClick never
            // reads its argument.
            Xbox360GameSettingsClickListener(view, activity, 1).onClick(null)
        }
    }
}
