/*
 * Holds the shared reporting hook, set to an RDefault instance when the class loads.
 */
package com.belbelor;

public class SDK_time {

    public static interface_reporting fReporting= new RDefault();
}
