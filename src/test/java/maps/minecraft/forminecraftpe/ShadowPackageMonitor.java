/*
 * Robolectric shadow that turns PackageMonitor.register into a no-op, so creating the share item's
 * chooser model under test does not fail. Since nothing is registered, no package-change callbacks
 * arrive.
 */
package maps.minecraft.forminecraftpe;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1 refuses the package monitor that the share item's chooser model registers on
 * SDK 35; the host's gap, not the app's, so registering does nothing here.
 */
@Implements(className = "com.android.internal.content.PackageMonitor")
public class ShadowPackageMonitor {
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
