package Ali.Xanite;

import emulator.EmulatorController;

/**
 * Feeds the on-screen pad to the Xbox 360 core: buttons by their GamepadButton ordinal, sticks by
 * side. Input is dropped while the core is not running.
 */
public final class ControllerInputListener implements TouchListener {
    public final EmulatorController controller;

    public ControllerInputListener(EmulatorController controller) {
        this.controller = controller;
    }

    @Override
    public void onButtonPressed(GamepadButton button) {
        if (controller.running) EmulatorController.getInstance().button(button.ordinal(), true);
    }

    @Override
    public void onButtonReleased(GamepadButton button) {
        if (controller.running) EmulatorController.getInstance().button(button.ordinal(), false);
    }

    @Override
    public void onStickMoved(HorizontalSide side, float x, float y) {
        if (controller.running) EmulatorController.getInstance().stick(side.ordinal(), x, y);
    }

    /** Sends a button straight to the core; TaskRunnable kind 10 sends a held button's late release. */
    public void setButtonPressed(GamepadButton button, boolean pressed) {
        if (controller.running) EmulatorController.getInstance().button(button.ordinal(), pressed);
    }
}
