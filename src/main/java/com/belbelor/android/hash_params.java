/*
 * Declares an empty public class with no fields or methods.
 */
package com.belbelor.android;

public class hash_params {}
