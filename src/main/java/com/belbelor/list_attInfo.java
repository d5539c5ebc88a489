package com.belbelor;

public class list_attInfo extends list_util<attInfo> {

  /**
   * Returns the value of the first ORG entry, or null when there is none.
   */
  public String org() {
    for (attInfo ai : li)
      if (ai.isORG())
        return ai.vE;
    return null;
  }

  public void disp(String tag, debug_calls dbg, boolean asMSG) {
    boolean aMSG = dbg.fDBG || asMSG;
    if (!aMSG) 
      return;
    
    int i_ = 0;
    for (attInfo ai : li) {
      ++i_;
      dbg.DebugDB(tag, ic_(i_) + ai.disp(), asMSG);
    }
  }

}
