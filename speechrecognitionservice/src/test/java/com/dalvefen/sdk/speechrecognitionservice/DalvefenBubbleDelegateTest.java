/*
 * Checks that DalvefenBubbleDelegate puts its alignment as an int under EXTRA_ALIGNMENT into the
 * node info of the view it is set on. The value must match whether the delegate is built from an
 * Alignment constant or from two ints.
 */
package com.dalvefen.sdk.speechrecognitionservice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalvefenBubbleDelegateTest {
    /**
     * The view is set as the content of a started activity before its node info is created.
     */
    private static AccessibilityNodeInfo nodeInfo(DalvefenBubbleDelegate delegate) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        view.setAccessibilityDelegate(delegate);
        return view.createAccessibilityNodeInfo();
    }

    @Test
    public void putsItsAlignmentIntoTheViewsNodeInfo() {
        AccessibilityNodeInfo info = nodeInfo(new DalvefenBubbleDelegate(DalvefenBubbleDelegate.Alignment.ALIGN_BOTTOM_START));

        // The view keeps its own class name in the node info.
        assertEquals(View.class.getName(), info.getClassName());
        assertEquals(6, info.getExtras().getInt(DalvefenBubbleDelegate.EXTRA_ALIGNMENT));
        // The (0, 2) constructor must produce the same value as ALIGN_BOTTOM_START.
        assertEquals(6, nodeInfo(new DalvefenBubbleDelegate(0, 2)).getExtras().getInt(DalvefenBubbleDelegate.EXTRA_ALIGNMENT));
        assertEquals(9, DalvefenBubbleDelegate.Alignment.ALIGN_RAW.getValue());
    }
}
