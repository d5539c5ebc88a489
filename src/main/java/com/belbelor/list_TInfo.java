/*
 * Collects TInfo statistics and adds them into a target with inc. copy_add returns the store
 * unchanged when it is empty and stat has no table. Without enabled.stat_ds, it adds stat's
 * non-null slots to the store. With it, it starts a new store holding one TInfo for ds, which this
 * list also keeps.
 */
package com.belbelor;

class list_TInfo extends list_util<TInfo>  {
  public int n = 0;
  
  public list_TInfo copy_add(list_TInfo store, hash_TInfo stat, datastore ds) {
    if (store.size() == 0 && stat.t == null)
      return store;
    if (!enabled.stat_ds) {
      store.copy(stat);
      copy(store, true);
    } else {
      store = new list_TInfo();
      TInfo zinfo = new TInfo(ds);
      store.insert(zinfo);
      insert(zinfo);
      store.inc(zinfo);
      stat.inc(zinfo);
    }
    return store;
  }
  
  private void copy(hash_TInfo tstore) {
    if (tstore == null || tstore.t == null) return;
    // The table is scanned over 256 slots and empty slots are skipped.
    for (int i=0; i<256; i++) {
      TInfo info = tstore.t[i];
      if (info != null)
        insert(info);
    }
  }

  public void inc(TInfo mstat) {
    for (TInfo sstat: li)
      mstat.inc(sstat);
  }
}
