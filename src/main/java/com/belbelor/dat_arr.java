/*
 * Presents a column-major table: dA holds one dat_entry per column, and get(i, n) reads cell n of
 * column i. The row count comes from column 0. When the attached datastore has acc_prep, one extra
 * virtual row is synthesized from that account after the last real row. The typed accessors read
 * fixed columns: 0 for the ID, 1 for the name, 2 for the on flag, 3 for the type, 4 and 5 for
 * notes and account, and 6 for the color. Lookups scan those rows from the end backwards.
 */
package com.belbelor;

public class dat_arr extends SDK_util {


    /**
     * The shared instance has no store, so it never shows the virtual prep row.
     */
    public static dat_arr dEnt = new dat_arr();
    public dat_entry[] dA = null;

    private datastore store    = null;

    public dat_arr() {
    }
    public dat_arr(datastore Datastore) {
        store = Datastore;
    }

        /**
         * Rows are counted from column 0's value array only; with no array or no first column, the
         * count is 0.
         */
        private int lenPure() { return dA == null || dA [0] == null ? 0 : Len (dA [0].value); }
    private boolean is_prep() { return store != null && store.acc_prep != null; }
    /**
     * The prep row sits right after the real rows: with 5 real rows, its index is 5.
     */
    private boolean is_prep(int i) { return is_prep() && i == lenPure() ; }
        private int lenN() { int n = lenPure(); if (is_prep())
                                 return n + 1; return n; }

    public static boolean    withArr(dat_arr Arr) {
        boolean ok = Arr != null && Arr.withArr();
        return ok;
    }
    public           boolean withArr(){                   return  dA != null
                       ;
    }
    public static int         cntN  (dat_arr Arr) {
        return Arr == null ? 0 : Arr.cntN();
    }
    /**
     * Gives 0 when there are no columns, even if a prep account exists; otherwise it gives the
     * real rows plus the prep row.
     */
    public           int      cntN  (){            return  colN() == 0 ? 0 : lenN()
                       ;
    }
    public           boolean cnt_range (int n){   return  n >= 0 && n < cntN() ;
    }
    public           int       colN ()  {
                       return Len(dA);
    }
    public           boolean col_range (int n){ return  n >= 0 && n < colN() ;
    }
    private   boolean ranges (int i,int n){      return  col_range(i) && cnt_range(n) ;
    }
    public int        getI  (int i, int n){      return  atoi( get(i, n)) ;
    }
    public String     get   (int i, int n){


        // For real rows, the result is null when dA is null, "" out of range, and null for column
        // 3 on SDK 4 or lower.
        boolean pr = is_prep(n);
        String s = "";
        if (!pr){
            if (dA == null) { return null; }
            if (!ranges(i,n))    { return    ""; }
            if (custom.an1X() && i == 3)        {
                return                     null;
            }
            s  = dA[i].value[n];
        }
        else{    // add the preparation none line with not empty name and type
            // A fresh account copy is built from store.acc_prep on every read of the prep row.
            account sel = new account(store.acc_prep);
            boolean v2 =     !empty(sel.cNam);
            switch(i) {
                            case 1: s =   v2 ?   sel.cNam  : sel.name ;  break;
                            case 2: s = ""                    + "1"   ;  break;
                            case 3: s =                       sel.type;  break;
                            case 5: s =   v2 ?                sel.name : "" ;  break;
                            // Example: with cNam "Work", name "a@b" and type "t", columns 1, 2, 3
                            // and 5 give "Work", "1", "t" and "a@b". Without cNam, column 1 gives
                            // "a@b", column 5 gives "", and column 0 gives the row index, so
                            // Dat_cID returns n.
                            default:s =  !v2 ?           "" + n        : ""  ;
            }
        }
        return s  ;
    }
    public void       set   (int i,int n, String v){
                    // Writes to the prep row and out-of-range cells are dropped without notice.
                    if (is_prep(n)) return;


           if (dA != null && ranges(i,n))
                 dA[i].value[n] = v;
    }




    public String  Dat_Nam(int n){  return  Dat_Nam(n, true) ; }
    public String  Dat_Nam(int n, boolean byID){
        if (!inRange(n, cntN() )) return "";
        String  s =                get(1,n); // display name
        // With byID set, an empty name falls back to Ass("id", column 0) so that the row still
        // shows a label.
        if (byID && empty(s))  s = Ass("id", get(0,n));
        return s;
    }
    public String  Dat_Typ(int n){  return  custom.an20_plus()  ?               to_empS (get(3,n)) : ""; }
    public int     Dat_cID(int n){  String s = to_empS(get(0,n));
                   // An empty ID cell maps to -1; a non-empty one goes through atoi.
                   return empty(s)? -1 : atoi(s); }
    public String  Dat_Acc(int n){  return  custom.an20_plus()  ?               to_empS (get(5,n)) : ""; }
    /**
     * Prefixes ";" only when an account exists, for example ";acc", and gives "" when the flag is
     * off.
     */
    public String  Dat_Acc(int n, boolean an20_plus){  return an20_plus? empty(Dat_Acc(n)) ? ""  : ";"+ Dat_Acc(n):""; }

    public String  GroupTitle(int n){ return get(3,n); }
    public String  GroupNotes(int n){ return get(4,n); }

    public boolean Active    (int n, boolean use_vis ){ boolean a=false;if(dA == null) return false;
                               // The visibility value comes from column 4 on SDK 5 and above, else
                               // column 3. A row is active when column 2 equals 1 or that value is
                               // at least 700, for example "0" with 700 gives true.
                               int vis_i = use_vis && custom.an20_plus() ? 4 : 3;
                               int on=atoi(get(2,n));
                               int vi=use_vis ? atoi(get(vis_i, n)): 0;
                               a= on ==1  || vi>=700;
                               return a;                             }
    public int     col       (int n){  return col(n, null); }
    public int     col       (int n, String c){
        c = empty(c) ? get(6,n) : c;
        int coli = atoc(c);
        // An unparsable color from atoc (-1) becomes 0.
        int coli2 = coli == -1 ? 0 : coli;
        return coli2;
    }
    public void   set_col    (int i, int col){  set(6,i, "" + col);} // Android color

    public account   Dat_account(int n )      {
        account acc = new account(Dat_Acc(n), Dat_Typ(n), Dat_Nam(n));
        acc.cID = Dat_cID(n)      ;
        return acc;
    }
    public boolean ThisCal(int i, String acc, String typ, String nam){ return ThisCal(i, account.N(acc, typ , nam)); }
    public boolean ThisCal(int i,account sel) {
        String t = sel == null ? null : sel.type;
        account
        f = Dat_account(i);
        boolean all  =  account.Eq2(sel) && account.Eq2(f);
                // When both accounts pass Eq2, or sel has no type, the row takes sel's type so
                // that the type cannot block the match.
                all  =  all || empty(t);
        if (all)
            f.type = t;
        boolean b = f.eq(sel);
        return    b;
    }

    public int     get_i      (account sel)      {

        int        N  =  cntN() - 1;
        int        found = -1;
        // Scanning from the last row means the highest matching index wins, and the prep row is
        // checked first.
        for (int i = N; i >= 0; i--)
        if (ThisCal(i, sel)) {
            found = i;
            break;
        }

        Log_t("get_i", ic_(found) + sel.disp_ext() );

        return found;
    }
    public int     get_i      (int id)      {

        int        N  =  cntN() - 1;

        // Returns the highest row whose column 0 parses to id, or -1 if none does.
        for (int i = N; i >= 0; i--)
        if (Dat_cID(i) ==  id)
            return  i ;

        return -1;
    }
    public String disp(int i) { return  Dat_cID(i) + " " + Dat_Acc(i) + " / " + Dat_Nam(i) + " / " + Dat_Typ(i) ; }


    public void    disp()      {

        int        N  =  cntN();
        for (int i = 0; i < N; i++)
     Log_t( i_(i) , disp(i));
   }
}
