/*
 * Common contract for every setting kind: section, name and key.
 */
package app.settings;

public interface Setting {
    String getSection();
    String getName();
    String getKey();
}
