/*
 * A list_util of VAR_module values that adds no behavior of its own.
 */
package com.belbelor;

class list_module extends list_util<VAR_module> {

}
