/*
 * nativeId returns the number given at declaration, from 1 to 5 in order, e.g. STFS_FOLDER gives
 * 4.
 */
package games;

/**
 * The format of an Xbox 360 game as the title-id reader sees it. ISO, XEX_FOLDER and
 * STFS_FOLDER are read by the core (nativeId is its format number); a loose XEX and an STFS
 * package have their own header readers.
 */
public enum GameFormat {
    ISO(1),
    XEX_FOLDER(2),
    XEX(3),
    STFS_FOLDER(4),
    STFS(5);

    private final int id;

    GameFormat(int id) {
        this.id = id;
    }

    public Integer nativeId() {
        return id;
    }
}
