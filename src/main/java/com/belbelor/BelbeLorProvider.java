package com.belbelor;

import com.belbelor.android.BelbeLorProvider_base;

public class BelbeLorProvider extends BelbeLorProvider_base {
	public BelbeLorProvider() {
		// All behaviour comes from the base class; only the name "belbelor" is given here.
		super.init("belbelor");
		}
	}
