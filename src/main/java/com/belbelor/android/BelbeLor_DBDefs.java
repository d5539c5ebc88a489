package com.belbelor.android;

/**
 * Definitions of the own provider's database. Its users take their constants from SDK_def, so it
 * holds none; a name here that repeats an SDK_def constant would make their references ambiguous.
 */
public interface BelbeLor_DBDefs {
}
