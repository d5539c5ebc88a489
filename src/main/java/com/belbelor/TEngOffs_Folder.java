package com.belbelor;

/**
 * Class to hold data offsets in fixed block
 **/


class TEngOffs_Folder {

	/**
	 * Offsets into the fixed block; fields not assigned stay 0.
	 */
	int name;
	int hash;
	int size;

	}
