/*
 * The declaration order carries meaning: PadState.writeTo indexes entries by position. Inserting
 * or reordering a constant shifts which input fills which analog slot or button bit.
 */
package config

/**
 * The inputs of an original-Xbox pad. The first eight are its analog buttons (analog[0..7]), the
 * next eight its digital buttons (bits 0..7), the rest the stick directions.
 */
enum class PadButton {
    A, B, X, Y, BLACK, WHITE, LEFT_TRIGGER, RIGHT_TRIGGER,
    DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, START, BACK, LEFT_THUMB, RIGHT_THUMB,
    LEFT_STICK_LEFT, LEFT_STICK_RIGHT, LEFT_STICK_UP, LEFT_STICK_DOWN,
    RIGHT_STICK_LEFT, RIGHT_STICK_RIGHT, RIGHT_STICK_UP, RIGHT_STICK_DOWN,
}
