/*
 * Three recurrence kinds, package-private, with no fields or methods.
 */
package com.belbelor.android;

enum RecurrenceType_ {
    Master,
    Instance,
    ExceptionInstance
}
