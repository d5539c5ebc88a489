/*
 * A plain holder for three version numbers, each zero until set.
 */
package com.belbelor;

class Version {
	int Major,Minor,Build;
}
