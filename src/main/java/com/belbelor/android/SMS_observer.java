package com.belbelor.android;

import android.net.Uri;

import com.belbelor.datastore;

//--------------------------------------------------------------------------------------------
class SMS_observer extends ObserverSync
{
	//---------------------------------------------------------------------------------------------
	public SMS_observer()
	{ ds = datastore.ds_SMS; reqPRO = true; }

	//---------------------------------------------------------------------------------------------
	@Override
	public Uri get_uri() { return util.SMS_URI(); }
}
