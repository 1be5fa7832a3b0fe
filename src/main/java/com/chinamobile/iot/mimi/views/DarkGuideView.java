/*
 * Places overlay views in this frame layout by setting their left and top margins, either relative
 * to the margins of a view already in the layout or centred on a point. Offset and center arrays
 * hold x at index 0 and y at index 1.
 */
package com.chinamobile.iot.mimi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DarkGuideView extends FrameLayout {

    public DarkGuideView(Context context) {
        super(context);
    }

    public DarkGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarkGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds childView only when destView is a direct child; otherwise nothing is added. Both views
     * must already carry FrameLayout layout params.
     */
    public void addViewByOffset(View destView, View childView, int[] offset) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (destView == getChildAt(i)) {
                FrameLayout.LayoutParams lpDst = (LayoutParams) destView.getLayoutParams();
                FrameLayout.LayoutParams lpChild = (LayoutParams) childView.getLayoutParams();
                lpChild.topMargin = lpDst.topMargin + offset[1];
                lpChild.leftMargin = lpDst.leftMargin + offset[0];
                addView(childView);
                break;
            }
        }
    }

    /**
     * Gives childView destView's margins shifted by offset, as the three-argument overload does.
     */
    public void addViewByOffset(View destView, View childView, int[] offset,int childWidth,int childHeight) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (destView == getChildAt(i)) {
                FrameLayout.LayoutParams lpDst = (LayoutParams) destView.getLayoutParams();
                FrameLayout.LayoutParams lpChild = (LayoutParams) childView.getLayoutParams();
                lpChild.topMargin = lpDst.topMargin + offset[1];
                lpChild.leftMargin = lpDst.leftMargin + offset[0];
                addView(childView);
                break;
            } 
        }
    }

    public void addViewByOffset(int[] center, View childView, int[] offset,int childWidth,int childHeight) {
        LayoutParams lpChild = (LayoutParams) childView.getLayoutParams();
        // Only a child with no layout params gets new ones sized childWidth by childHeight.
        if(lpChild == null) {
            lpChild = new LayoutParams(childWidth, childHeight);
        }
        // Centre the child on the offset point, clamped to the view's top-left edge
        lpChild.leftMargin = center[0] + offset[0] - childWidth/2;
        if(lpChild.leftMargin < 0) {
            lpChild.leftMargin = 0;
        }
        // With center (100, 200), offset (10, -50) and a 40 by 60 child, left is 100 + 10 - 20 =
        // 90 and top is 200 - 50 - 30 = 120.
        lpChild.topMargin = center[1] + offset[1] - childHeight/2;
        if(lpChild.topMargin < 0) {
            lpChild.topMargin = 0;
        }
        childView.setLayoutParams(lpChild);
        addView(childView);
    }
    
    
}
