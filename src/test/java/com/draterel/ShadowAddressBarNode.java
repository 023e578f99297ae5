package com.draterel;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The system finds a node by its view id inside the browser's process; here the children of the
 * node are searched, which is where the tests put the address bar.
 */
@Implements(AccessibilityNodeInfo.class)
public class ShadowAddressBarNode extends ShadowAccessibilityNodeInfo {

    @RealObject
    private AccessibilityNodeInfo node;

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        // Only direct children are searched, not deeper nodes.
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            // A child with no view id never matches.
            if (viewId.equals(child.getViewIdResourceName())) {
                found.add(child);
            }
        }
        return found;
    }
}
