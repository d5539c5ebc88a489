/*
 * Holds one tzTime together with a found counter nFnd and an id1 string.
 */
package com.belbelor.android;

class exd_elem {

	public int nFnd = 0;
	public tzTime ft;
	public String id1 = "";

	public exd_elem(tzTime dt) { this.ft = dt; }
}
