package com.belbelor;

/**
 * Class to hold data offsets in fixed block
 */


class TEngOffs_Files {

	/**
	 * Offsets into the fixed block; fields not assigned stay 0.
	 */
	int subject;

	int text;
	int text_size;

	}
