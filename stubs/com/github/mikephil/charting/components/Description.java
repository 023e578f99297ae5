// Stand-in for MPAndroidChart's Description (library not served here): the text a chart draws in
// its lower right corner while the description is enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
