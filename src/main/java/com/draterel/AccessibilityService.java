package com.draterel;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.List;

import state.UsageTracker;

/**
 * Reads the address bar of the known browsers, so the tracker knows the site in front:
 * UsageTracker asks getCurrentUrl while a browser is the foreground app, records the time per
 * site and AppLaunchTrackerService checks the site and keyword rules, redirecting the browser
 * (redirectUrl) when one blocks.
 */
public class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    /**
     * Browsers whose address can be read: package name to the view id of the address bar.
     */
    public static final HashMap<String, String> browserPackages = new HashMap<>();

    static {
        // Ids carry the package prefix, since findAccessibilityNodeInfosByViewId expects the full
        // "package:id/name" form.
        browserPackages.put("com.android.chrome", "com.android.chrome:id/url_bar");
        browserPackages.put("com.chrome.beta", "com.chrome.beta:id/url_bar");
        browserPackages.put("com.chrome.dev", "com.chrome.dev:id/url_bar");
        browserPackages.put("com.chrome.canary", "com.chrome.canary:id/url_bar");
        browserPackages.put("com.brave.browser", "com.brave.browser:id/url_bar");
        browserPackages.put("com.microsoft.emmx", "com.microsoft.emmx:id/url_bar");
        browserPackages.put("com.kiwibrowser.browser", "com.kiwibrowser.browser:id/url_bar");
        browserPackages.put("com.vivaldi.browser", "com.vivaldi.browser:id/url_bar");
        browserPackages.put("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser:id/location_bar_edit_text");
        browserPackages.put("org.mozilla.firefox", "org.mozilla.firefox:id/mozac_browser_toolbar_url_view");
        browserPackages.put("org.mozilla.firefox_beta", "org.mozilla.firefox_beta:id/mozac_browser_toolbar_url_view");
        browserPackages.put("com.opera.browser", "com.opera.browser:id/url_field");
        browserPackages.put("com.opera.mini.native", "com.opera.mini.native:id/url_field");
        browserPackages.put("com.duckduckgo.mobile.android", "com.duckduckgo.mobile.android:id/omnibarTextInput");
    }

    /**
     * The block page AppLaunchTrackerService just sent the browser to. Until the browser shows it
     * (or a few seconds passed) the blocked address still in the bar is not reported again.
     */
    public static volatile String redirectUrl;

    /**
     * In milliseconds; after it the redirect is dropped and the bar's address is reported again.
     */
    private static final long REDIRECT_WAIT = 5000;

    private static volatile boolean connected;
    /**
     * Package of the window in front, from the window changes.
     */
    private static volatile String activePackage;
    private static volatile String currentPackage;
    private static volatile String currentUrl;
    /**
     * Read and written only inside getCurrentUrl, under the class lock.
     */
    private static String pendingRedirect;
    private static long redirectSince;

    /**
     * The address shown by the browser in front; "" while it shows the block page or waits for
     * it; null when no address is known (the service is off, the front app is no browser or its
     * bar was not read yet).
     */
    public static synchronized String getCurrentUrl() {
        String url = currentUrl;
        // An address read from one browser is dropped once another window is in front, so a closed
        // browser's last site is not reported.
        if (!connected || url == null || activePackage == null || !activePackage.equals(currentPackage)) {
            return null;
        }
        String redirect = redirectUrl;
        if (redirect != null) {
            // The wait starts when a new redirect target is first seen here, not when it was set.
            if (!redirect.equals(pendingRedirect)) {
                pendingRedirect = redirect;
                redirectSince = System.currentTimeMillis();
            }
            String target = UsageTracker.extractDomain(redirect);
            // Compared by domain only, as the bar may show the block page's address in a shorter
            // form.
            if (target != null && target.equals(UsageTracker.extractDomain(url))) {
                // The block page is shown.
                redirectUrl = null;
                pendingRedirect = null;
                return "";
            }
            // Within 5 seconds of first seeing the redirect, the blocked address is withheld;
            // after that the redirect is given up.
            if (System.currentTimeMillis() - redirectSince < REDIRECT_WAIT) {
                return "";
            }
            redirectUrl = null;
            pendingRedirect = null;
        }
        return url;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connected = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null) {
            return;
        }
        String pkg = event.getPackageName().toString();
        // Only window state changes move the front package; content events from other windows do
        // not.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            activePackage = pkg;
        }
        String barId = browserPackages.get(pkg);
        if (barId == null) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // Events can come from a window not in front; the bar is read only when this browser owns
        // the active window.
        if (root == null || root.getPackageName() == null || !pkg.equals(root.getPackageName().toString())) {
            return;
        }
        // A browser owning the active window counts as in front even without a window state event.
        activePackage = pkg;
        List<AccessibilityNodeInfo> bars = root.findAccessibilityNodeInfosByViewId(barId);
        if (bars == null) {
            return;
        }
        for (AccessibilityNodeInfo bar : bars) {
            CharSequence text = bar.getText();
            // While the bar has the focus it holds what the user types, not the page's address.
            if (!TextUtils.isEmpty(text) && !bar.isFocused()) {
                // The pair is written under the lock getCurrentUrl reads it with, so a URL is
                // never paired with another browser's package.
                synchronized (AccessibilityService.class) {
                    currentPackage = pkg;
                    currentUrl = text.toString().trim();
                }
                // The first unfocused, non-empty bar wins.
                break;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // getCurrentUrl returns null from here on, until the service connects again.
        connected = false;
        currentUrl = null;
        currentPackage = null;
        super.onDestroy();
    }
}
