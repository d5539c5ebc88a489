/*
 * Builds one row in a given LinearLayout: an optional title, an optional image button, then an
 * editable text field (or a read-only right-aligned text view when doEdit is false), optionally
 * followed by a delete button. All insert overloads and constructors end in the seven-argument
 * insert, which creates vBlk and calls add_field for field 1; calling add_field with nr 2 appends
 * a second field that always gets a delete button. Clicking a delete button empties its field,
 * focuses it and shows the keyboard, while onTextChanged swaps the button image between its empty
 * and arrow drawables. Subclasses react to edits by overriding onChange(TextView); the first
 * change per field is swallowed.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.custom;

// ----------------------------------------------------------------------------------------
public class TEdit extends util_info
														implements View.OnClickListener, TextWatcher {
// ----------------------------------------------------------------------------------------
	private boolean doScroll = true;
	/**
	 * Both are read by insert and add_field, so they must be set before insert runs; scaleDown
	 * shrinks the title text size by the display density.
	 */
	public boolean doEdit = true, scaleDown = false;
  public LinearLayout	vBlk;
  public TextView 		vTitle, vTitle2, vGap1, vGap2, vFieldT;
  public EditText 		vField, vField2;
  public String rowID;
  public int width;
  public String field1_orig, dsc_orig, dsc;
  public Button			  vDoit1, vDoit2;
  public Activity fA;
	/**
	 * Used as width_add by the three-argument insert overloads.
	 */
	public static final int DEFAULT_WIDTH = 285;
	/**
	 * Subtracted from a field's width whenever a delete button sits beside it.
	 */
	public static final int DEL_BUT_WIDTH = 38;
  
  protected TEdit() {}
  /**
   * Returns a bare instance with no views; insert or insertE must be called before any other
   * method.
   */
  public static TEdit TE() { return new TEdit(); }
  /**
   * Any nr other than 1 selects the second field.
   */
  private EditText VField(int nr)					{ return nr==1 ? vField : vField2; }
  /**
   * Only field 1's starting text is remembered, so OrigNam reflects field 1 alone.
   */
  private void set_ORG(int nr, String txt){ if (nr==1)	field1_orig = txt; } 
  
  public ImageButton vDelBut1 = null;
  /**
   * Field 1 gets a delete button by default; first1 and first2 let the first onChange per field
   * pass without calling the hook.
   */
  public boolean delBut1_on = true, first1 = true;
  /**
   * If set before insert, it is added between the title and the field.
   */
  public ImageButton vImg = null;
  public boolean img_none = false, img_plus=false;
  public ImageButton vDelBut2 = null;
  /**
   * add_field turns this on when building field 2.
   */
  public boolean delBut2_on = false, first2 = true;
  private ImageButton DelBut(int nr)				{ return nr==1 ? vDelBut1 : vDelBut2; } 
  private void set_DelBut(int nr, ImageButton but){ if (nr==1)vDelBut1=but; else vDelBut2=but; } 
  /**
   * Fails if field nr was never created with doEdit on, since the returned view would be null.
   */
  public EditText setTxt(int nr, String txt) { EditText vf=VField(nr); vf.setText(txt); 		return vf; }
  private void setTxt(int nr, EditText vf, String txt) 	{ vf.setText(txt); } 
  // clears the field, focuses it and opens the soft keyboard
  private void GetFocus(int nr) {
  	EditText vf = setTxt(nr, "");
		vf.requestFocus();
		// Relies on fA, which insert and add_field set.
		InputMethodManager imm = (InputMethodManager)fA.getSystemService(
																																					Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(vf, InputMethodManager.SHOW_IMPLICIT);
		// Reaches the subclass hook only if this field has already had its first change.
		onChange(nr);
  }
  
  @Override
  public void onClick(View view) {
		// Compares by identity; only the delete buttons register this listener.
		if (view==vDelBut1)			GetFocus(1);    
		else if (view==vDelBut2)GetFocus(2);    
  }
  public TEdit(Activity activity_in, int blk_ID, String hint_field)
			{ insert(activity_in, blk_ID, hint_field); }
  public TEdit(Activity activity_in,
  							int blk_ID, String hint_field, int width_add, boolean isPhone) 
			{ insert(activity_in, blk_ID, hint_field, width_add, isPhone); }
  public TEdit(Activity activity_in,
  							LinearLayout llay, String hint_field, 
  											int width_add, boolean isPhone) 
			{ insert(activity_in, llay, hint_field, width_add, isPhone); }
  
  public void insert(Activity activity_in, int blk_ID, String hint_field) {
		insert(activity_in, util_base.LL_(activity_in, blk_ID), hint_field);
  }
  public void insert(Activity activity_in, LinearLayout vParent, String hint_field) {
		insert(activity_in, vParent, hint_field, DEFAULT_WIDTH, false);
  }
  public void insert(Activity activity_in,
  							int blk_ID, String hint_field, int width_add, boolean isPhone) {
		insert(activity_in, util_base.LL_(activity_in, blk_ID),
																								hint_field, width_add, isPhone);
  }
  public void insert(Activity activity_in,
  				LinearLayout vParent, String hint_field, int width_add, boolean isPhone) {
  	// Only this overload ties horizontal scrolling to isPhone; the others keep the default true.
  	doScroll = isPhone;
		// Passes no title and uses the absolute width_add as the title width; hint_field becomes
		// the field's starting text, not an Android hint.
		insert(activity_in, vParent, "", hint_field, width_add, Abs(width_add), true);
  }
	/**
	 * Passes a single-space title and an empty starting text.
	 */
	public TEdit insertE(Activity activity_in, int blk_ID, int width_add) {
		return insert(activity_in, util_base.LL_(activity_in, blk_ID),
												" ", "", width_add, Abs(width_add), true);
	}
  
  public void insert(Activity activity_in, LinearLayout vParent,
  		int title_ID, String hint_field, int width_add, int width_title, boolean isPhone) {
		insert(activity_in, vParent, RS(title_ID), hint_field, width_add, width_title, isPhone);
}
  
  public TEdit insert(Activity activity_in, LinearLayout vParent,
	String title, String hint_field, int width_add, int width_title, boolean isPhone) {
		
		// With scaleDown and a density of 2.0, 12.0/2.0 gives 6, which Max lifts to 8; without
		// scaleDown the size stays 12.
		int size = scaleDown ? Max( (int)(12.0 / custom.textDensity), 8) : 12;
  	fA = activity_in;
  	vBlk = util_base.LinLay_HOR(fA);
  	vParent.addView(vBlk);
  	
  	boolean hasTitle = !empty(title), vField_only = width_add==0;
  	// A zero or negative title width falls back to 302.
  	if ( width_title<=0 )				width_title=302;
  	// Width 0 means the field fills the row: 94 beside a title, or 302 - 16 = 286 without one.
  	if ( vField_only )					width_add=hasTitle ? 94 : width_title - 16;
  	if (hasTitle || vField_only) {
			// The title takes what the field leaves: 302 - 94 = 208 with a title, or 302 - 286 =
			// 16 as a spacer when there is none.
			vTitle = util.BlkView(activity_in, title, size, width_title - Abs(width_add), 
																				20, false, false);
	  	util_disp.ActiveCol(vTitle, isPhone);
			vBlk.addView(vTitle);
  	}
  	if (vImg!=null)					vBlk.addView(vImg); 
  	  	
  	add_field(activity_in, 1, vBlk, hint_field, width_add, isPhone);
  	return this;
  }

//**********************************************************************************
  public void update() { 
		// The boolean is really whether a delete button is present; every view uses the width from
		// the latest add_field.
		update(vField, delBut1_on); 
		update(vField2, delBut2_on); 
		update(vFieldT,		false); 
  }
//**********************************************************************************
  // a positive width is extended by the display's extra width; the delete button's width is subtracted
  private void update(View vi, boolean secondField) { 
  	// A positive width grows by ExtDiff, for example 200 + 40 = 240, then 202 once 38 is removed
  	// for the button; -200 gives 200 with no growth.
  	int width_ = Abs(width) + (  width>0 ? util_base.ExtDiff(fA) : 0);
  	util_base.setW(vi, secondField ? width_ - DEL_BUT_WIDTH : width_); 
  }
  private void VisibleGone(View vi, boolean live) { util_base.VisibleGone(vi, live); }
  // the first call per field only clears its first flag
  private void onChange(int nr) {
  	// The nr 1 and nr 2 branches call the TextView overload, not this method again.
  	if (nr==1 ? !first1 : !first2) onChange(VField(nr)); 
  	else if (nr==1)	first1 = false; else first2 = false;
  }
  /**
   * Empty hook for subclasses.
   */
  protected void onChange(TextView vf) { }
  
  public void add_field(Activity activity_in, int nr, LinearLayout vParent,
		String field, int width_add, boolean isPhone) {
  	
  	fA = activity_in;
		if (nr==2) delBut2_on=true;
		boolean secondField = (nr==1 ? delBut1_on : delBut2_on); 
  	// Overwritten on every call, so after adding field 2 update() resizes both fields with field
  	// 2's width.
  	width = width_add;
  	// This local shadows the vField field until the new view is stored below.
  	EditText vField = null;
  	if (doEdit) {
  		vField = util_base.EditTxtView(fA); 
  		update(vField, secondField);
  		set_ORG(nr, field);
  		setTxt(nr, vField, field);
  		if (doScroll) vField.setHorizontallyScrolling(true);
  		VisibleGone(vField, isPhone);
  		vParent.addView(vField);
  		util_base.Distance(fA, vParent, 10);
  		if (nr==1) this.vField = vField; else vField2 = vField;
  	} else {
			// The read-only variant uses size 14, aligns right, and never gets a delete button.
			vFieldT = util_base.TxtView(fA, field, 14, true);
			util_base.setGravity(vFieldT, Gravity.RIGHT);
			update(vFieldT, false);
  		VisibleGone(vFieldT, isPhone);
  		vParent.addView(vFieldT);
  	}

  	// Field 1 without a delete button stores null here, so DelBut(1) is null.
  	ImageButton del_but = (secondField ? 
																util.ImgButton(fA, R.drawable.del_arrow) : null);
  	set_DelBut(nr, del_but);
  	// When doEdit is off the button is still created but never added, because vField is null.
  	if (secondField && doEdit) {
  		int sz_vField = 14;
  		int pix_sz_vField = util_base.Dip(sz_vField);
  		// Half the field's text height left over after 14dp and 6px; for example (48 - 28 - 6)/2 =
  		// 7 pixels.
  		int diff = (util_base.getTxtSize_px(vField) - pix_sz_vField - 6)/2;
  		// dU becomes the button's top and bottom padding, so it lines up vertically with the
  		// field's text.
  		int dU = 10 + 1 + (util_base.UnDip(diff));
  		int dS = 5;
  		// dS is used on both the field and the button so the two join without a gap.
  		util_base.setPadding(vField, dS, 10, 10, 10);
  		int edit_col = util_base.Color(R.color.edit);
  		util_base.setColorBG(del_but, edit_col);
  		util_base.setPadding(del_but, 0, dU, dS, dU);
  		del_but.setOnClickListener(this);
  		VisibleGone(del_but, isPhone);
  		vParent.addView(del_but);
  		// An empty starting text shows the del_empty image; this call also clears the field's
  		// first flag.
  		show_delBut(nr, empty(field));
  		// The watcher is attached only when a delete button exists.
  		if (vField!=null)	vField.addTextChangedListener(this);
  	}
  }
  private void show_delBut(int nr, boolean first) { 
  	util_base.setImage(DelBut(nr),	first ? R.drawable.del_empty : R.drawable.del_arrow);
  	onChange(nr);
  }
  /**
   * Covers only field 1, its button and the read-only view.
   */
  public void ActVis(boolean live) { 
  	util_disp.ActiveCol(vTitle, live);
  	util_base.Visible(vField, live); 
  	util_base.Visible(vDelBut1, live);
  	util_base.Visible(vFieldT, live); 
  }
  
  public void VisibleGone(boolean isPh) {
  	VisibleGone(isPh, false);
  }
  /**
   * The title is hidden or shown only when ind is true.
   */
  public void VisibleGone(boolean isPh, boolean ind) { 
  	if (ind) 	VisibleGone(vTitle,	isPh); 
  						VisibleGone(vField,	isPh); 
  						VisibleGone(vDelBut1,	isPh);
  }
	public void asPwd(boolean on) {		if (vField==null) return;

		// On uses the visible-password variant with no transformation, so the text shows in plain;
		// off masks it with PasswordTransformationMethod.
		int form = on ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD 
									: InputType.TYPE_TEXT_VARIATION_PASSWORD;
		// Suggestions are turned off only at SDK level 5 or later.
		if (custom.vSDK >= 5) {
																form |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			Log_t("asPwd", "no suggestions");	}				
	  vField.setInputType(InputType.TYPE_CLASS_TEXT | form);
	  vField.setTransformationMethod(on ? 
					null : new PasswordTransformationMethod());
	}
  
//**********************************************************************************
	public void setGrpDsc_Orig() { 		setGrpDsc(OrigNam(), OrigDsc()); }
	/**
	 * dsc must be set before AdaptColor, which either tints field 1 with the group colour or bolds
	 * the title and hides the field.
	 */
	public void setGrpDsc(String txt, String dsc_) { setTxt(txt); 
						dsc=dsc_; AdaptColor(); } 		
//**********************************************************************************
	public void AdaptColor() {	if (util_groups.doEdit_dsc(dsc)) 	util_base.setColor(vField, util_groups.GroupColor(dsc)); 
															else { 	util_base.setBold(vTitle); 
																			util_base.Visible(vField, false); } }
//**********************************************************************************
  public void title() { util_base.setTxtSize(vTitle, 14);
  											util_base.setPadding(vTitle, 6,0,0,0); 
		  									util_base.setGravity(vTitle, Gravity.LEFT); 
		  									util_base.setBold(vTitle); util_base.Clicker(fA, vTitle); }

//**********************************************************************************
	public String Edit_()						{ return util_base.getTxt(vField);			}
	public String Edit_CLT()				{ return util_base.getTxt_CLT(vField);	}
	public String Edit_CL_E()				{ return util_base.getTxt_CL_E(vField);	}
	public String Edit_cut()				{ return util_base.getTxt_cut(vField);	}
	public String Edit_Spec()				{ return util.EditText_CutSpec(vField); }
	public String OrigNam()					{ return field1_orig; }
	public String OrigDsc()					{ return dsc_orig; }
//**********************************************************************************
	public static void setTxt(TEdit te, String txt)	{ if (te!=null) 
																				te.setTxt(txt); }
	/**
	 * Always writes field 1.
	 */
	public void setTxt(String txt) 	{ 																util_base.setTxt(vField, txt); }
	public void setHint(int TXT_ID) { 											setHint(RS(TXT_ID)); }
	public void setHint(String TXT) { 		if (vField!=null)	vField.setHint(TXT); }
	@Override
	public void beforeTextChanged	(CharSequence s, int st, int c, int a) {}
	@Override
	public void onTextChanged			(CharSequence qs, int s, int b, int c) {
		String q = qs.toString();
		boolean cur = delBut1_on, chD_second = delBut2_on;
		// getTxt is given vField2 even when only one field exists.
		String t = util_base.getTxt(	vField), t2 = util_base.getTxt(vField2);
		
		// with two fields, only the one holding the changed text gets its delete button updated
		if (cur && chD_second) {	if (! eq(q, 	t))	cur = false;	
							if (! eq(q, t2))	chD_second = false;
		}
		// If both fields hold the same text, both flags stay true and field 1 is the one updated.
		if (cur || chD_second)
			show_delBut(cur ? 1 : 2, empty(q));
	}		
	@Override
	public void afterTextChanged	(Editable s) {}
}
// ----------------------------------------------------------------------------------------
