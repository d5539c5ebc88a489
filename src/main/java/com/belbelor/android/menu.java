/*
 * Builds the options menu shared by several activities and handles what the user picks, mostly by
 * starting other activities through menu_goto. Fixed item ids (1 sync, 5 registration, 6 profiles,
 * 7 log) connect the menu that is built to the selection handler. Prefs and about come from
 * inflated menu resources and are matched by their R.id values. While any of the busy flags
 * gathered in the handler is set, navigation requests show a toast instead.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elrirex.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.during;
import com.belbelor.hidden;
import com.belbelor.profile;
import com.belbelor.setup;

public class menu implements SDK_def
{
	//----------------------------------------------------------------------------------------------
	public static boolean	onCreateOptionsMenu(Activity fA, Menu menu)
	{
		return(onCreateOptionsMenu(fA, menu, 0));
	}
	//----------------------------------------------------------------------------------------------
	// box: 1 = sync, 2 = prefs, 8 = about
	public static boolean	onCreateOptionsMenu(Activity fA, Menu menu, int box)
	{
		boolean	is_11	  = !custom.an30_plus();
		boolean noSync    = is_11 || box != 1;
		boolean noPrefs   = is_11 || box != 2;
		boolean noAbout   = is_11 || box != 8;
		// The registration item appears when setup.playStore is false or hidden.REGI is set.
		boolean noRegi    = !setup.playStore || hidden.REGI;

		if (noSync)
			menu.add(Menu.NONE, 1,    Menu.NONE, R.string.menu_sync)				.setIcon(R.drawable.go_sync);
		if (noRegi)
			menu.add(Menu.NONE, 5,     Menu.NONE, R.string.registration)				.setIcon(R.drawable.go_reg);

		if (noPrefs)
			util.m_inflate(fA, menu, R.menu.ic_prefs);
		
		if (setup.log_class != null)
			menu.add(Menu.NONE, 7,     Menu.NONE, R.string.menu_log)					.setIcon(R.drawable.go_log);

		if (profile.withProfiles())
			menu.add(Menu.NONE, 6,    Menu.NONE, R.string.profiles)					.setIcon(R.drawable.go_profiles);

		if (noAbout)
			util.m_inflate(fA, menu, R.menu.ic_about);
			
		return true;
	}

	public static String	BelbeLorExtra(Activity fA)
	{
		return(BelbeLorExtra(fA.getIntent()));
	}
	/**
	 * A null intent keeps the initial non-null value, so IsWidget then returns false.
	 */
	public static String	BelbeLorExtra(Intent intent)
	{
		String	bundleInfo	= "";
		if (intent != null)
			bundleInfo		= intent.getStringExtra("com.belbelor.Info");
		
		SDK_util.Log_t("BelbeLorExtra", SDK_util.Apo("bundleInfo", bundleInfo));
		return(bundleInfo);
	}
	public static boolean	IsWidget(Activity fA)
	{
		// True only when the launching intent lacks the "com.belbelor.Info" extra. menu_goto.AGoto
		// puts that extra on every intent it starts, so activities started there report false
		// unless a null bundleInfo was passed.
		return(BelbeLorExtra(fA) == null);
	}
	
	/**
	 * Opens act only when the current activity has no info extra; otherwise it just finishes the
	 * current one.
	 */
	private static void ANext	(Activity fA, Class<?> act, int id, boolean close)
	{
		if (IsWidget(fA))
			menu_goto.AGoto(fA, act, id, close);
		else
			menu_goto.AFinish(fA);
	}
	
	private static void	ToastDuring(Activity fA)
	{
		Toast.makeText(fA, R.string.not_during, Toast.LENGTH_SHORT).show();
	}
	
	private static boolean AGo(Activity fA, Class<?> act, int id, boolean during)
	{
		if (during)
			ToastDuring(fA);
		 else
			menu_goto.AGoto(fA, act, id, true);
		// Reports the item as handled whether or not navigation happened.
		return true;
	}
	
	//----------------------------------------------------------------------------------------------
	public static boolean	onOptionsItemSelected(Activity fA, MenuItem item, int id_skip)
	{
		int	id  = item.getItemId();
		
		// The caller passes the id of its own screen, so choosing that item again does nothing.
		if (id == id_skip)
			return true;

		// If the profiles item is chosen while profiles are off, the current activity is
		// force-finished and the selection then proceeds as the sync item.
		if (id == 6 && !profile.withProfiles())
		{
			menu_goto.AFinish(fA, true);
			id  = 1;
		}

		// Any busy condition, or no engine connection, turns prefs, about, profiles and
		// registration into a toast; sync and log are not gated by it.
		boolean	digs  = during.session() || during.oprp || during.check() || !setup.engineConnected;
		
		if (id == R.id.action_prefs)
			return AGo(fA, settings.class, id, digs);
		if (id == R.id.action_about)
			return AGo(fA, about.class, id, digs);
		if (id == 6)
			return AGo(fA, setup.profiles_class, id, digs);

		switch (id)
		{
		case 5 :
			return AGo(fA, registration.class, id, digs);
		
		case 1 :
			ANext(fA, main.class, id,     true);
			break;
			
		case 7 :
			menu_goto.AGoto(fA, setup.log_class,     id, true);
			break;
		}
		
		return true;
	}
	//----------------------------------------------------------------------------------------------
}
