/*
 * Builds the per-game settings screen for one title. A loader runs on the IO dispatcher to produce
 * a PerGameSettingsView, and that view's context, config store and helpers then supply every
 * widget. Each SettingsCatalog section becomes an outlined card with an uppercase header. Each
 * setting in it becomes an item chosen by its type: a switch, a seek bar with a value label, a
 * tappable choice row, or a text-only row. Every item listener gets the same view object that save
 * and reset later receive, and the buttons are wired only after the whole tree is attached.
 */
package Ali.Xanite

import Ali.Xanite.green.R
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import app.settings.ActionSetting
import app.settings.BoolSetting
import app.settings.IntRangeSetting
import app.settings.ListChoiceSetting
import settings.SettingsCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.MathUtil.settingKey
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Each successful call appends one new root layout to container and removes none of the children
 * already in it.
 */
suspend fun showGameSettings(
    activity: Xbox360GameSettingsActivity,
    container: LinearLayout,
    saveButton: MaterialButton,
    resetButton: MaterialButton,
    titleId: String,
) {
    // The loader runs on the IO dispatcher. The rest of this function builds views, so it runs
    // after withContext returns to the caller's context.
    val view = withContext(Dispatchers.IO) {
        // The loader gets this coroutine's continuation, so it can either return the view at once
        // or suspend and resume with it later; either way its result lands in view, and null means
        // it produced none.
        suspendCoroutineUninterceptedOrReturn<PerGameSettingsView?> { GameSettingsLoader(activity, titleId, null, 0).invoke(this, it) }
    }

    // With no loader result, the activity closes before anything is added to the container or the
    // buttons are shown.
    if (view == null) {
        // A toast is not tied to the activity's window, so the message stays visible after
        // finish() closes the screen.
        Toast.makeText(activity, R.string.x360_per_game_unavailable, Toast.LENGTH_LONG).show()
        activity.finish()
        return
    }
    // view.bindings is emptied before any item is built, so each call starts from an empty list.
    view.bindings.clear()
    // Width fills the container and height wraps the cards, so the layout grows with the number of
    // sections and settings.
    val root = LinearLayout(view.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    // Sections and their settings appear in catalog order, and a section with no settings still
    // gets a card holding only its header.
    for (section in SettingsCatalog.sections) {
        // Colours come from theme attributes through FileUtils.resolveColor, so cards follow the
        // active theme; zero elevation with a stroke gives a flat outlined card instead of a
        // shadowed one.
        val card = MaterialCardView(view.context, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                bottomMargin = view.dpToPx(12)
            }
            setCardBackgroundColor(FileUtils.resolveColor(context, R.attr.xenraSettingsCardFill))
            radius = view.dpToPx(12).toFloat()
            cardElevation = 0f
            strokeWidth = view.dpToPx(1)
            setStrokeColor(FileUtils.resolveColor(context, R.attr.xenraAccent33))
        }

        val sectionLayout = LinearLayout(view.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(view.dpToPx(16), view.dpToPx(16), view.dpToPx(16), view.dpToPx(16))
        }

        val header = TextView(view.context).apply {
            // Kotlin's uppercase() is locale-invariant, so the header's casing does not change
            // with the device language.
            text = section.title.uppercase()
            setTextColor(FileUtils.resolveColor(context, R.attr.xenraAccent))
            textSize = 12f
            letterSpacing = 0.12f
            setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                bottomMargin = view.dpToPx(10)
            }
        }
        sectionLayout.addView(header)

        for (setting in section.settings) {
            val store = view.configStore
            // The when yields the view to add for this setting; a setting of any other type
            // reaches continue and adds nothing to the section.
            val item = when (setting) {
                is BoolSetting -> {
                    val itemLayout = view.newItem()
                    val row = view.newRow(0)
                    row.addView(view.labelBlock(setting.title, setting.desc))
                    val toggle = MaterialSwitch(view.context, null)
                    // The lookup uses settingKey(setting). With no override it uses the store's
                    // default, and any value other than "true"/"false" leaves setting.defaultValue
                    // in place.
                    val stored = store.values[settingKey(setting)] ?: store.defaultValue(setting)
                    // A stored "true"/"false" overrides the setting's own default.
                    var checked = setting.defaultValue
                    if (stored == "true") {
                        checked = true
                    } else if (stored == "false") {
                        checked = false
                    }
                    // The checked state is set before the listener is attached, so building the
                    // item never calls SettingToggleListener.
                    toggle.isChecked = checked
                    toggle.setOnCheckedChangeListener { _, isChecked ->
                        SettingToggleListener(view, setting, 0).onCheckedChanged(toggle, isChecked)
                    }
                    row.addView(toggle)
                    itemLayout.addView(row)
                    itemLayout.addView(view.descriptionFor(setting, itemLayout))
                    itemLayout
                }
                is IntRangeSetting -> {
                    val itemLayout = view.newItem()
                    val row = view.newRow(0)
                    row.addView(view.labelBlock(setting.title, setting.desc))
                    val valueLabel = TextView(view.context).apply {
                        text = store.intValue(setting).toString()
                        setTextColor(FileUtils.resolveColor(context, R.attr.xenraAccent))
                        textSize = 13f
                        setTypeface(null, Typeface.BOLD)
                    }
                    row.addView(valueLabel)
                    itemLayout.addView(row)
                    val description = view.descriptionFor(setting, itemLayout)
                    val bar = SeekBar(view.context)
                    // When max equals min, the bar's max is 0 and progress can only be 0.
                    val max = setting.max
                    val min = setting.min
                    // SeekBar progress always starts at 0, so the range is shifted down by min.
                    // For example, min 10 and max 60 give bar.max 50, and a stored 25 gives
                    // progress 15.
                    bar.max = max - min
                    // A stored value outside min..max is clamped first, so progress stays within
                    // 0..bar.max.
                    bar.progress = store.intValue(setting).coerceIn(min, max) - min
                    // Max and progress are both assigned before this listener exists, so the
                    // starting position is never reported. Max goes first because SeekBar clamps
                    // progress to its current max, which starts at 100; a progress of 150 set
                    // earlier would have been cut to 100.
                    bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // The listener adds min back to the bar's 0..max-min progress.
                            SettingSeekListener(setting, valueLabel, view, 0).onProgressChanged(seekBar, progress, fromUser)
                        }

                        // Only progress changes are handled, and the start and end of a drag need
                        // no action.
                        override fun onStartTrackingTouch(seekBar: SeekBar) {}

                        override fun onStopTrackingTouch(seekBar: SeekBar) {}
                    })
                    // The bar is added after the value row and before the description, whose view
                    // was already created above.
                    itemLayout.addView(bar)
                    itemLayout.addView(description)
                    itemLayout
                }
                is ListChoiceSetting -> {
                    val itemLayout = view.newItem()
                    val row = view.newRow(0)
                    row.addView(view.labelBlock(setting.title, setting.desc))
                    val valueLabel = TextView(view.context)
                    // This is the same lookup the switch uses: the value under settingKey in
                    // values, or else the store's default for this setting.
                    val stored = store.values[settingKey(setting)] ?: store.defaultValue(setting)
                    // Show the option's label when one matches the stored value.
                    val option = setting.options.firstOrNull { it.value == stored }
                    // If no option matches, the raw stored string is shown, including the store
                    // default.
                    valueLabel.text = option?.label ?: stored
                    valueLabel.setTextColor(FileUtils.resolveColor(valueLabel.context, R.attr.xenraAccent))
                    valueLabel.textSize = 13f
                    valueLabel.maxLines = 2
                    valueLabel.gravity = Gravity.END
                    // The fixed 140dp width and two-line limit let long option labels wrap instead
                    // of widening the row.
                    valueLabel.layoutParams = LinearLayout.LayoutParams(
                        view.dpToPx(140),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    row.addView(valueLabel)
                    itemLayout.addView(row)
                    itemLayout.addView(view.descriptionFor(setting, itemLayout))
                    itemLayout.isClickable = true
                    // Each item builds its own listener instance, so a tap is tied to this setting
                    // and to this row's valueLabel.
                    itemLayout.setOnClickListener {
                        MultiActionClickListener(setting, view, valueLabel, 3).onClick(it)
                    }
                    itemLayout
                }
                is ActionSetting -> {
                    val title = setting.title
                    val description = setting.desc
                    // Info items get a row with no control and no listener, so they only display
                    // text.
                    val itemLayout = view.newRow(14)
                    // The label block is the row's only child.
                    itemLayout.addView(view.labelBlock(title, description))
                    itemLayout
                }
                else -> continue
            }
            sectionLayout.addView(item)
        }

        // The section layout goes into its card before the card joins root, so the stroke and
        // rounded corners frame the header and every item.
        card.addView(sectionLayout)
        root.addView(card)
    }

    // root is attached only after every section is built, and the buttons appear only on this
    // path.
    container.addView(root)
    // The buttons become visible only after root is attached, so save and reset can't be pressed
    // before the settings exist.
    saveButton.visibility = View.VISIBLE
    resetButton.visibility = View.VISIBLE
    // Save hands the whole loaded view to saveAsConfig rather than one setting at a time.
    saveButton.setOnClickListener {
        Xbox360GameSettingsActivity.saveAsConfig(activity, view)
    }
    resetButton.setOnClickListener {
        // Reset receives the same loaded view that save uses, along with the activity.
        Xbox360GameSettingsClickListener(view, activity, 0).onClick(it)
    }
    return
}
