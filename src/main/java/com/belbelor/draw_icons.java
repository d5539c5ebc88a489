/*
 * Holds up to four icon resource ids, one per level, and picks the current one. assign fills the
 * levels, where zero means "copy the previous level", and AssignIcon stores the icon for iconMode
 * in D. AMode maps an icon back to its level. IconD gives the icon to draw, falling back first to
 * level 1 and then to setup.unk_icon.
 */
package com.belbelor;

public class draw_icons {
  // assignable icons
  private int iconLevel1;
  private int iconLevel2;
  private int iconLevel3;
  private int iconLevel4;

  // icon selection
  public  int iconMode; // selected level 1-4
  public  int D;

  public draw_icons() { assign(0, 0, 0, 0); }
  public draw_icons(int aIcon1, int aIcon2, int aIcon3, int aIcon4) {
    assign(aIcon1, aIcon2, aIcon3, aIcon4);
  }

  public void assign(draw_icons i) {
    if (i!=null) {
      assign(i.iconLevel1, i.iconLevel2, i.iconLevel3, i.iconLevel4);
    }
  }
  public void assign(int aIcon1, int aIcon2, int aIcon3, int aIcon4) {
    // with defaults => allows simple assignment of just one icon without having to specify the others
    iconLevel1 = aIcon1;
    // Example: assign(7,0,9,0) yields levels 7,7,9,9, because each zero inherits the level before
    // it.
    iconLevel2 = (aIcon2!=0) ? aIcon2 : iconLevel1;
    iconLevel3 = (aIcon3!=0) ? aIcon3 : iconLevel2;
    iconLevel4 = (aIcon4!=0) ? aIcon4 : iconLevel3;
    // Refreshes D so it matches the new levels for the current iconMode.
    AssignIcon();
  }
  public static draw_icons icon(int aIcon1) {
    return new draw_icons(aIcon1, 0, 0, 0);
  }
  public static draw_icons icons(int aIcon1, int aIcon2) {
    return new draw_icons(aIcon1, aIcon2, 0, 0);
  }
  public static draw_icons icons(int aIcon1, int aIcon2, int aIcon3) {
    return new draw_icons(aIcon1, aIcon2, aIcon3, 0);
  }
  public static draw_icons icons(int aIcon1, int aIcon2, int aIcon3, int aIcon4) {
    return new draw_icons(aIcon1, aIcon2, aIcon3, aIcon4);
  }

  public void AssignIcon(int aLevel) { iconMode = aLevel; AssignIcon(); }
  public void AssignIcon() { D = AIcon(iconMode); }
  public int  AIcon(int aLevel) {
    int  aIcon = iconLevel1;
    // Any level other than 2, 3 or 4, including 0, falls back to level 1.
    switch (aLevel) {
      case 2   : aIcon = iconLevel2; break;
      case 3   : aIcon = iconLevel3; break;
      case 4   : aIcon = iconLevel4; break;
    }
    return aIcon;
  }

  public int  AMode() {
    return AMode(D);
  }
  public int  AMode(int aIcon) {
    int aMode = 0;
    // Levels are checked in order, so when two levels share an icon the lower level wins; 0 means
    // the icon is not assigned at any level.
    if (aIcon == iconLevel1) { aMode = 1;
    } else if (aIcon == iconLevel2) { aMode = 2;
    } else if (aIcon == iconLevel3) { aMode = 3;
    } else if (aIcon == iconLevel4) { aMode = 4;
    }
    return aMode;
  }
  public int IconD()
  {
    int aIcon = D!=0 ? D : iconLevel1;
    if (aIcon == 0) { aIcon = setup.unk_icon; }
    return aIcon;
  }
}
