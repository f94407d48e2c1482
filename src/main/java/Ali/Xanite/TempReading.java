/*
 * Holds one reading as an immutable pair, set once by the constructor.
 */
package Ali.Xanite;

/** A temperature for the performance HUD, and whether it came from the battery. */
public final class TempReading {
    public final float celsius;
    public final boolean fromBattery;

    public TempReading(float celsius, boolean fromBattery) {
        this.celsius = celsius;
        this.fromBattery = fromBattery;
    }
}
