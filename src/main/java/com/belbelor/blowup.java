/*
 * Rewrites binary files in the data directory in place, converting between two record layouts.
 * Targ reads sysynclib_targ.bfi and picks a direction from the CPU types that custom.cpu_avail
 * reports and from the file length. It checks the entry size stored at header offset 12 and
 * rebuilds every entry with four bytes inserted or removed. Clg scans for files ending in
 * "_clg_sysynclib_.bfi" and, when the int at offset 8 equals C_HEAD_S, inserts four bytes at
 * offset C_ALIGN_S and stores C_HEAD there. Both read the whole file with LoadFile and replace it
 * through SaveFile, logging errors instead of throwing them.
 */
package com.belbelor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class blowup extends SDK_util
{
  private static final String TAG_C = "blowup";
  private static String TAG_S(String func) {
    return TAG_C + '.' + func;
  }

  private static final int T_HEAD = 28;
  private static final int T_ENTRY = 1504;
  private static final int T_ENTRY_S = 1496;
  private static final int T_REM_S = 1180;
  private static final int T_OFFS = 320;
  private static final int T_OFFS_S = 316;
  private static final int C_ALIGN = 164;
  private static final int C_ALIGN_S = 160;
  private static final int C_HEAD = 172;
  private static final int C_HEAD_S = 168;

  private static void copy(byte[] fromA, int offs, byte[] toA, int start, int size)
  {
    for (int i = 0; i < size; i++)
      toA[i + start] = fromA[i + offs];
  }

  /**
   * Reads four bytes at offs through ToInt; the overload below writes through ToByteArray, so both
   * use the same byte order.
   */
  private static int copyInt(byte[] fromA, int offs)
  {
    byte[] toA = new byte[4];
    copy(fromA, offs, toA, 0, 4);
    return (int)ToInt(toA);
  }

  private static void copyInt(int w, byte[] toA, int start)
  {
    byte[] fromA = ToByteArray(w, 4);
    copy(fromA, 0, toA, start, 4);
  }

  private static byte[] LoadFile(String path)
  {
    String FUNC = TAG_S("LoadFile");

    // A missing or empty file gives null; a read error is logged and the array, possibly only
    // partly filled, is still returned.
    long fSize = FileSize(path); int size = (int)fSize;
    if (size <= 0) return null;

    File f = new File(path);
    byte[] res = new byte[size];

    try
    {
      BufferedInputStream is = new BufferedInputStream(new FileInputStream(f));
      try
      {
        DataInputStream dis = new DataInputStream(is);
        dis.readFully(res);
      }
      finally
      {
        is.close();
      }
    }
    catch (Exception ex)
    {
      uiapp.du.DebugStack(FUNC, ex, true);
    }

    return res;
  }

  private static void SaveFile(String path, byte[] ba)
  {
    String FUNC = TAG_S("SaveFile");
    try
    {
      // The old file is deleted before writing; if opening or writing then fails, the exception is
      // only logged.
      DeleteFile(path);
      FileOutputStream os = new FileOutputStream(path);

      try
      {
        os.write(ba);
      }
      finally
      {
        os.close();
      }
    }
    catch (Exception ex)
    {
      uiapp.du.DebugStack(FUNC, ex, true);
    }
  }

  public static void Targ()
  {
    String FUNC = TAG_S("Targ");

    String fileName = "sysynclib_targ.bfi";
    String path = ConcatPaths(setup.myDatPath(), fileName);
    long fSize = FileSize(path);
    if (fSize <= 0) return;

    boolean x64 = custom.cpu_avail("x86_64");
    boolean x32 = custom.cpu_avail("x86");

    // A device reporting both CPU types counts as 64-bit only.
    x32 = x32 && !x64;

    long body = fSize-T_HEAD;

    // A body divisible by 1496 holds short entries, one divisible by 1504 long ones; up widens
    // short entries on a 64-bit device and down narrows long ones on a 32-bit one. Example: size
    // 3020 gives body 2992, rem1 0 and num 2.
    long rem1 = body % T_ENTRY_S;
    long rem2 = body % T_ENTRY;

    boolean up = (x64) && (rem1 == 0);
    boolean down = (x32) && (rem2 == 0);
    boolean success = up || down;

    int num = 0;
    if (rem1 == 0)
      num = (int)(body / T_ENTRY_S);
    else
    if (rem2 == 0)
      num = (int)(body / T_ENTRY);

    Log_t(FUNC, Bo("x64", x64) + " / " + Bo("up", up) + " / " + Bo("down", down) + " / " + n_(num));
    Log_t(FUNC, Apo(path) + " " + fSize + " / " + body + " / " + Ass("mod1", rem1) + " / " + Ass("mod2", rem2));

    if (success && (num>0))
    {
      try
      {
        byte[] ba = LoadFile(path);
        int targ = copyInt(ba, 8);
        int sSize = copyInt(ba, 12); // entry size stored in the header

        // The header's own entry size must agree with the size inferred from the length, otherwise
        // nothing is written.
        success = ((up) && (sSize == T_ENTRY_S)) || ((down) && (sSize == T_ENTRY));
        int S_ENTRY2 = (up) ? T_ENTRY : T_ENTRY_S;
        int offs2 = (up) ? T_OFFS : T_OFFS_S;
        int offs_sour = (up) ? T_OFFS_S : T_OFFS;
        // Example: two widened entries give 28 + 2*1504 = 3036 bytes.
        int S_OUT = T_HEAD + num*S_ENTRY2;

        Log_t(FUNC, Bo("ok", success) + " / " + Ass("hSz", targ) + " / " + Ass("sSz", sSize) + " / " + Ass("dSz", S_ENTRY2) + " / " + Ass("sO", offs_sour) + " / " + Ass("dO", offs2));

        if (success)
        {
          byte[] out = new byte[S_OUT];
          copy(ba, 0, out, 0, T_HEAD);
          // The copied header keeps every byte except the entry size at offset 12, which becomes
          // the new size.
          copyInt(S_ENTRY2, out, 12);

          for (int i = 0; i < num; i++)
          {
            // The first 316 bytes copy unchanged, then 1180 bytes move from offset 316 to 320 when
            // widening, leaving four zero bytes, or from 320 to 316 when narrowing, dropping four;
            // 316 + 1180 = 1496, so the last four bytes of a long entry end up zero after widening
            // and are dropped when narrowing.
            int pos = T_HEAD + sSize * i;
            int pos_out = T_HEAD + S_ENTRY2 * i;

            // Frontpart
            copy(ba, pos, out, pos_out, T_OFFS_S);

            // Endpart
            copy(ba, pos + offs_sour, out, pos_out + offs2, T_REM_S);
          }

          SaveFile(path, out);
        }

      }
      catch (Exception ex)
      {
        uiapp.du.DebugStack(FUNC, ex, true);
      }
    }

    Log_t(FUNC, "done " + n_(num) + " / " + ok_(success) + " / " + Apo(path));
  }

  public static void Clg()
  {
    String FUNC = TAG_S("Clg");

    String check = "_clg_sysynclib_.bfi";

    String dir = setup.myDatPath();
    File d = new File(dir);
    String[] list = d.list();

    int len = Len(list);
    Log_t(FUNC, n_(len) + " " + Apo(dir));
    for (int i = 0; i < len; i++)
    {
      String ent = list[i];
      if (!SameEnd(ent, check)) continue;
      String path = ConcatPaths(dir, ent);
      byte[] ba = LoadFile(path);
      int targ = copyInt(ba, 8);

      // Only files whose offset-8 value is C_HEAD_S change, and writing C_HEAD there makes a
      // second run skip them.
      if (targ == C_HEAD_S)
      {
        int LENm = (int)FileSize(path);
        int rem = C_ALIGN - C_ALIGN_S; // 4
        // Example: a 1000-byte file becomes 1004 bytes: bytes 0 to 159 stay, 160 to 163 are zero,
        // and old bytes 160 to 999 move to 164 to 1003.
        byte[] out = new byte[LENm + rem];

        int LENh = C_ALIGN_S;
        int LENf = LENm - LENh;

        copy(ba, 0, out, 0, LENh);
        copy(ba, LENh, out, C_ALIGN, LENf);
        copyInt(C_HEAD, out, 8);

        SaveFile(path, out);
      }

      Log_t(FUNC, Apo(ent) + " / " + FileSize(path) + " / " + targ);
    }

  }



}
