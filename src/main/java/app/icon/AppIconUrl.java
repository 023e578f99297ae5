package app.icon;

import android.net.Uri;

/**
 * Image address of an installed app's icon, "package:&lt;package name&gt;", which the image
 * client's app icon handler serves.
 */
public final class AppIconUrl {

    public static final String SCHEME = "package";

    private AppIconUrl() {
    }

    public static Uri forPackage(String packageName) {
        // The package name becomes the scheme-specific part, which AppIconRequestHandler reads
        // back.
        return Uri.fromParts(SCHEME, packageName, null);
    }
}
