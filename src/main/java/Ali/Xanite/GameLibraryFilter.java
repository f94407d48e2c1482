package Ali.Xanite;

/**
 * Mode 0 is a predicate that keeps keys not in excludedKeys. Any other mode parses one
 * "<key>\t<name>" line into itemKinds.
 */
public final class GameLibraryFilter implements f4.l_2 {
    public final int mode;
    public final GameLibraryActivity activity;

    public GameLibraryFilter(GameLibraryActivity gameLibraryActivity, int i) {
        this.mode = i;
        this.activity = gameLibraryActivity;
    }

    @Override
    public final Object h(Object obj) {
        int i = this.mode;
        final GameLibraryActivity gameLibraryActivity = this.activity;
        final String str = (String) obj;
        switch (i) {
            case 0:
                byte[] bArr = GameLibraryActivity.MAGIC_BYTES;

                g4.h_2.e(gameLibraryActivity, "this$0");
                g4.h_2.e(str, "it");
                return !gameLibraryActivity.excludedKeys.contains(str);
            default:
                byte[] bArr2 = GameLibraryActivity.MAGIC_BYTES;

                // Each line is "<key>\t<ItemKind name>".
                g4.h_2.e(str, "line");
                int tabIndex = o4.f_2.w0(str, '\t', 0, 6);
                // A tab at index 0 means an empty key, so the line is skipped. Example: "k1\tX"
                // splits at index 2 into key "k1" and name "X".
                if (tabIndex > 0 && tabIndex < o4.f_2.p0(str)) {
                    String strSubstring = str.substring(0, tabIndex);
                    g4.h_2.d(strSubstring, "substring(...)");
                    String strSubstring2 = str.substring(tabIndex + 1);
                    g4.h_2.d(strSubstring2, "substring(...)");
                    Object result = null;
                    try {
                        // A name that is not an ItemKind throws. The failure is caught and the
                        // line is ignored, so entries already in itemKinds stay.
                        result = ItemKind.valueOf(strSubstring2);
                    } catch (Throwable th) {
                        result = p5.d_2.m(th);
                    }
                    if (result instanceof r3.e_2) {
                        result = null;
                    }
                    ItemKind itemKind = (ItemKind) result;
                    if (itemKind != null) {
                        gameLibraryActivity.itemKinds.put(strSubstring, itemKind);
                    }
                }
                return r3.j.a;
        }
    }
}
