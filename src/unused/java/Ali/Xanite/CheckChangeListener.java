/*
 * Forwards a checked change from the Chip held in compoundButton to the OnCheckedChangeListener
 * read from that Chip. The original button and state are passed on unchanged. Every value of
 * currentAction takes this branch.
 */
package Ali.Xanite;

// Material's Chip forwarding its checked change to the listener it holds, merged by the app's
// build into CheckChangeListener as action 2. Kept verbatim, out of the build.
final class CheckChangeListenerLibraryKinds {
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (currentAction) {
            default:
                Chip this$0 = (Chip) compoundButton;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this$0.j;
                // The event is forwarded only when a listener is set; otherwise it is dropped.
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                    return;
                }
                return;
        }
    }
}
