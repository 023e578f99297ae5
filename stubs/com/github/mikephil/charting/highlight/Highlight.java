// Stand-in for MPAndroidChart's Highlight (library not served here): the highlighted value that the
// chart hands to its marker view; the app's marker reads nothing of it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
