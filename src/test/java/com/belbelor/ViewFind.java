package com.belbelor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

/** Test helper: finds the views a user would tap, by id or by their label. */
public class ViewFind {
  /** The text field inside the block with this id. */
  public static EditText field(Activity a, int id) { return first(a.findViewById(id), EditText.class); }

  public static <T extends View> T first(View v, Class<T> c) {
    if (c.isInstance(v)) return c.cast(v);
    if (v instanceof ViewGroup)
      for (int i= 0; i < ((ViewGroup) v).getChildCount(); i++) {
        T e= first(((ViewGroup) v).getChildAt(i), c);
        if (e != null) return e;
      }
    return null;
  }

  /** The first text view whose text begins with s. */
  public static TextView label(View v, String s) {
    if (v instanceof TextView && !(v instanceof EditText) && String.valueOf(((TextView) v).getText()).startsWith(s)) return (TextView) v;
    if (v instanceof ViewGroup)
      for (int i= 0; i < ((ViewGroup) v).getChildCount(); i++) {
        TextView t= label(((ViewGroup) v).getChildAt(i), s);
        if (t != null) return t;
      }
    return null;
  }

  /** The toggle on the row of the label that begins with s. */
  public static ToggleButton toggle(Activity a, String s) {
    View v= label(a.getWindow().getDecorView(), s);
    while (v != null) {
      ToggleButton t= first(v, ToggleButton.class);
      if (t != null) return t;
      v= (View) v.getParent();
    }
    return null;
  }
}
