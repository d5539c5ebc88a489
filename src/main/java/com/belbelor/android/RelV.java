/*
 * Builds a RelativeLayout from views placed relative to ones added earlier. Every addView and
 * addViewB overload ends in addView(View, View, View, int), which gives the view the next id from
 * a counter and attaches it with params that put it to the right of _left and below _top. The text
 * overloads first create the view through util_base from an int text argument. LP_FW hands out
 * fill-width params with no position rules.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RelV
{
	/**
	 * Starts at 1 and rises with each added view, so views added through one RelV get distinct ids
	 * that RIGHT_OF and BELOW rules can refer to.
	 */
	private int id = 1;
	private Activity activity;
	public RelativeLayout r;
	
	//-----------------------------------------------------------------------------------------------
	public RelV(Activity _a)
	{
		activity = _a;
		r = new RelativeLayout(activity); 
	}
	
	//-----------------------------------------------------------------------------------------------
	public View addView(View _left, View _top)
	{ return addView(new TextView(activity), _left, _top); }

	public View addView(int _text_ri, View _left, View _top)
	{ return addView(_text_ri, _left, _top, -1); }

	public View addView(int _text_ri, View _left, View _top, int wdt)
	{ return addView(util_base.TxtView(activity, _text_ri), _left, _top, wdt); }

	public View addViewB(int _text_ri, View _left, View _top)
	{ return addViewB(_text_ri, _left, _top, -1); }

	public View addViewB(int _text_ri, View _left, View _top, int wdt)
	{ return addViewB(_text_ri, -1, _left, _top, wdt); }

	public View addViewB(int _text_ri, int id_in, View _left, View _top, int wdt)
	{ return addView(util_base.TxtViewB(activity, _text_ri, id_in), _left, _top, wdt); }

	public View addView(View v, View _left, View _top)
	{ return addView(v, _left, _top, -1); }
	
	public View addView(View v, View _left, View _top, int wdt)
	{
		// A null view is skipped without consuming an id and is returned as null.
		if(v != null) {
			v.setId(id++);
			r.addView(v, buildLayoutParams(_left, _top, wdt));
		}
		return v;
	}

	//-----------------------------------------------------------------------------------------------
	public RelativeLayout.LayoutParams LP_FW()
	{ return buildLayoutParams(null, null, 0); }

	//-----------------------------------------------------------------------------------------------
	// wdt: 0 = fill width, > 0 = fixed width in dip, otherwise wrap content
	private RelativeLayout.LayoutParams buildLayoutParams(View _left, View _top, int wdt)
	{
		// A fixed width replaces the shared template, e.g. wdt 120 gives util_base.Dip(120) wide
		// by WRAP_CONTENT. The template's width and height are copied into new RelativeLayout
		// params, so addRule never changes the shared fwLayout or wwLayout objects.
		android.view.ViewGroup.LayoutParams lay_p = wdt == 0 ? util_base.fwLayout : util_base.wwLayout;
		if(wdt > 0)
			lay_p = new ViewGroup.LayoutParams(util_base.Dip(wdt), ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lay_p);

	    // The anchors' ids are read now, so an anchor must already carry its id, normally from
	    // having been added through this class earlier.
	    if(_left != null) params.addRule(RelativeLayout.RIGHT_OF, _left.getId());
	    if(_top != null) params.addRule(RelativeLayout.BELOW, _top.getId());

	    return params;
	}
}
