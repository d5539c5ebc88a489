/*
 * Calls a datastore plugin class's static entry points by reflection, in the order the engine
 * uses. The constructor opens a module context and then a data context, keeping both handles.
 * Every read and write call takes the data context, and close deletes the two contexts in reverse
 * order. Reads run StartDataRead, then ReadNextItemAsKey until the status says no more items, then
 * EndDataRead. Writes go between startWrite and endWrite. One DB_Callback instance is given to
 * both contexts.
 */
package com.belbelor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drives one datastore plugin class the way the engine does through JNI: the static methods of
 * com.belbelor.&lt;module&gt; (own or inherited from ds_common), a DB_Callback and context handles.
 */
final class Plugin {
  /**
   * The plugin class; every call goes to a static method on it.
   */
  final Class<?> c;
  final DB_Callback cb = new DB_Callback();
  /**
   * mc is the module context handle and ctx the data context handle, both written by the plugin
   * into VAR_long out-parameters.
   */
  final long mc, ctx;

  /**
   * Module_CreateContext has to run first, because Module_Capabilities takes the handle it
   * returns; a nonzero CreateContext status fails the test.
   */
  Plugin(String module) throws Exception {
    c = Class.forName("com.belbelor." + module);
    Eng.ds = module;
    VAR_long m = new VAR_long(), x = new VAR_long();
    call("Module_CreateContext", new Class<?>[] { VAR_long.class, String.class, String.class, String.class, DB_Callback.class },
        m, module, "", "", cb);
    mc = m.value;
    call("Module_Capabilities", new Class<?>[] { long.class, VAR_String.class }, mc, new VAR_String());
    assertEquals(0, call("CreateContext", new Class<?>[] { VAR_long.class, String.class, DB_Callback.class, String.class, String.class },
        x, module, cb, "", ""));
    ctx = x.value;
  }

  /** The named static method as JNI finds it on the class; a short or int status as int. */
  int call(String name, Class<?>[] types, Object... args) throws Exception {
    // getMethod also finds public static methods inherited from a superclass, so entry points
    // defined on ds_common resolve as well.
    Method m = c.getMethod(name, types);
    try {
      Object r = m.invoke(null, args);
      // A void method returns null, which counts as status 0, as does any other result that is not
      // a Number.
      return r instanceof Number ? ((Number) r).intValue() : 0;
    } catch (InvocationTargetException e) {
      // Rethrows the plugin's own exception instead of the reflection wrapper.
      throw (Exception) e.getCause();
    }
  }

  int startRead() throws Exception {
    return call("StartDataRead", new Class<?>[] { long.class, String.class, String.class }, ctx, "", "");
  }

  /** StartDataRead, ReadNextItemAsKey until EOF (one new item key each), EndDataRead: item id -> key. */
  Map<String, Long> readAll() throws Exception {
    assertEquals(0, startRead());
    Map<String, Long> items = new LinkedHashMap<>();
    // first is true only on the first call, so the plugin starts from the beginning.
    for (boolean first = true; ; first = false) {
      ItemID id = new ItemID();
      VAR_int st = new VAR_int();
      // A fresh key is taken on every pass; the key of the final pass, which finds no item, is not
      // kept.
      long k = Eng.item();
      assertEquals(0, call("ReadNextItemAsKey", new Class<?>[] { long.class, ItemID.class, long.class, VAR_int.class, boolean.class },
          ctx, id, k, st, first));
      // A status of 0 means no item was read, so the loop stops there.
      if (st.value == 0) break;
      // LinkedHashMap keeps the plugin's read order; a repeated id would replace the earlier key.
      items.put(id.item, k);
    }
    assertEquals(0, call("EndDataRead", new Class<?>[] { long.class }, ctx));
    return items;
  }

  /**
   * The status is returned and not asserted, so a test can check a failure itself.
   */
  int readItem(String id, long key) throws Exception {
    return call("ReadItemAsKey", new Class<?>[] { long.class, ItemID.class, long.class }, ctx, new ItemID(id), key);
  }

  void startWrite() throws Exception {
    assertEquals(0, call("StartDataWrite", new Class<?>[] { long.class }, ctx));
  }

  /** InsertItemAsKey: the new local id (asserts status 0). */
  String insert(long key) throws Exception {
    ItemID n = new ItemID();
    assertEquals(0, call("InsertItemAsKey", new Class<?>[] { long.class, long.class, ItemID.class }, ctx, key, n));
    return n.item;
  }

  int update(String id, long key) throws Exception {
    return call("UpdateItemAsKey", new Class<?>[] { long.class, long.class, ItemID.class, ItemID.class },
        ctx, key, new ItemID(id), new ItemID());
  }

  int delete(String id) throws Exception {
    return call("DeleteItem", new Class<?>[] { long.class, ItemID.class }, ctx, new ItemID(id));
  }

  void endWrite() throws Exception {
    assertEquals(0, call("EndDataWrite", new Class<?>[] { long.class, boolean.class, VAR_String.class }, ctx, true, new VAR_String()));
  }

  /**
   * Statuses are ignored here; the data context is deleted before the module context it was
   * created under.
   */
  void close() throws Exception {
    call("DeleteContext", new Class<?>[] { long.class }, ctx);
    call("Module_DeleteContext", new Class<?>[] { long.class }, mc);
  }
}
