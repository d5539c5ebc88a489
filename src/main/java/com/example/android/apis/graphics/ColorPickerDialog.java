/*
 * Dialog that lets the user pick a color from a hue ring. Dragging on the ring recolors the center
 * circle. Pressing the center and releasing inside it reports that color to the listener and
 * closes the dialog. The view keeps the current color in mCenterPaint, and two flags track whether
 * the touch started in the center and whether it is still inside.
 */
package com.example.android.apis.graphics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.quadavia.R;
import com.belbelor.android.util_base;

public class ColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}
	
	private int mInitialColor;
	private OnColorChangedListener mListener;

	
	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor)
	{
		super(context);

		mListener	= listener;
		
		mInitialColor	= initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Wraps the caller's listener so the dialog dismisses itself right after reporting.
		OnColorChangedListener l = new OnColorChangedListener()
		{
			public void colorChanged(int color)
			{
				mListener.colorChanged(color);
				dismiss();
			}
		};

		setContentView(new ColorPickerView(getContext(), l, mInitialColor));

		// The title text comes from util_base.validActivity(), not from this dialog's context.
		setTitle( util_base.validActivity().getText(R.string.pick_color));

	}

	private static class ColorPickerView extends View
	{
		private Paint mPaint, mCenterPaint;
		
		private final int[]			mColors;
		private OnColorChangedListener mListener;
		
		private final static float PI = 3.1415925f;
		private final static int	CENTER_X	= util_base.Dip(67);
		private final static int	CENTER_Y	= util_base.Dip(67);
		private final static int	CENTER_RADIUS	= util_base.Dip(22);
		
		ColorPickerView(Context c, OnColorChangedListener l, int color)
		{
			super(c);
			
			mListener	= l;
			
			// The list starts and ends with red so the sweep closes without a seam, and
			// interpColor blends over the same stops so the picked color matches the drawn ring.
			mColors	= new int[] {
				0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
				0xFFFFFF00, 0xFFFF0000
			};
			
			// Centered at the origin because onDraw translates the canvas to the view center
			// before drawing.
			SweepGradient s	= new SweepGradient(0, 0, mColors, null);

			mPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(util_base.Dip(22));

			mCenterPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(util_base.Dip(3));
		}

		private boolean mTrackingCenter, mHighlightCenter;

		@Override
		protected void onDraw(Canvas canvas)
		{
			// The radius is inset by half the stroke so the ring's outer edge touches the view
			// edge.
			float r = CENTER_X - mPaint.getStrokeWidth()*0.5f;
			
			canvas.translate(CENTER_X, CENTER_Y);
			canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
			canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

			if (mTrackingCenter)
			{
				// setAlpha changes the paint's color, so the color and fill style are restored
				// after the highlight ring is drawn.
				int color       = mCenterPaint.getColor();

				mCenterPaint.setStyle(Paint.Style.STROKE);

				if (mHighlightCenter)
					mCenterPaint.setAlpha(0xFF);
				else
					mCenterPaint.setAlpha(0x80);

				canvas.drawCircle(0, 0, CENTER_RADIUS + mCenterPaint.getStrokeWidth(), mCenterPaint);

				mCenterPaint.setStyle(Paint.Style.FILL);
				mCenterPaint.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
		}

		private int average(int src, int dst, float p)
		{
			return src + Math.round(p * (dst - src));
		}

		private int interpColor(int colors[], float unit)
		{
			if (unit <= 0)
			{
				return colors[0];
			}
			if (unit >= 1)
			{
				return colors[colors.length - 1];
			}

			// With 7 stops and unit 0.25, p is 1.5, so i is 1 and the blend runs halfway from
			// magenta to blue; red becomes 255 + round(-127.5) = 128.
			float p 			= unit * (colors.length - 1);
			int   i             = (int) p;
			p					-= i;

			int c0	= colors[i];
			int c1	= colors[i + 1];
			int a	= average(Color.alpha(c0), Color.alpha(c1), p);
			int r	= average(Color.red(c0), Color.red(c1), p);
			int g	= average(Color.green(c0), Color.green(c1), p);
			int b	= average(Color.blue(c0), Color.blue(c1), p);

			return Color.argb(a, r, g, b);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX() - CENTER_X;
			float y = event.getY() - CENTER_Y;
			double hyp	= Math.sqrt(x*x + y*y);
			boolean inCenter	= false;
			
			if (hyp <= CENTER_RADIUS)
				inCenter = true;

			switch (event.getAction())
			{
				// A press off the center has no break here, so it falls through to ACTION_MOVE and
				// picks a color at once.
				case MotionEvent.ACTION_DOWN:
					mTrackingCenter	= inCenter;

					if (inCenter)
					{
						mHighlightCenter	= true;
						
						invalidate();

						break;
					}
				case MotionEvent.ACTION_MOVE:
					if (mTrackingCenter)
					{
						if (mHighlightCenter != inCenter)
						{
							mHighlightCenter	= inCenter;
							
							invalidate();
						}
					}
					else
					{
						// angle [-PI ... PI] mapped to unit [0 ... 1]
						float unit = (float) Math.atan2(y, x) / (2*PI);

						// Screen y points down, so a touch straight above the center gives -0.25,
						// which wraps to 0.75.
						if (unit < 0)
							unit	+= 1;

						mCenterPaint.setColor(interpColor(mColors, unit));
						invalidate();
					}
					break;
					
				case MotionEvent.ACTION_UP:
					if (mTrackingCenter)
					{
						// Only a press that began in the center and ends there reports a color;
						// releasing elsewhere just clears the tracking state.
						if (inCenter)
							mListener.colorChanged(mCenterPaint.getColor());

						mTrackingCenter	= false;
						
						invalidate();
					}
					break;
			}

			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}
	}
}
