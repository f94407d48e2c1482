package com.renrivio.haku_x;

import android.os.ParcelFileDescriptor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/** Robolectric's descriptors lack detachFd, which the core screen uses to hand the disc over. */
@Implements(ParcelFileDescriptor.class)
public class NativeCoreActivityFdShadow extends ShadowParcelFileDescriptor {
    @Implementation
    protected int detachFd() {
        return getFd();
    }
}
