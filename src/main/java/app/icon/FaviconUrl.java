package app.icon;

import android.net.Uri;

/**
 * Image address of a website's favicon.
 */
public final class FaviconUrl {

    private FaviconUrl() {
    }

    public static Uri forSite(String domain) {
        // The domain goes into the query as given, so it must be a bare host name. sz=64 asks for
        // a 64 pixel icon.
        return Uri.parse("https://www.google.com/s2/favicons?sz=64&domain=" + domain);
    }
}
