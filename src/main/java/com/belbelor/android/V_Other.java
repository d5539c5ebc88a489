/*
 * Builds and fills a three-line row of views in a relative layout for one dline entry. The RelV
 * constructor creates the views, each placed after the one before it and below the line above. The
 * RelativeLayout constructor picks up existing children by position, binds the entry and works out
 * the left and right widths. set1, set2 and set3 then write text, colours, widths and boldness
 * into lines one to three, and vis2 and vis3 show or hide lines two and three. These setters read
 * dL and the right-hand views, which only the second constructor assigns, so they need a row bound
 * that way.
 */
package com.belbelor.android;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbelor.custom;

@SuppressWarnings("WeakerAccess")
class V_Other
{
   /**
    * Pad_R is the right padding of the right-hand cells. PMargin adds both paddings plus five, so
    * 25 is taken off the left width.
    */
   private static final int Pad_R = 8;
   private static final int PLeftO = 12;
   private static final int PMargin = PLeftO + Pad_R + 5;
   /**
    * WO is the width of the leading marker cell and WUNT the width of the change tag; each is
    * taken off the left width when that cell uses space.
    */
   private static final int WO = 18;
   private static final int WUNT = 38;

   public dline dL;

   /**
    * col, when non-zero, underlines and colours spanned text. colChg is the change colour that
    * picks the tag and the right-hand colour. is_span is the default for setInfo's spanning.
    */
   public int col = 0;
   public int colChg = 0;
   public boolean is_span = false;

   private View vE1;
   private View vUNT1;
   private View vL1;
   private View vR1;
   private View vL2;
   private View vR2;
   private View vE3;
   private View vUNT3;
   private View vL3;
   private View vR3;

   public View vSep;

   /**
    * diffL is the shift the entry asks for: it is added on the left and taken off the right.
    */
   public int wL, wR, diffL;

   @SuppressWarnings("ConstantConditions")
   V_Other(RelV rlb, View prev)
   {
/// v1+2
      vE1 = addVLeft(rlb, prev);
      util_base.setW(vE1, WO);
      util_base.setGravity(vE1, Gravity.LEFT);

      vUNT1 = addView(rlb, vE1, prev);
      setGrB(vUNT1);

      vL1 = addView(rlb, vUNT1, prev);
      addVRight(rlb, vL1, prev);

/// v2
      vL2 = addVLeft(rlb, vE1);
      addVRight(rlb, vL2, vE1);

/// v3
      vE3 = addVLeft(rlb, vL2);
      util_base.setW(vE3, WO);

      vUNT3 = addView(rlb, vE3, vL2);
      setGrB(vUNT3);

      vL3 = addView(rlb, vUNT3, vL2);
      util_base.setBold(vL3);
      addVRight(rlb, vL3, vL2);
   }

   V_Other(RelativeLayout ll, dline dL)
   {
/// v1+2
      vE1 = ll.getChildAt(0);
      vUNT1 = ll.getChildAt(1);
      vL1 = ll.getChildAt(2);
      vR1 = ll.getChildAt(3);

/// v2
      vL2 = ll.getChildAt(4);
      vR2 = ll.getChildAt(5);

/// v3
      vE3 = ll.getChildAt(6);
      vUNT3 = ll.getChildAt(7);
      vL3 = ll.getChildAt(8);
      vR3 = ll.getChildAt(9);

      vSep = ll.getChildAt(10);

      set_dL(dL);
   }

   private View addView(RelV rlb, View prev, View anchor)
   {
      return rlb.addView(PLeftO, prev, anchor);
   }

   private View addVLeft(RelV rlb, View anchor)
   {
      View prev = addView(rlb, null, anchor);
      util_base.setPadding(prev, PLeftO, 0, 0, 0);

      return prev;
   }

   private void addVRight(RelV rlb, View prev, View anchor)
   {
      prev = addView(rlb, prev, anchor);
      util_base.setPadding(prev, 0, 0, Pad_R, 0);

      util_base.setGravity(prev, Gravity.RIGHT);
   }

   private void setGrB(View e)
   {
      util_base.setGravity(e, Gravity.CENTER);
      util_base.setBold(e);
   }

   private void set_dL(dline dL)
   {
      this.dL = dL;
      dL.sAssign();

      // With width_L of 300 the left width is 275 and the right width 208; a BKM entry moves all
      // of it to the left, giving 483 and 0.
      wL = notes_entry.width_L - PMargin;
      wR = 208;

      if (dL.ds.isBKM())
      {
         wL += wR;
         wR = 0;
      }

      diffL = dL.wDiff(wR);
   }

   private void Span(View tr, String txt)
   {
      SpannableString t = span.Span(txt, notes_entry.wc, notes_entry.notes_low, false, 10);

      // Everything after the first two characters is marked: for "abcdef" the range is 2 to 6,
      // while a one-character text gets the empty range 1 to 1 because pt0 is capped at the
      // length.
      if (col != 0)
      {
         if (t == null)
            t = new SpannableString(txt);

         int len = util_base.Len(txt);
         int pt0 = util_base.Min(len, 2);

         t.setSpan(new UnderlineSpan(), pt0, len, 0);
         t.setSpan(new ForegroundColorSpan(col), pt0, len, 0);
      }

      util_base.setTxt(tr, t, txt);
   }

   private void setInfo(View tr, String txt, int col, int width)
   {
      setInfo(tr, txt, col, width, is_span);
   }

   private void setInfo(View tr, String txt, int col, int width, boolean is_span)
   {
      if (is_span)
         Span(tr, txt);
      else
         util_base.setTxt(tr, txt);

      util_base.setColor(tr, col);
      util_base.setW(tr, width);
   }

   private void setUNTInfo1()
   {
      String sIns = "XXX";

      // Change colours that match no case keep the placeholder tag, and the tag's background is
      // the change colour itself.
      switch (colChg)
      {
      case 1157627648:
         sIns = "UPD";
         break;
      case 1145479444:
         sIns = "INS";
         break;
      case 1155862287:
         sIns = "DEL";
         break;
      }

      util_base.setColorBG(vUNT1, colChg);
      setInfo(vUNT1, sIns, Color.BLACK, WUNT, false);
   }

   private int chg_col()
   {
      // A deleted entry takes precedence, then a masked base-type entry; only after those does the
      // change colour decide.
      if (dL.is_del())
         return Color.RED;

      else if (dL.ds.BaseType() && dL.is_masked()) // switch col for masked entries
         return Color.LTGRAY;

      switch (colChg)
      {
      case 0:
         return dL.exf_col();

      case 1145479444:
         return 0xff007700;

      case 1157627648:
         return 0xfff18318;

      case 1155862287:
         // Red only when the entry has a view reporting invis() and no companion in mode R; in
         // every other case light grey.
         return dL.vv == null || !dL.vv.invis() || dL.c != null && dL.c.is_mode('R') ? Color.LTGRAY : Color.RED;

      default:
         // Any other change colour is used directly as the text colour.
         return colChg;
      }
   }

   public int bg_col()
   {
      // Only entries with a companion outside modes R and m get a tint; a lookup result of 0 or -1
      // means none and leaves the background transparent.
      if (dL.c != null && !dL.c.is_mode('R') && !dL.c.is_mode('m'))
      {
         int col = util_notes.Col_BG(dL.c.mode(), 0, util_base.Str());

         if (col != 0 && col != -1)
            return MaskBrighter(col);
      }

      return Color.TRANSPARENT;
   }

   private String cs_mode()
   {
      if (dL.c != null)
      {
         char mode = dL.c.mode();

         // Upper-case modes show "<" and lower-case ones ">"; other modes, or no companion, leave
         // the marker empty.
         if (mode == 'D' || mode == 'I' || mode == 'U' || mode == 'Z')
            return "<";

         else if (mode == 'd' || mode == 'i' || mode == 'u' || mode == 'z')
            return ">";
      }

      return "";
   }

   public View vE1()
   {
      return vE1;
   }

   public View vLnk()
   {
      return vL1;
   }

   public View vX()
   {
      return vE3;
   }

   public int wL_blk(int diffL, boolean fUnt)
   {
      // With wL 275, diffL 10 and the tag in use, the block width is 275 + 10 - 12 - 38 = 235.
      return wL + diffL - PLeftO - (fUnt ? WUNT : 0);
   }

   /**
    * Takes off the marker width instead of the left padding, so the same numbers give 229.
    */
   private int w_L(boolean fUnt)
   {
      return wL + diffL - (fUnt ? WUNT : 0) - WO;
   }

   /**
    * Right width less the shift plus padding and three, for example 208 - 10 + 8 + 3 = 209.
    */
   private int w_R()
   {
      return wR - diffL + Pad_R + 3;
   }

   public void set1()
   {
      boolean fChg = colChg != 0;
      // The tag is used for changed entries, CON entries and all-day EVT entries.
      boolean fUnt = fChg || dL.ds.isCON() || dL.ds.isEVT() && dL.is_allDay();

      int wLeft = wL_blk(diffL, fUnt);
      String txtL = dL.txtT(wLeft, false, fUnt);
      int bg_col = bg_col();

      util_base.setColorBG(vE1, bg_col);
      util_base.setColorBG(vL1, bg_col);
      util_base.setColorBG(vR1, bg_col);

      util_base.setTxt(vE1, cs_mode());
      util_base.setPadding(vE1, Pad_R, 0, 0, 0);

      // setUNTInfo1 runs for every tagged row, but the tag stays visible only when a change colour
      // is set.
      if (fUnt)
         setUNTInfo1();

      // In an1X mode the tag cell is collapsed to zero width and emptied rather than made gone.
      if (custom.an1X())
      {
         util_base.setW(vUNT1, fChg ? WUNT : 0);

         if (!fChg)
         {
            util_base.setTxt(vUNT1, "");
         }
      }
      else
         util_base.VisibleGone(vUNT1, fChg);

      String eF = dL.exf();

      util_base.setBold(vL1, fUnt);
      // The left cell gives up the tag width only for changed rows, because the width is keyed on
      // fChg.
      setInfo(vL1, txtL, dL.txt_col(), w_L(fChg));
      setInfo(vR1, eF, chg_col(), w_R());

      if (dL.ds.isCON())
      {
         // CON rows grow with their right text: if nLines returns 2 and getTxtSize(12) returns 16,
         // all three cells get 5 + 2 * 19 = 43.
         int extraLines = util_base.nLines(eF);
         int h = 5 + extraLines * (util_base.getTxtSize(12) + 3);

         util_base.setH(vE1, h);
         util_base.setH(vL1, h);
         util_base.setH(vR1, h);
      }
   }

   public void vis2(boolean vis)
   {
      util_base.VisibleGone(vL2, vis);
      util_base.VisibleGone(vR2, vis);
   }

   public void vis2_1X(boolean fTxt)
   {
      String txt = dL.enf();
      boolean fExtra = !util_base.empty(txt);
      // Line two is 16 high only when the entry has extra text. If fTxt is set but there is none,
      // the line is shown at zero height and its right text is cleared.
      int h = fExtra ? 16 : 0;

      util_base.setH(vL2, h);
      util_base.setH(vR2, h);

      if (fTxt && !fExtra)
      {
         vis2(true);

         util_base.setTxt(vR2, "");
      }
   }

   public void set2(boolean fTxt)
   {
      String txt = fTxt ? dL.enf() : null;
      // The line is filled and shown only when text is wanted and enf is non-empty; the textless
      // left cell acts as a spacer over the left width.
      boolean fShown = fTxt && !util_base.empty(txt);

      if (fShown)
      {
         int bg_col = bg_col();

         util_base.setColorBG(vL2, bg_col);
         util_base.setColorBG(vR2, bg_col);

         setInfo(vL2, "", dL.txt_col(), wL + diffL);

         int wRight = w_R();

         setInfo(vR2, txt, chg_col(), wRight);
      }

      vis2(fShown);
   }

   /**
    * The diffL parameter shadows the field, so widths use the passed shift: the left is wL plus
    * the shift less 56, and the right is wR less the shift plus Pad_R, without w_R's extra three.
    */
   public void set3(String sIns, int bg, String txtL, int col, String txtR, int col2, int diffL)
   {
      int bg_col = bg_col();

      util_base.setColorBG(vE3, bg_col);
      util_base.setColorBG(vL3, bg_col);
      util_base.setColorBG(vR3, bg_col);
      util_base.setColorBG(vUNT3, bg);

      setInfo(vUNT3, sIns, Color.WHITE, WUNT, false);
      setInfo(vL3, txtL, col, wL + diffL - 56);

      setInfo(vR3, txtR, col2, wR - diffL + Pad_R);
   }

   public void vis3(boolean vis)
   {
      util_base.VisibleGone(vE3, vis);
      util_base.VisibleGone(vUNT3, vis);
      util_base.VisibleGone(vL3, vis);
      util_base.VisibleGone(vR3, vis);
   }

   /**
    * Forces full alpha and then masks it down to 0x20 while keeping the colour bits, so a solid
    * colour becomes a faint tint.
    */
   private int MaskBrighter(int col)
   {
      col |= 0xff000000;
      col &= 0x20ffffff;

      return col;
   }
}
