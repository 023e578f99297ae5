package app.component;

import hd.e_2;

/**
 * Returns the version string held in {@code hd.e_2.s}, or {@code null}
 * when that class is missing at runtime.
 */
public final class VersionReader {

    public static String readVersion() {
        String result;
        try {
            result = e_2.s.toString();
        } catch (NoClassDefFoundError ignore) {
            // Only a missing class maps to null; any other error reading the field propagates.
            result = null;
        }
        return result;
    }
}
