/*
 * Adds a choice entry whose button text follows the selection. The button overload adopts an
 * existing view as tBut and passes no layout, and the title-id overload resolves the string. The
 * string overload assigns title and items, optionally draws a separator, sets the button text from
 * fSel and then calls call.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belbelor.android.util;

public class selector_entry extends base_choice_entry {
      // work with button
      public void AddChoiceEntry (Activity A, View view, int title, CharSequence Items[]) {
         tBut = (Button) view;
         AddChoiceEntry (A, null, title, Items, false);
      }


      // work with string
      public void AddChoiceEntry (Activity A, LinearLayout L, int Title, CharSequence Items[], boolean SepLR) {
         AddChoiceEntry(A, L, RS(Title), Items, SepLR);
      }
      public void AddChoiceEntry (Activity A, LinearLayout L, String s, CharSequence Items[], boolean SepLR) {

         assign (A, s, Items);
         if (SepLR)
            util.Sep_Line(A, L);

         set (fSel);   // set button text

         call(L);
      }


      @Override protected void DoClick (int Nr) {
         set(Nr);
      }   
}
