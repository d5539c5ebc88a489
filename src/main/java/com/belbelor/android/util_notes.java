/*
 * Chooses a notes variant from two VA_ReadBo flags, maps that variant to matching drawable ids,
 * and translates a status character into a background colour plus a short label.
 */
package com.belbelor.android;

import com.priteno.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.draw_icons;

public class util_notes implements SDK_def
{  public static int get_type()
  { if (SDK_util.VA_ReadBo("pin.txt"))  return 3;
    if (SDK_util.VA_ReadBo("oin.txt"))  return 2;
    return 1; 
  }
  /**
   * Types 2 and 3 choose variant drawables; any other type, including 1, gets the base drawable.
   */
  public static int icon_b(int type)
  { switch (type)
    { case 2: return R.drawable.icon1005_b_oi_notes;
      case 3: return R.drawable.icon1005_b_pi;
    }
    return R.drawable.icon1005_b;
  }
  /**
   * Follows the same type mapping as icon_b, for the z drawable set.
   */
  public static int icon_z(int type)
  { switch (type)
    { case 2: return R.drawable.icon1005_z_oi_notes;
      case 3: return R.drawable.icon1005_z_pi;
    }
    return R.drawable.icon1005_z;
  }
  public static draw_icons notes_icons()
  { return draw_icons.icons(R.drawable.icon1005,  R.drawable.icon1005_oi_notes,  R.drawable.icon1005_pi);  
  }
  // Background color and short label for a status character
  public static int Col_BG(char status, int type, STR textB)
  { switch (status)
    {
      case 'D': case 'd': textB.v = "DEL";  return 0x44E50F0F;
      case 'E': case 'e': textB.v = "DUP"; return 0x441A67E7;
      case 'G': case 'g': textB.v = "UPD";     return 0xFFCCCCCC;
      case 'H': case 'h': textB.v = "HLD";     return 0xFFCCCCCC;
      case 'I': case 'i': textB.v = "INS";     return 0x4446A114;
      case 'J': case 'j': textB.v = "INS";     return 0xFF81450B;
      case 'k'       : textB.v = "-K-";     return 0x44745F3C;
      case 'b'       : textB.v = "BRK";     return 0xDDBE1AE7;
      case 'w'       : textB.v = "UPD";     return 0x441A67E7;
      case 'y': case 'Y': textB.v = "UPD";     return 0xDD1A67E7;
      case '0': case '5': textB.v = "INS";     return 0x441A67E7;
      case '1': case '6': textB.v = "INS";     return 0xDD1A67E7;
      case '2': case '7': textB.v = "INS";     return 0x44BE1AE7;
      case '3': case '8': textB.v = "INS";     return 0xFFCCCCCC;
      case '4': case '9': textB.v = "INS";     return 0xDDBE1AE7;
      case 's': case 'S': textB.v = "UPD";     return 0xDDBE1AE7;
      case 't': case 'T': textB.v = "TCH";     return 0x44BE1AE7;
      case 'u': case 'U': textB.v = "UPD";     return 0x44FFFF00;
      case 'v': case 'V': textB.v = "UPD";     return 0x44BE1AE7;
      case 'W':      textB.v = "UPD";     return 0x441A67E7;
      case 'R':      textB.v = "===";     return 0xFFCCCCCC;
      case 'z': case 'Z': textB.v = "DEL";     return 0x44E50F0F;
      case 'f': case 'F': textB.v = "ERR";     return 0xFFFF0000;
      // Only this status depends on the type argument.
      case 'm':  textB.v = "MSK";     return Color_m(type);
      case 'B':  textB.v = "BRK";     return 0xDDBE1AE7;
      case 'P':  textB.v = "PRP";     return 0xDD1A67E7;
      case 'p':  textB.v = "PRP";     return 0xDD1A67E7;  
      case '!':  textB.v = "UNT";     return 0xFF16A0EF;
      case '-':  textB.v = "";        return 0xFFFFFFFF;
    }
    textB.v = "???";
    return  0xFFCCCCCC;
  }
  /**
   * Only type 5 gets the alternate colour; every other type gets 0xFF000000.
   */
  private static int Color_m(int type)
  { return (type == 5)? 0xFF81450B : 0xFF000000;
  }
}
