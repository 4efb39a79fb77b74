/*
 * Makes an ExpandableListView take the full height of all its rows instead of scrolling, so it can
 * sit inside another scrolling container. onMeasure measures against a very large AT_MOST height
 * and then copies the measured height into the layout params.
 */
package com.belrotia.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

public class NonScrollExpandableListView extends ExpandableListView {

	 /**
         * You should always provide a constructor, because it 
        * might be called from an inflater.
         */
        public NonScrollExpandableListView(Context context) {
                super(context);
        }

        /**
         * @see android.view.View#View(Context, AttributeSet)
         */
        public NonScrollExpandableListView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        /**
         * @see android.view.View#View(Context, AttributeSet, int)
         */
        public NonScrollExpandableListView(Context context, AttributeSet attrs,
                        int defStyle) {
                super(context, attrs, defStyle);
        }

        /**
         * @see android.view.View#measure(int, int)
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        	
                // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a
                // MeasureSpec, whose top two bits hold the mode, so AT_MOST lets the list grow to
                // every row.
                super.onMeasure(widthMeasureSpec, 
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
                        MeasureSpec.AT_MOST));
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = getMeasuredHeight();
        }

}
