/*
 * Starts a target activity for a result, tagging its intent with an info extra, and finishes
 * activities with an OK result, sparing the main activity unless forced.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;

import com.belbelor.SDK_def;
import com.belbelor.uiapp;

public class menu_goto implements SDK_def
{
	public static boolean	AGoto(Activity fA, Class<?> cls, int id, boolean close)
	{
		return(AGoto(fA, cls, id, "APP", close));
	}
	
	/**
	 * Returns true only when cls is non-null and starting it threw nothing. The menu item id
	 * serves as the request code. With close set, the caller is finished after the start.
	 */
	public static boolean	AGoto(Activity fA, Class<?> cls, int id, String bundleInfo, boolean close)
	{
		boolean	ok	= false;
		
		try	
		{
			if (cls != null)
			{
				Intent		I	= new Intent(fA, cls);
				I.putExtra("com.belbelor.Info", bundleInfo);

				fA.startActivityForResult(I, id);
				
				if (close)
					AFinish(fA);
				
				ok	= true;
			}
			
		}
		catch (Exception e)
		{
			// Failures are logged, not rethrown, so ok stays false.
			uiapp.du.DebugStack("AGoto", e, true);
		}
		
		return(ok);
	}
	//----------------------------------------------------------------------------------------------
	public static void	AFinish	(Activity fA)
	{
		AFinish	(fA, false);
	}
	//----------------------------------------------------------------------------------------------
	public static void	AFinish	(Activity fA, boolean force)
	{
		if (fA == null)
			return;
		
		// The activity stored as util_base.main_fA stays open unless force is set.
		if (fA != util_base.main_fA || force)
		{
			Intent	result_back	= new Intent();	 
			fA.setResult(Activity.RESULT_OK, result_back);
			fA.finish();
		}
	}
	//----------------------------------------------------------------------------------------------
}
