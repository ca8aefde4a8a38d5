/*
 * A ViewPager that does not intercept a move while the current page's entry in
 * PhotoGallery.scaleViews reports that it can move by the horizontal drag distance, so that page
 * pans its image instead of the pager turning.
 */
package cn.sollarix.widget.pickimage.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.sollarix.widget.pickimage.ui.PhotoGallery;

public class GalleryPager extends ViewPager 
{
	private float xPreMove = 0;
	public GalleryPager(Context context) 
	{
		super(context);
	}
	
	public GalleryPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
    {
    	int action = ev.getAction();
    	switch(action)
    	{
    	case MotionEvent.ACTION_MOVE:
    		int index = getCurrentItem();
    		if(PhotoGallery.scaleViews != null &&
    		   PhotoGallery.scaleViews[index].canMove(ev.getX()-xPreMove)) 
    		{
    			return false;
    		}
    		break;
    	case MotionEvent.ACTION_DOWN:
    		// The down position stays the reference for the whole gesture, so each move's delta is
    		// measured from the first touch.
    		xPreMove = ev.getX();
            break;
    	case MotionEvent.ACTION_UP:
    		xPreMove = 0;
    		break;
    	}
    	return super.onInterceptTouchEvent(ev);
    }
}
