/*
 * Extends ListView with a fast-scroll overlay. Pressing within the rightmost mThumbW pixels starts
 * a drag and shows a popup with the adapter's text for the first visible row. Releasing schedules
 * DelBox to hide the popup after 1500 ms. The adapter must be a Feeder: its getBarWidth gives the
 * popup width in dp (0 turns the popup off) and its getItemTxt gives the text.
 */
package com.belbelor.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.velrolin.R;
import com.belbelor.SDK_util;
import com.belbelor.custom;

public class ListViewX extends ListView {
	/**
	 * Raw pixels, compared directly with MotionEvent x. Example: at width 1080, a press at x >
	 * 1030 starts a drag.
	 */
	private int mThumbW = 50;
	private boolean mDragging = false;
	private boolean mVis=false;
	private Handler mHandler=new Handler();

  private Drawable mOverlayDrawable;
  /**
   * A single instance, so removeCallbacks can cancel a hide that is still pending.
   */
  private DelBox mBox=new DelBox();

	public ListViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // mPaint is declared further down, but field initialisers run before the constructor body,
	    // so it already exists here.
	    mPaint.setAntiAlias(true);
	    mPaint.setTextAlign(Paint.Align.CENTER);
	    mPaint.setColor(0xFFFFFFFF);
	    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    mOverlayDrawable = context.getResources().getDrawable(R.drawable.popup_dark);
	}

  /**
   * Used to hide the scrollbar's overlay.
   */
	public class DelBox implements Runnable {
    @Override
    public void run() {
    	// A new drag that starts before the delay ends keeps the popup shown.
    	if (mDragging) return;
    	mVis=false;
      invalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent me) {
  	float x;

      switch (me.getAction() ) {
      case MotionEvent.ACTION_DOWN:
	    x = me.getX();
	    if (x > (getWidth() - mThumbW) ) { // touch on thumb
		    mDragging = true;
		    mVis=true;
	    }
	    break;
	  case MotionEvent.ACTION_UP:
		if (mDragging) {
			mDragging = false;
			mVis=true; 
			Handler handler = mHandler;
			handler.removeCallbacks(mBox);
			// Cancelling before posting restarts the 1500 ms timer on each release instead of
			// stacking hides.
			handler.postDelayed(mBox, 1500);
		}
	    break;
	  default:
		break;
  	}

  	// Every event still reaches ListView, so normal scrolling keeps working during a thumb drag.
  	return super.onTouchEvent(me);
  }

    private Paint	mPaint = new Paint();

    @Override
    public void draw(Canvas canvas) {
      super.draw(canvas);
      if (!mVis) return;

    // The cast fails for a non-Feeder adapter. When getBarWidth returns 0, nothing is drawn.
    Feeder feed = (Feeder) getAdapter(); int w = feed==null?0:util_base.Dip(feed.getBarWidth());
    if (w==0) return;

  	int firstVisPos = getFirstVisiblePosition();
    String text = feed==null?"?":feed.getItemTxt(firstVisPos);
    if (SDK_util.empty(text)) return;

    int cWidth = custom.screenWidth;
    // Centred on custom.screenWidth and spanning 46dp to 140dp vertically. Example: screen 1080
    // and w 400 give left 340, right 740.
    RectF bgRect = new RectF((cWidth - w) / 2, util_base.Dip(46), (cWidth + w)/2, util_base.Dip(140));

    // measured before the text size is changed below
    final float descent = mPaint.descent();
    
    mOverlayDrawable.setBounds((int) bgRect.left, (int) bgRect.top, (int) bgRect.right, (int) bgRect.bottom);
    mOverlayDrawable.draw(canvas);

    int dp = SDK_util.Len(text);
    // One character gets 40dp, 2 to 9 characters get 26dp, and 10 or more get 20dp.
    int s = dp==1?40:(dp<10?26:20);
    mPaint.setTextSize(util_base.Dip(s));
    // The baseline is placed at the rectangle's vertical centre plus the earlier descent.
    canvas.drawText(text, (bgRect.left + bgRect.right ) / 2, (bgRect.bottom+bgRect.top)/2+descent, mPaint);
  }
}
