package Ali.Xanite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shared helpers of the menu screens: theme colours, the d-pad step gate and the screen-transition
 * snapshot that the next screen fades out over itself.
 */
public final class FileUtils {
    /** Uptime of the last d-pad focus step, shared by all screens (160 ms gate). */
    public static long lastDpadMoveTime;
    /** The last screen's look, taken just before a screen change; the next screen fades it out. */
    public static Bitmap snapshot;
    /** Uptime at which snapshot was taken; an older one than 2 s is dropped. */
    public static long snapshotTime;
    /** True from a screen change until its snapshot has faded out. */
    public static boolean transitionPending;
    /** The console-mode cross-fade runs slower than a plain screen change. */
    public static boolean slowTransition;

    /** The colour a theme attribute (R.attr.xenra…) resolves to in the context's theme. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** The first shown, enabled, focusable view in layout order, inner views first, or null. */
    public static View findDefaultFocusTarget(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup group) {
                View found = findDefaultFocusTarget(group);
                if (found != null) return found;
            }
            if (child.isFocusable() && child.isEnabled()) return child;
        }
        return null;
    }

    /**
     * Keeps the activity's current look as the snapshot, so that after recreate() in the console
     * mode given the new theme fades in over it.
     */
    public static void prepareModeRecreate(BaseGamepadActivity activity, FeatureFlags mode) {
        activity.consoleMode = mode;
        View decor = activity.getWindow().getDecorView();
        if (snapshot != null) snapshot.recycle();
        snapshot = null;
        slowTransition = true;
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            snapshot = bitmap;
            snapshotTime = SystemClock.uptimeMillis();
            transitionPending = true;
        } catch (OutOfMemoryError e) {
            // No snapshot: the new look shows without a fade.
        }
    }

    /** The library path of the installed custom GPU driver, or "" for the system driver. */
    public static String resolveGpuDriver(Context context) {
        DriverMetadata driver = com.renrivio.haku_x.GpuDriverHelper.installedDriver(context);
        return driver == null || driver.libraryName == null
                ? "" : com.renrivio.haku_x.GpuDriverHelper.getGpuDriverDir() + driver.libraryName;
    }
    /** Format and size of an HDD image: a qcow2 header gives its virtual size, else the file length. */
    public static Inspection readHddInfo(java.io.File image) throws java.io.IOException {
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(image, "r")) {
            if (file.length() >= 32 && file.readInt() == 0x514649FB) {
                file.seek(24);
                return new Inspection(DiskImageFormat.QCOW2, file.readLong());
            }
            return new Inspection(DiskImageFormat.RAW, file.length());
        }
    }

    /**
     * Whether the image can take a partition layout: retail needs the retail disk size, F needs
     * space past it, G starts at the standard boundary (the last 28-bit LBA) and needs space past it.
     */
    public static HddLayoutState layoutState(Inspection info, HddLayout layout) {
        long gBoundary = 0x0FFFFFFFL * 512;
        if (!info.exceedsSizeThreshold()) {
            return HddLayoutState.NOT_ENOUGH_SPACE;
        }
        if (layout == HddLayout.RETAIL) {
            return HddLayoutState.AVAILABLE;
        }
        if (info.totalBytes <= 8004132864L) {
            return HddLayoutState.NO_EXTENDED_SPACE;
        }
        if (layout == HddLayout.RETAIL_F_G && info.totalBytes <= gBoundary) {
            return HddLayoutState.NEEDS_STANDARD_G_BOUNDARY;
        }
        return HddLayoutState.AVAILABLE;
    }

    /** Copies a folder onto the system partition (C) of an HDD image (the formatter's work). */
    public static void copyFiles(java.io.File source, java.io.File hddImage) throws java.io.IOException {
        XboxHddFormatter$NativeBridge.INSTANCE.nativeImportFiles(hddImage.getAbsolutePath(), source.getAbsolutePath());
    }
}
