/*
 * Bundles url, usr and csv, which are null at creation, with nCur and two flags; the factories
 * always set all to false.
 */
package com.belbelor;

public class prParams {
    public String url, usr, csv;
    public int nCur;
    public boolean provOnly;
    public boolean all;

    private prParams(int c, boolean pr, boolean a) {
        url = usr = csv = null;
        nCur = c;
        provOnly = pr;
        all = a;
    }

    public static prParams prP(int c, boolean pr) {
        return new prParams(c, pr, false);
    }

    public static prParams prP(int c) {
        return prP(c, false);
    }

    public static prParams prP_prov() {
        boolean pr = profile.isSyProv();
        // With system provisioning nCur is 0 and provOnly is true; otherwise nCur is 1 and
        // provOnly is false.
        int c = pr ? 0 : 1;
        return prP(c, pr);
    }

}
