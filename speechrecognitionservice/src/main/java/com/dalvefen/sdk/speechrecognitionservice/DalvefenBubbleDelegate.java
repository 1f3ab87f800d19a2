package com.dalvefen.sdk.speechrecognitionservice;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Attach with View.setAccessibilityDelegate. The framework then calls
 * onInitializeAccessibilityNodeInfo whenever it builds node info for that view, so the alignment
 * is applied on each build, not once.
 */
public class DalvefenBubbleDelegate extends View.AccessibilityDelegate {

    /**
     * The node info extra under which the service reads the bubble's place: vertical * 3 +
     * horizontal, each 0 (top or start) to 2 (bottom or end), which is the Alignment's value.
     */
    static final String EXTRA_ALIGNMENT = "bubble_alignment";

    private final int alignment;

    /**
     * The DalvefenBubbleDelegate constructor specifies alignment as a simple enum
     */
    public enum Alignment {
        /** Align to Top, start horizontal edge, eg. upper left */
        ALIGN_TOP_START,
        /** Align to Top, center horizontally */
        ALIGN_TOP_CENTER,
        /** Align to Top, end horizontal (eg. upper right)  */
        ALIGN_TOP_END,
        /** Align to start horizontal edge (eg. left-center) */
        ALIGN_CENTER_START,
        /** Align Center horizontal and vertically */
        ALIGN_CENTER_CENTER,
        /** Align to end horizontal edge (eg. right-center) */
        ALIGN_CENTER_END,
        /** Align to bottom, start horizontal edge (eg. bottom-left) */
        ALIGN_BOTTOM_START,
        /** Align to bottom, center horizontal (eg. bottom-center) */
        ALIGN_BOTTOM_CENTER,
        /** Align to bottom, end horizontal edge (eg. bottom-right) */
        ALIGN_BOTTOM_END,
        /**
         * Raw alignment means Open Ear Studio will not move the bubble to adjust its position.  This
         * is not typically recommended since a non-optical HUD might not be able to show the bubble
         * contents if placed in the wrong position... It should be useful for developers who want to
         * play around and test their own alignment or for non-optical HUD's that want to force the
         * bubble to always show in the same location.
         */
        ALIGN_RAW;

        /**
         * Returns the actual compiled value of this enum element.
         * @return Value of element in range [0,num_elements)
         */
        public int getValue() {
            // Declaration order fixes each constant's ordinal, from ALIGN_TOP_START at 0 to
            // ALIGN_RAW at 9. The documented range is therefore [0,10), and inserting or
            // reordering constants shifts every later value.
            return ordinal();
        }
    }

    /**
     * Creates a DalvefenBubbleDelegate to match the specified alignment
     * @param align The requested alignment for this bubble
     */
    public DalvefenBubbleDelegate(Alignment align) {
        alignment = align.getValue();
    }

    /**
     * Creates a DalvefenBubbleDelegate with a specified alignment
     *
     * @param horizontal horizontal alignment value
     * @param vertical vertical alignment value
     *
     */
    public DalvefenBubbleDelegate(int horizontal, int vertical) {
        // Unlike the Alignment form, these ints are not restricted by type. Any pair compiles,
        // including values that match no Alignment constant.
        alignment = vertical * 3 + horizontal;
    }

    /**
     * The DalvefenBubbleDelegate uses this to add the alignment to the accessibility node info used
     * by Open Ear Studio
     * @param host The View that is being added to the a11y node info
     * @param info The current a11y node info which will be updated.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // The framework may call this many times for one host, each time with node info to fill
        // in.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.getExtras().putInt(EXTRA_ALIGNMENT, alignment);
    }
}
