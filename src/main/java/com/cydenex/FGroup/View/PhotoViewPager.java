/*
 * ViewPager that survives touch-interception errors: the two listed exceptions from the base class
 * are logged instead of crashing.
 */
package com.cydenex.FGroup.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent){
        try{
            return super.onInterceptTouchEvent(motionEvent);
        }catch(IllegalArgumentException | ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        // Returning false leaves the event with the child views.
        return false;
    }
}
