package config

/** What drives a pad input: a key or one direction of an axis. */
sealed class Binding

/** A key; written "<keyCode>k" in controllers.json. */
data class KeyBinding(val keyCode: Int) : Binding()

/** One direction (+1 or -1) of a MotionEvent axis; written "a+<axis>" or "a-<axis>". */
data class AxisBinding(val axis: Int, val direction: Int) : Binding()
