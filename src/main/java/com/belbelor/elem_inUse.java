/*
 * Holds one account entry with usage and visibility flags and converts it to and from account
 * objects. useCal decides where the account name lives: in accN, with name holding the calendar
 * name, or in name alone.
 */
package com.belbelor;

import android.graphics.Color;

class  elem_inUse extends SDK_util
{
    public boolean inUse = false; public boolean isVis = false; public boolean useCal = false;

    public String name = "";
    public String type = "";
    public String accN = null;
    public int    cID  =   -1;
    public String category  = "";
    public String cat__old  = "";
    public int    col  = Color.BLACK;

    /**
     * isVis starts equal to inUse.
     */
    public  elem_inUse (boolean inUse, boolean useCal)
    {
        this.inUse  = inUse;
        this.isVis  = inUse;
        this.useCal = useCal;
    }

    public  String ANam (boolean useCal) { return useCal ? accN       : name; }
    public  String CNam (boolean useCal) { return useCal ? name       : ""  ; }
    /**
     * Unlike ANam and CNam, these use the useCal field rather than a parameter.
     */
    public  String Name (      account ac) { return useCal ? ac.  cNam : ac.name; }
    public  String AccN (      account ac) { return useCal ? ac.  name :   null; }

    public  account get_account (boolean useCal)
    {
        account res = new account (ANam (useCal), type);

        res.cNam  = CNam (useCal);
        res.inUse = inUse;
        res.cID   = cID;
        res.col   = col;

        return res;
    }

    /**
     * Leaves useCal, category and cat__old unchanged.
     */
    public  void   set_account (        account ac, boolean isVis)
    {
        this. inUse = ac.inUse;
        this. isVis =    isVis;
        this.  name = Name (ac);
        this.  type = ac. type;
        this.  accN = AccN (ac);
        this.  cID  = ac. cID;
        this.  col  = ac. col;
    }

    /**
     * Each empty field in ac, and an empty cN, acts as a wildcard; an account with empty name and
     * type, checked with cN "", matches any entry.
     */
    public  boolean eq          (        account ac, String cN)
    { return (empty (ac.name) || eq (ac.name, ANam (useCal))) &&
             (empty (ac.type) || eq (ac.type,       type   )) &&
             (empty (    cN ) || eq (    cN  , CNam (useCal))); }

    /**
     * Copies every field, including the category fields that set_account does not touch.
     */
    public  void   copyTo       (elem_inUse eU)
    {
        eU. inUse    = this. inUse   ;
        eU. isVis    = this. isVis   ;
        eU. useCal   = this. useCal  ;
        eU.  name    = this.  name   ;
        eU.  type    = this.  type   ;
        eU.  accN    = this.  accN   ;
        eU.  cID     = this.  cID    ;
        eU.  category= this.  category;
        eU. cat__old = this. cat__old;
        eU.  col     = this.  col    ;
    }
}
