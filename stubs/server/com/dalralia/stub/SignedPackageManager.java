/*
 * Stand-in for the device's package installer in one respect: an installed app always carries
 * the signature it was signed with. Robolectric installs the app unsigned, so this gives its
 * package a (non-debug) signature when one is asked for. Registered in robolectric.properties.
 */
package com.dalralia.stub;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Android returns the signing certificate; this stub, a fixed one-byte signature.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] {new Signature(new byte[] {0})};
        }
        return info;
    }
}
