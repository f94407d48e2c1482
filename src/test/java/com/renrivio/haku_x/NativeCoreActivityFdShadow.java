/*
 * Replaces ParcelFileDescriptor.detachFd under Robolectric, giving the caller the raw descriptor
 * number and marking the object closed.
 */
package com.renrivio.haku_x;

import android.os.ParcelFileDescriptor;
import android.util.CloseGuard;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's descriptors lack detachFd, which the core screen uses to hand the disc over. */
@Implements(ParcelFileDescriptor.class)
public class NativeCoreActivityFdShadow extends ShadowParcelFileDescriptor {
    /**
     * The platform object behind this shadow; its private fields are read and set by reflection.
     */
    @RealObject private ParcelFileDescriptor real;

    /** As the platform's: the descriptor is the caller's now, so neither closing nor collecting this closes it. */
    @Implementation
    protected int detachFd() {
        // A provider's descriptor comes wrapped; the platform detaches the wrapped one.
        ParcelFileDescriptor wrapped = ReflectionHelpers.getField(real, "mWrapped");
        int fd = wrapped != null ? wrapped.detachFd() : getFd();
        ReflectionHelpers.callInstanceMethod(real.getFileDescriptor(), "unregisterCleanup");
        // The shadow's closed flag and the platform object's mClosed are both set, so either side
        // sees the descriptor as closed.
        ReflectionHelpers.setField(this, "closed", true);
        ReflectionHelpers.setField(real, "mClosed", true);
        // Closing the guard means that discarding the now unowned object raises no leak warning.
        ReflectionHelpers.<CloseGuard>getField(real, "mGuard").close();
        return fd;
    }
}
