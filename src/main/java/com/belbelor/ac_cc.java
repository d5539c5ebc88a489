/*
 * Syncs Android contacts between the ContactsContract provider and the engine fields of the base
 * class. Reading walks per-account data cursors sorted by raw contact and turns the rows of one
 * contact into elements of leaves, keyed by the ids set in SetEngOffsets; it cleans them and hands
 * them on with TreeToEng. Writing builds elements from the engine in UpdateFields and drops those
 * that already match stored rows. The rest get stored row ids where one matches, and TreeToDat
 * turns them into queued bulk inserts, single updates and deletes. StartR must run before reading,
 * because it creates the cursors, group lists and birthday calendar; StartW and EndW bracket
 * writing. Summary fields such as name, organisation and birthday feed the birthday calendar and
 * the hashes.
 */
package com.belbelor;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belbelor.android.CC;
import com.belbelor.android.CC_Del;
import com.belbelor.android.FFL;
import com.belbelor.android.bday_cal;
import com.belbelor.android.cur_util;
import com.belbelor.android.dat_addr;
import com.belbelor.android.dat_elem;
import com.belbelor.android.dat_leaf;
import com.belbelor.android.haParams;
import com.belbelor.android.provisioning;
import com.belbelor.android.syTime;
import com.belbelor.android.util;
import com.belbelor.android.util_base;
import com.belbelor.android.util_con;
import com.belbelor.android.util_divers;
import com.belbelor.android.util_groups;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

class ac_cc extends util_con
{
	private static String   TAG_C = "ac_cc";
	/**
	 * Builds a method tag such as "ac_cc.ValidEvent" for debug lines.
	 */
	private static String   TAG_S(String s) { return TAG_C+"."+s; }
	
	/**
	 * Summary fields of the contact in hand. ReadTree fills them when doAss is set, UpdateFields
	 * fills them from incoming fields, and bdc.update and MarkHash read them.
	 */
	private String      fFN          = "", 
	                    fORG         = "", 
	                    fLOC         = "";
	
	/**
	 * fBDAY holds the first birthday date of the contact. nBDAY and nANIV count the birthday and
	 * anniversary events read so far and give the array index of the next event leaf; ReadTree
	 * resets all three when doAss is set.
	 */
	private String  	fBDAY        = "";
	private int         nBDAY        = 0, 
						nANIV        = 0;
	
	/**
	 * Decoded at 100 percent in UpdateBLOB and reused by the smaller retries in TreeToDat; it is
	 * set to null when storing fails.
	 */
	private Bitmap      fPhoto;
	/**
	 * Cached maximum photo edge from LargePhotoInfo; 0 means not known, and UpdateBLOB then asks
	 * again when it runs at 100 percent.
	 */
	private int         maxPhotoSize = 0;

	/**
	 * Cursor index for which CurID last assigned rAcc; StartR sets it to -1 so the first row
	 * always assigns it.
	 */
	private int         fRN_sv;
	/**
	 * ReadFields state: fC_first restarts the scan of account cursors, fC_i is the next account
	 * index to open, and fC_slow, once set, makes every later item open its own cursor.
	 */
	private boolean     fC_first      = true,
				        fC_slow       = false;
	private int         fC_i          = 0;
	/**
	 * Set when TreeToDat creates a group that was missing, so that StartW rebuilds the member
	 * lists; StartR clears it.
	 */
	private boolean     creGroup      = false;
	/**
	 * Running delete count handed to CC_Del.DeleteItems and shown in the DeleteFields debug line.
	 */
	private INT         nDelTot       = Int(0);
	/**
	 * Name and first organisation of the contact being read. Both empty means no name row and no
	 * organisation row has been seen yet, which isFirst and the unnamed fallback in ReadTree test.
	 */
	private String      rFN, rORG;      

	/**
	 * Created in StartR; ReadTree and UpdateFields update it, DeleteFields removes entries and
	 * EndW finalizes it.
	 */
	private bday_cal 	bdc;                    

	private final int   REM_U;
	private final int   REM_R;
	
	public ac_cc(VAR_module module_)
	{
		super(module_);
		REM_U = 1;
		REM_R = 2;
	}

	/**
	 * Limits for bulk_lim: it starts at Bulk_Init on each StartR, and InsertBulk keeps it between
	 * Bulk_Min and Bulk_Max, or Bulk_Max4 when custom.sdk14_plus() holds.
	 */
	private final static int Bulk_Min  =  30;
	private final static int Bulk_Init = 100;
	private final static int Bulk_Max  = 300;

	private final static int Bulk_Max4 = 500;
	
	/**
	 * Static, so the adapted batch size is shared by every instance until the next StartR resets
	 * it.
	 */
	private static int bulk_lim = Bulk_Init;
	/**
	 * Insert rows queued by TreeToDat for one bulkInsert; InsertBulk replaces the list after each
	 * flush.
	 */
	private        ArrayList<ContentValues> fCV_hd = new ArrayList<ContentValues>();
	/**
	 * gHd queues the group memberships found by AddAccountGroups, with the raw contact id as text
	 * and the group id in iInfo, for StartW to insert. gFN collects name lines for Disp_gFN.
	 */
	private        list_STR       gHd = null, gFN = null;
	/**
	 * Duplicate phone rows picked by RemoveDupTel while reading. Del_dtLi deletes them from the
	 * provider in EndW.
	 */
	private        list_STR       dtLi = null;
	
    /**
     * Reads the cursor column registered for a leaf id, using the id as the index into oDatKey.
     */
    private String DatK(int index)
    {
		return Dat(oDatKey[index]);
    }
  
	private void Dat_ToLeaf(int ind_to)
	{
		CreateLeaf(ind_to, DatK(ind_to));
	}

	private void Dat_ToLeaf(int ind_to, int arr)
	{
		CreateLeaf(ind_to, arr, DatK(ind_to), null);
	}

	/**
	 * Writes the field, flags and label leaves of one triple into the current element, in that
	 * order.
	 */
	private void CreateLeaf(FFL ffl, String f1, int f2, String f3)
	{
		CreateLeaf(ffl.field, f1);
		CreateLeaf(ffl.flags, f2);
		CreateLeaf(ffl.label, f3);
	}

	/**
	 * Takes the field value from the cursor column of ffl.field; the flags and label come from the
	 * caller.
	 */
	private void Dat_ToLeaf(FFL ffl, int f2, String f3)
	{
		CreateLeaf(ffl, DatK(ffl.field), f2, f3);
	}


	/**
	 * Sets fIIndex before GetID. The returned id serves both as the leaf id and as the oDatKey
	 * index read by DatK.
	 */
	private int GetIID(int index, String key, String value) 
	{
		fIIndex = index;
		return GetID(-1, key, value);
	}
	
	/**
	 * Registers each leaf key with the data column that holds it. Several keys share data1, data2
	 * or data3 because each belongs to rows of another mimetype, so the row's mimetype decides
	 * which key applies. Keys given an empty column (ADR_LABEL, PHOTO_SIZE, PHOTO_TYPE) are filled
	 * from values worked out in ReadPostal and ReadBLOB instead of being read from a column.
	 */
	@Override
  	protected void SetEngOffsets() throws Exception
	{
		// Every slot starts as "", so ids that are never registered map to an empty column name;
		// the highest index registered here is 46.
		oDatKey = new String[100];
		for (int i = 0; i < oDatKey.length; i++) oDatKey[i] = "";

		o.n_last      = GetIID(1, "N_LAST",        "data3");
		o.n_first     = GetIID(2, "N_FIRST",       "data2");
		o.n_middle    = GetIID(3, "N_MIDDLE",      "data5");
		o.n_prefix    = GetIID(4, "N_PREFIX",      "data4");
		o.n_suffix    = GetIID(5, "N_SUFFIX",      "data6");
		o.nickName    = GetIID(6, "NICKNAME",      "data1");
		o.fn          = GetIID(7, "FN",            "data1"); 
		o.categories  = GetIID(8, "CATEGORIES",    "data1");
		
		o.org.flags   = GetIID( 9, "ORG_FLAGS",    "data2");
		o.org.label   = GetIID(10, "ORG_LABEL",    "data3");
		o.org.field   = GetIID(11, "ORG_NAME",     "data1");
		o.dept        = GetIID(12, "ORG_DIVISION", "data5");
		o.title       = GetIID(13, "TITLE",        "data4");
		
		o.bday.field  = GetIID(14, "BDAY",         "data1");
		o.bday.flags  = GetIID(15, "BDAY_FLAGS",   "data2"); 
		o.bday.label  = GetIID(16, "BDAY_LABEL",   "data3");
		o.aniv.field  = GetIID(17, "ANIV",         "data1");
		o.aniv.flags  = GetIID(18, "ANIV_FLAGS",   "data2");
		o.aniv.label  = GetIID(19, "ANIV_LABEL",   "data3");
		
		o.phone.field = GetIID(20, "TEL",         "data1");
		o.phone.flags = GetIID(21, "TEL_FLAGS",   "data2");
		o.phone.label = GetIID(22, "TEL_LABEL",   "data3");
		
		o.email.field = GetIID(24, "EMAIL",       "data1"); 
		o.email.flags = GetIID(25, "EMAIL_FLAGS", "data2");
		o.email.label = GetIID(26, "EMAIL_LABEL", "data3");

		o.web.field   = GetIID(28, "WEB",       "data1");
		o.web.flags   = GetIID(29, "WEB_FLAGS", "data2");
		o.web.label   = GetIID(30, "WEB_LABEL", "data3");
		
		o.adr_street.field = GetIID(32, "ADR_STREET",        "data4"); 
		o.adr_addtl        = GetIID(33, "ADR_ADDTL",         "data6");
		o.adr_street.flags = GetIID(34, "ADR_STREET_FLAGS",  "data2");
		o.adr_street.label = GetIID(35, "ADR_STREET_LABEL",  "data3");
		
		o.adr_pobox        = GetIID(37, "ADR_POBOX",   "data5");
		o.adr_city         = GetIID(38, "ADR_CITY",    "data7");
		o.adr_reg          = GetIID(39, "ADR_REG",     "data8");
		o.adr_zip          = GetIID(40, "ADR_ZIP",     "data9");
		o.adr_country      = GetIID(41, "ADR_COUNTRY", "data10");
		o.adr_label        = GetIID(42, "ADR_LABEL",   "");

		o.note       = GetIID(43, "NOTE",       "data1");

		o.photo      = GetIID(44, "PHOTO",      "data15");
		o.photo_size = GetIID(45, "PHOTO_SIZE", "");
		o.photo_type = GetIID(46, "PHOTO_TYPE", "");
	}


	/**
	 * Copies the structured name columns of a name row into leaves of the current element.
	 */
	private void ReadName()
	{
		Dat_ToLeaf(o.fn);
		Dat_ToLeaf(o.n_first);
		Dat_ToLeaf(o.n_last);
		Dat_ToLeaf(o.n_prefix);
		Dat_ToLeaf(o.n_middle);
		Dat_ToLeaf(o.n_suffix);
	}
  
	/**
	 * Only custom and work types are told apart: a custom type keeps the user label from data3,
	 * work becomes "WORK" and any other type "OTHER". The text goes into the label leaf with flags
	 * 0, and department and title are copied as plain leaves.
	 */
	private void ReadOrg()
	{
		final int type = DatI("data2");
		
		String flags;
		switch (type)
		{
			case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
				flags = Dat("data3"); break;
			case ContactsContract.CommonDataKinds.Organization.TYPE_WORK:
				flags = "WORK"; break;
			default:
				flags = "OTHER"; break;               
		}
		Dat_ToLeaf(o.org, 0, flags);

		Dat_ToLeaf(o.dept);
		Dat_ToLeaf(o.title);
	}

	private void ReadPhone()
	{
		STR label = Str();
	    // GetTelFlags turns the phone type in data2 into a flags value and may set a label; when
	    // it returns 0, the row's own label column data3 is used instead.
	    int ff = util_divers.GetTelFlags(DatI("data2"), label, false);
	    String flag = label.v;
	    if (ff == 0)
	    	flag = Dat("data3");
	    Dat_ToLeaf(o.phone, ff, flag);
	}
	
	/**
	 * Maps the email type in data2 to flags: home 1, work 2 and any unlisted type 4. Custom (label
	 * from data3) and mobile (label "MOBILE") keep flags 0 and carry a label instead.
	 * InsertLeavesFL applies the reverse rule: an empty flag with no label becomes 4, and with a
	 * label 0.
	 */
	private void ReadEmail()
	{
		final int type = DatI("data2");
		
		int     ff = 0;
		String flag = null;
		switch (type)
		{
			case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
				flag = Dat("data3"); break;
			case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
				ff = 1; break;
			case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
				ff = 2; break;
			case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:	
				flag = "MOBILE"; break;
			default:
				ff = 4; break;
		}
		Dat_ToLeaf(o.email, ff, flag);
	}

	/**
	 * Same scheme as ReadEmail: home 1, work 2 and unlisted types 4, while the named kinds
	 * (homepage, blog, profile, FTP and custom) carry a label with flags 0.
	 */
	private void ReadWebsite()
	{
		final int type = DatI("data2");
		
		int ff = 0;
		String flag = null;
		switch (type)
		{
			case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
				flag = Dat("data3"); break;
			case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
				flag = "HOMEPAGE"; break;
			case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
				flag = "BLOG"; break;
			case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
				flag = "PROFILE"; break;
			case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
				ff = 1; break;
			case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
				ff = 2; break;
			case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
				flag = "FTP"; break;
			default:
				ff = 4; break;
		}
		Dat_ToLeaf(o.web, ff, flag);
	}

	/**
	 * Maps the postal type like ReadEmail (custom label with 0, home 1, work 2, others 4), then
	 * builds the address parts. When zip, city and country are all empty, the street column is
	 * taken to hold the whole address. It is then split with util.GetAddrParts, and the unsplit
	 * text is kept as the adr_label leaf, which dat_elem_assign and CheckLabelPostal later compare
	 * against.
	 */
	private void ReadPostal()
	{
		final int type = DatI("data2");
		
		int ff;
		String flag = null;
		switch (type)
		{
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
				flag = Dat("data3");
				ff = 0; break;
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
				ff = 1; break;
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
				ff = 2; break;
			default:
				ff = 4; break;
		}
		
		dat_addr da = new dat_addr();
		da.addr    = DatK(o.adr_street.field);
		da.zip     = DatK(o.adr_zip);
		da.city    = DatK(o.adr_city);
		da.country = DatK(o.adr_country);
		
		util_con cc = this;
		if (empty(da.zip) && empty(da.city) && empty(da.country))
		{
			String full = da.addr;
			
			da = util.GetAddrParts(full);
			
			if (fDBG)
			{
				cc.DebugDB("ReadPostal", cc.Apo("full", full)+" / "+cc.Apo("type", type)+" / "+cc.Apo("label", flag)+" "+cc.Ass("flags", ff));
				cc.DebugDB("ReadPostal", cc.Apo("addr", da.addr)+" / "+cc.Ass("zip/city", da.zip)+" "+cc.Apo(da.city)+" / "+cc.Apo("country", da.country));
			}
			
			CreateLeaf(o.adr_label, full);
		}
		
		// Post box, extra line and region are copied straight from their columns. Street, city,
		// zip and country come from da, which holds the split result in the single-field case.
		Dat_ToLeaf(o.adr_pobox);
		Dat_ToLeaf(o.adr_addtl);

		CreateLeaf(o.adr_street, da.addr,    ff, flag);
		CreateLeaf(o.adr_city, da.city);
		Dat_ToLeaf(o.adr_reg);
		CreateLeaf(o.adr_zip, da.zip);
		CreateLeaf(o.adr_country, da.country);
	}
	
	/**
	 * Before API 14 this returns 96. From API 14 on it reads DISPLAY_MAX_DIM from the provider,
	 * and returns 0 when the query gives no cursor; UpdateBLOB then treats the size as unknown and
	 * uses perc * 10.
	 */
	private static int getMaxContactPhotoSize()
	{
	    if (!custom.sdk14_plus()) return 96;
	    
	    Uri uri = ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI;
	    String    proj[] = {
	    		   ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM
    		   };

    	Cursor rc = util_base.appResolver.query(uri, proj, null, null, null);
    	if (rc != null)
	    try
        {
    	    rc.moveToFirst();
    	    return rc.getInt(0);
        }
	    finally
        {
    	    rc.close();
        }
        return 0;
	}

	/**
	 * Opens the full-size photo file with the given id for reading. An IOException yields null,
	 * which HandleLargePhotos treats as no large photo.
	 */
	private static InputStream openDisplayPhoto(long photoFileId) 
	{
	    Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);
    	try
		{
    		return util_base.appResolver.openAssetFileDescriptor(photoUri, "r").createInputStream();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Reads the full-size photo whose file id is in data14 of the photo row, copying the stream in
	 * 4096-byte chunks into one array. It returns null before API 14, when the id is 0 or
	 * negative, when no stream opens, or when an exception is thrown before the array is built;
	 * ReadBLOB then falls back to the thumbnail column.
	 */
	private byte[] HandleLargePhotos()
	{
		if (!custom.sdk14_plus()) return null;
		
        byte[] blob = null;
		try
		{
			int id = DatI("data14");
			if (fDBG) DebugDB("HandleLargePhotos", Ass("id", id));
		
			if (id <= 0) return null;
			
		    long cID = id;
		    InputStream is = openDisplayPhoto(cID);
		    if (fDBG) DebugDB("HandleLargePhotos", Ass("id", cID)+" "+Bo("found", is != null));
		    if (is != null) 
		    {
		        ByteArrayOutputStream output = new ByteArrayOutputStream();
		    	final byte[] buf = new byte[4096];

		    	int read;
		    	while ((read = is.read(buf, 0, buf.length)) != -1) 
		    	{
		    		output.write(buf, 0, read);
		        }
		    	output.flush();
		        
		    	blob = output.toByteArray();

		    	if (fDBG) DebugDB("HandleLargePhotos", Apo(fFN)+" / "+Ass("size", Len(blob)));
		    	
		        is.close();
		    }
		}
		catch (Exception e)
		{
			DebugStack("HandleLargePhotos", e);
		}
		
		return blob;
	}
	
    /**
     * Writes the bitmap's width and height into ow and oh; when photo is null they stay as they
     * were.
     */
    private void getWH(byte[] b, Bitmap photo, INT ow, INT oh)
    {
		if (photo != null)
		{
			ow.i = photo.getWidth(); 
			oh.i = photo.getHeight();
		}
		
		if (fDBG)
    	{
    		DebugDB("getWH", "bitmap: "+len_(Len(b))+" / "+Ass("w", ow)+" / "+Ass("h", oh));
    	}
    }
	
    /**
     * pMode is the profile photo mode, or maxMode (the last mode recorded for the account) when
     * the profile has none. A mode of 0 or less reads no photo, 1 keeps the stored bytes, and 2
     * re-encodes them as JPEG at quality 100. The bytes go into the leaf only when the profile
     * mode itself is non-zero, so with the fallback mode the leaves carry the size and type but no
     * bytes.
     */
    private void ReadBLOB(int leaf, int arrN, int typeN, int maxMode, boolean forceConfig)
    {
        final int pMode = profile.photoMode != 0 ? profile.photoMode : maxMode;
        
  		byte[] b = null;
  		int    l = 0;
  		
  		try
  		{
  			if (fDBG) DebugDB("ReadBLOB", "pMode: "+Ass("prof/last", profile.photoMode)+"/"+maxMode+" "+Ass("now", pMode));

			if (pMode <= 0) 
	  		{
	  			b = null;
	  		}
	  		else
	  		{
	      		// The full-size photo is tried first when profile.largePhotos() holds. Otherwise,
	      		// or when it gives nothing, the thumbnail column registered for the photo leaf is
	      		// read.
	      		b = profile.largePhotos() ? HandleLargePhotos() : null;
	      		if (b == null) b = fCur.getBlob(fCur.getColumnIndex(oDatKey[leaf]));
	  		
	      		Bitmap photo = null;
	      		if (b != null)
	      		{
	                // Decoding is needed only for the JPEG conversion and for the debug size
	                // output.
	                if ((pMode == 2) || fDBG) 
	                	photo = BitmapFactory.decodeByteArray(b, 0, b.length);
	                
	                if (fDBG)
	                	getWH(b, photo, Int(), Int());
	                
	                if (pMode == 2) 
	        		{
	        			ByteArrayOutputStream blob = new ByteArrayOutputStream();
	        	        photo.compress(Bitmap.CompressFormat.JPEG, 100, blob);
	        	        b = blob.toByteArray();
	        		}
	                
	                l = b.length;
	                
	                if (fDBG)
	                	DebugDB("ReadBLOB", Ass("len", l));
	      		}
	  		}
  		}
  		catch (Exception e)
  		{
  			DebugStack("ReadBLOB", e);
  		}
  		
  		// Example: pMode 2 with 5000 bytes gives "JPG", while any mode that read no bytes gives
  		// "PNG" because l stays 0.
  		String t = (pMode == 1 ? "PNG"
     			  : (pMode == 2 ? "JPG" : "")
  		          );

  		if (l == 0)
  			t = "PNG";

  		byte[] bb = null;
  		if (profile.photoMode != 0)
  			bb = b;
  		
        // The size and type leaves are added only when CreateLeaf reports true. With forceConfig
        // the length is also added to the client byte total.
        if (CreateLeaf(leaf, fIndM, "", bb))
  	    {
  	    	if (l > 0)
  	    		CreateLeaf(arrN, l);
  	    	CreateLeaf(typeN, t);
  	    	
            if (forceConfig)
            {
          		fDS.cli.bytesBLOB += l;
          	    if (fDBG) DebugDB("ReadBLOB", Ass("len", l)+" / "+Ass("tot", fDS.cli.bytesBLOB));
            }
  	    }
	}
	
    /**
     * Stores the photo as PNG, scaled so that neither side exceeds max. At 100 percent, max is the
     * device display limit on API 14 and later, cached in maxPhotoSize. Otherwise, or when that
     * limit is 0, it is perc * 10, so the retries at 50, 25 and 12 give 500, 250 and 120. Returns
     * 0 when the photo is stored, skipped or cannot be decoded; after other failures it puts the
     * column as null and returns 404.
     */
    private short UpdateBLOB(ContentValues cv, int leaf, byte[] data, int perc)
    {
    	int l = Len(data),
    	    max = 0;
    	
    	if ((perc == 100) && custom.sdk14_plus())
    	{
    		if (maxPhotoSize == 0) maxPhotoSize = LargePhotoInfo();
    		max = maxPhotoSize;
    	}
    	
    	if (max == 0) max = perc * 10;
    	if (fDBG)
    	{
    		DebugDB("UpdateBLOB", Ass("photoMode", profile.photoMode)+" / "+Ass("lenB", l)
    				+" / "+Ass("max", max)+" / "+Ass("perc", perc));
    	}
    	
    	// Nothing is written when the profile keeps no photos or the BLOB is empty.
    	if ((profile.photoMode == 0) || (l == 0))
    		return 0;

		try
		{
			// smaller percentages reuse the bitmap decoded before
			if (perc == 100)
				fPhoto = BitmapFactory.decodeByteArray(data, 0, l);
			else
				fErr = 0;
			
			INT ow = Int(), oh = Int();
			getWH(data, fPhoto, ow, oh);
			
			if (fPhoto == null)
				return 0;
			
			int w = ow.i, 
				h = oh.i;
			// scale down to the maximum size, keeping the aspect ratio
			if ((w > max) || (h > max))
			{
				// Example: 1200 x 800 with max 500 takes this branch, so w becomes 500 and h
				// becomes (int)(800 / 1200.0 * 500) = 333.
				if (w > h)
				{
					double ww = h;
					double wh = w;
					w = max;
					h = (int)(ww / wh * max);
				}
				else
				{
					double ww = w;
					double wh = h;
					h = max;
					w = (int)(ww / wh * max);
				}
				if (fDBG)
					DebugDB("UpdateBLOB", "bitmap: "+Ass("newW", w)+" / "+Ass("newH", h));
				
				fPhoto = Bitmap.createScaledBitmap(fPhoto, w, h, false);
			}

			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			
			fPhoto.compress(format, 100 /*ignored for PNG*/, blob);
			byte[] r = blob.toByteArray();
			
			DebugDB("UpdateBLOB", Ass("r.length", r.length) );
			
			cv.put(oDatKey[leaf], r);
			
			return 0;
		}
		catch (OutOfMemoryError e)
		{
			DebugStack("UpdateBLOB", e);
			
			// Records 20025 in fDS.lError; control then falls through to clear the photo and
			// return 404.
			fDS.lError = 20025;
		}
		catch (NullPointerException e)
		{
			DebugStack("UpdateBLOB", e);
			// Drops the bitmap and returns 0 without writing the column.
			fPhoto = null;
			return 0;
		}
		catch (Exception e)
		{
			DebugStack("UpdateBLOB", e);
		}

		
	    fPhoto = null;

		cv.put(oDatKey[leaf], (byte[])null);
	
		return 404;
    }

	/**
	 * The group row keeps the group id in data1. When MyGroupIndex finds it among the account's
	 * groups, its name replaces the id, and a found group with an empty name drops the whole
	 * element from fRD_dat. An id that is not found is kept as text.
	 */
	private void ReadMember()
	{
		String gName = DatK(o.categories);
		
		int index = MyGroupIndex(atoi(gName), rAcc);
		if (index >= 0)
		{
			gName = GroupName(index);
			if (empty(gName))
			{
				fRD_dat.remove(fActM);
				return;
			}
		}	
		CreateLeaf(o.categories, gName);
	}

	/**
	 * Event rows keep their type in data2, read through the bday flags column; 3 and 1 are the
	 * birthday and anniversary types of ContactsContract. Birthdays fill the bday leaves and
	 * anniversaries the aniv leaves, each at its own running index. Every event of any type goes
	 * into li so that DoubleRemove can compare them later.
	 */
	private void ReadEvent(int aID, String date, list_util<bd> li, boolean doAss)
	{
		final boolean dbg = fDBG;
		
		String flags = DatK(o.bday.flags);
		boolean isBD = eq(flags, 3L);   // birthday
		boolean isAN = eq(flags, 1L);   // anniversary
	
		bd de = new bd(aID, date, atoi(flags));
		
		if (isBD)
		{
			// Only the first birthday of a contact becomes fBDAY for the birthday calendar, and
			// only when summary fields are being filled.
			if ((nBDAY == 0) && doAss)
				fBDAY = date;
			CreateLeaf(o.bday.field, nBDAY, date, null);
			Dat_ToLeaf(o.bday.flags, nBDAY);
			nBDAY ++;
		}
		if (isAN)
		{
			CreateLeaf(o.aniv.field, nANIV, date, null);
			Dat_ToLeaf(o.aniv.flags, nANIV);
			nANIV ++;
		}
		
		li.insert(de);
		if (dbg)
		{
    		String aBD = isBD && (nBDAY > 1) ? " / "+Ass("bday", nBDAY) : "",
    	           aAN = isAN && (nANIV > 1) ? " / "+Ass("aniv", nANIV) : "";
    		
			DebugDB("ReadEvent", Apo("date", date)+" / "+Ass("flag", flags)+aBD+aAN);
		}
	}
	
	@Override
	protected String MimeName(int mimeN)
	{
		return CC.N_NAME[mimeN];
	}

	/**
	 * Linear search for the mimetype string. The loop starts at 1, so 0 can mean an unknown
	 * mimetype, for which CreateMimeElem creates no element.
	 */
	private int N_Item(String item)
	{
		for (int i = 1; i < CC.N_ITEM.length; i++)
		{
			if (eq(item, CC.N_ITEM[i]))
				return i;
		}
		return 0;
	}

	/**
	 * Elements of kinds 2 to 7, 11 and 13 can repeat, so each such row gets a new element, and
	 * fIndM counts the ones already there: a third phone row finds two phones and gets fIndM 2.
	 * For any other kind, the first existing element of that kind becomes fActM and takes the new
	 * leaves. A new element is added only when none exists yet.
	 */
	@Override
	protected void Get_fActM(int mimeN, int dID)
	{
		fIndM = 0;
		
		fMergeM = false;
		for (dat_elem d : fRD_dat)
			if (mimeN == d.mimeN)
			{
				switch (mimeN)
				{
					case  2: // groups
					case  3: // organizations
					case  4: // phones
					case  5: // emails
					case  6: // websites
					case  7: // addresses
						fIndM ++;
						break;
					case 11: // notes
					case 13: // events
						fIndM ++;
						break;
					default:
						fActM = d;
						fMergeM = true;
						break;
				}
				if (fMergeM) break;
			}

		if (!fMergeM)
		{
			AddOrdered(mimeN, dID, 0);
		}
	}
	
	/**
	 * Returns false once the cursor is gone or the current row belongs to another raw contact,
	 * which ends the loop in ReadTree. When the last argument is true, the cursor is moved back so
	 * that a later moveToNext lands on that foreign row again.
	 */
	private boolean CreateMimeElem(int aID, INT dID, INT mimeN, boolean doAss) 
	{
		if (fCur == null)
		{
			this.dsCnt --;
			return false;
		}

		final int rID = DatI(0);
		if (rID != aID)
		{
			if (doAss)
				fCur.moveToPrevious();
			this.dsCnt --;
			return false;
		}
		
		Time_BEGIN("CreateMimeElem");
		
		dID.i = DatI("_id");
		
		String m = Dat(ContactsContract.Data.MIMETYPE);
		int mimeN_ = N_Item(m);

		// Mimetypes 9, 12 and 14 are recognised but get no element. mimeN still reports them, and
		// ReadTree's switch sends them to its default branch.
		if (mimeN_ != 0)
			if ( ! ((mimeN_ == 12) || (mimeN_ == 14) || (mimeN_ == 9)) )     // ignored
			{
				Get_fActM(mimeN_, dID.i);
			}
		
		mimeN.i = mimeN_;
		
		Time_END("CreateMimeElem");
		
		return true;
	}
	
	/**
	 * Debug text of the form "name:index" for a leaf.
	 */
	private String FieldInfo(int field, int arr)
	{
		return GetField(field)+":"+arr;
	}

	/**
	 * Debug text for one leaf: the BLOB size, or the quoted field name, index and value. Leaves
	 * with a negative id give "".
	 */
	private String InfoS(dat_leaf l)
	{
		if (l.l_ID < 0) return "";
		
		String s = l.l_BLOB != null ? "BLOB "+Parans(Ass("size", l.l_BLOB.length))
				                    : Apo(FieldInfo(l.l_ID, l.l_Arr), l.l_Value);
		return s+" ";
	}
	
	/**
	 * Reports whether aID is the flags id or the label id of ffl, and fills f and l for the Update
	 * call. For a flags leaf, the label is looked up among the element's leaves. For a label leaf,
	 * the flags are empty, and add is cleared when the element also has a flags leaf, so a
	 * flags-plus-label pair triggers one Update call, from the flags leaf.
	 */
	private boolean FFL_OK(dat_elem d, int aID, String v, FFL ffl, STR f, STR l, BOOL add)
	{
		add.flag = true;

		boolean fndF = (aID == ffl.flags);
		if (fndF)
		{
			f.v = v;
        	l.v = null;

        	for (dat_leaf lf : d.leaf_hd) 
    		{
				if (lf.l_ID == ffl.label) 
  				{
					l.v = lf.l_Value;
  					break;
  				}
			}
        }
		
		boolean fndL = (aID == ffl.label);
		if (fndL)
		{
			f.v = "";
			l.v = v;
        	
			for (dat_leaf lf : d.leaf_hd) 
        	{
				if (lf.l_ID == ffl.flags) 
  				{
  					add.flag = false;
  					break;
  				}
			}
        }

		if (fDBG) if (fndF || fndL)
		{
			DebugExotic("FFL_OK", Ass("aID", aID)+": "+Bo("fndF", fndF)+" "+Bo("fndL", fndL)+" "+Bo("ok", add)+" / "+Apo("flags", f)+" "+Apo("label", l));
		}
		
		return fndF || fndL;
    }
  
	/**
	 * Sends the triple-based kinds through their Update helper. Everything else, including the
	 * field leaves of triples, goes straight into cv under the column name registered for aID. The
	 * anniversary triple is checked only when the birthday triple did not match.
	 */
	private void ToCC(ContentValues cv, dat_elem d, int aID, String v)
	{
		STR f = Str(), 
			l = Str();
		BOOL add = Bool();
		String name = oDatKey[aID];
		
		if (FFL_OK(d, aID, v, o.org, f, l, add))
		{
			if (add.flag)
				UpdateOrg(cv, f.v, l.v);
		}
		else
		if (FFL_OK(d, aID, v, o.phone, f, l, add))
		{
			if (add.flag)
				UpdatePhone(cv, f.v, l.v);
		}
		else
		if (FFL_OK(d, aID, v, o.email, f, l, add))
		{
			if (add.flag)
				UpdateEmail(cv, f.v, l.v);
		}
		else
		if (FFL_OK(d, aID, v, o.web, f, l, add))
		{
			if (add.flag)
				UpdateWebsite(cv, f.v, l.v);
		}
		else
		if (FFL_OK(d, aID, v, o.adr_street, f, l, add))
		{
			if (add.flag)
				UpdatePostal(cv, f.v, l.v);
		}
		else
		if (FFL_OK(d, aID, v, o.bday, f, l, add) || FFL_OK(d, aID, v, o.aniv, f, l, add))
        {
			if (add.flag)
				UpdateEvent(cv, f.v, l.v);
        }
        else
        	ToDat(cv, name, v);
	}

	/**
	 * Hands every leaf of the read tree to the engine, sending photos through SetBuf and keeping
	 * the first error in fErr, and logs each element.
	 */
	private void TreeToEng()
	{
		for (dat_elem d : fRD_dat)
		{
			if (d.isNone()) continue;
			
    		String s = "";
    		for (dat_leaf l : d.leaf_hd) 
    		{
				if (l.l_ID < 0) continue;

				if (l.l_BLOB != null)
    			{
    			    short ret = SetBuf("PHOTO", l.l_BLOB);
    				if (fErr == 0) fErr = ret;
    			}
				else
				{
					final int p_id = l.l_ID;
					
					final boolean isEvent = d.mimeN == 13;
					
					// only the first birthday goes to the engine
					boolean isBD = isEvent && ( (p_id == o.bday.field) || (p_id == o.bday.flags) || (p_id == o.bday.label) );
					if (fDBG && isEvent)
					{
						DebugExotic("TreeToEng", Ass("d.mimeN", d.mimeN)+" / "+Bo("isBD", isBD)+" / "+Ass("lf.l_Arr", l.l_Arr) );
					}
					// Anniversary leaves have their own ids, so isBD is false for them and every
					// anniversary index passes.
					if (!isBD || (l.l_Arr == 0))
					{
						String value = l.l_Value;
						ToEng(p_id, l.l_Arr, value);
					}
				}
				s += InfoS(l);
    		}
    		DispS('R', d, s);
		}

		// When neither a first nor a last name reached the engine, an empty first name is set at
		// index 0.
		String n = Eng(o.n_first),
			   ln = Eng(o.n_last);
		if (empty(n) && empty(ln))
			SetStr(o.n_first, 0, "");
	}

	/**
	 * Logs each element of the read tree, one line per element.
	 */
	public void ShowTree()
	{
		for (dat_elem d : fRD_dat)
		{
			if (d.isNone()) continue;
			
			String s = "";
			for (dat_leaf l : d.leaf_hd) if (l.l_ID >= 0)
			{
				s += InfoS(l);
			}
			
			Log_t("ShowTree", s);
		}
	}

	/**
	 * Flushes the queued insert rows with one bulkInsert and resets the queue; an empty queue
	 * returns at once.
	 */
	private void InsertBulk()
	{
	    final int datNum = fCV_hd.size();
        if (datNum == 0)
          return;
  
		Time_BEGIN_blk("InsertBulk", "", false, false);

	    if (fDBG) DebugDB("InsertBulk", n_(datNum));
    
	    // duringInsert stays set for the length of the provider call.
	    fDS.duringInsert = true;
	    
        ContentValues[] cv_array = new ContentValues[datNum];
        int i = 0;
        for (ContentValues cv: fCV_hd)
        	cv_array[i++] = cv;
        
		long start = Now();
		
		int iRes = util_base.appResolver.bulkInsert(util.CC_URI(), cv_array);
	    
		if (fDBG) DebugDB("InsertBulk", "bulk: "+Ass("iRes", iRes)+" / "+size_(datNum));
		
	    long diff = Now() - start;
	    if (fDBG) DebugDB("InsertBulk", Ass("bulk_lim", bulk_lim)+" "+Ass("diff", diff));
	    
	    // adapt the batch size so that one bulk insert takes about 15 seconds
	    long v = bulk_lim * 15000L / diff;
	    // Example: 100 rows in 5000 ms give v = 100 * 15000 / 5000 = 300, which stays 300 under
	    // either cap. 100 rows in 60000 ms give 25, which is raised to Bulk_Min, 30.
	    bulk_lim = lim((int)v, Bulk_Min, custom.sdk14_plus() ? Bulk_Max4 : Bulk_Max);
	    if (fDBG) DebugDB("InsertBulk", Ass("bulk_lim", bulk_lim)+" "+Ass("v", v));
	    
	    fCV_hd = new ArrayList<ContentValues>();
	       
	    fDS.duringInsert = false;
	    
		Time_END_blk("InsertBulk", false, false);
	}

	
	/**
	 * Writes fUP_dat to the provider and, in update mode, deletes the rows of whatever is left in
	 * fRD_dat. Rows without an id are new: they get the raw contact id and mimetype, and are
	 * queued for bulk insert unless custom.an1X() holds or the element has a photo. All other rows
	 * go through UpdateSingleStep. Returns errB, the photo result, or 0 when fErr is set.
	 */
	private short TreeToDat(char mode)
	{
		if (fDBG) DebugDB("TreeToDat", "BEGIN");
		
		final boolean an1X = custom.an1X();

		short errU = 0,
		      errB = 0;
		
		boolean photo = false;
	    int percent;
		ContentValues cv;
		
		ListIterator<dat_elem> lit = fUP_dat.listIterator();
    	while (lit.hasNext())
    	{
    		dat_elem d = lit.next();

    		if (fDBG) DebugDB("TreeToDat", d.mimeName()+" "+Ass("dID", d.dID)+" / "+d.arrIndex);
    		
		   	cv = new ContentValues();
    		
    		photo = false;
    		String  nAss = "";
    		
    		// a photo is retried with smaller sizes until it is stored
    		for (percent = 100; percent > 10; percent /= 2)
    		{
    			for (dat_leaf l : d.leaf_hd) 
    			{
    				nAss += InfoS(l);
    				
    				if (l.l_ID < 0) continue;

    				String value = l.l_Value;
    				
    				if (l.l_ID == o.categories)
    				{
						// Category names become group ids: a known group gives its id, while an
						// unknown one is created for the account and the group list is reloaded so
						// later lookups find it. An empty id from CreateGroup is written as is.
						int gIndex = MyRowIndex(value, rAcc);
    				    String gID;
						if (gIndex >= 0)
    						gID = GroupID(gIndex)+"";			// map to id
						else
    					{
							gID = util_groups.CreateGroup(rAcc, value,
							                                "External: "+value);	// create the missing group
    						if (!empty(gID))
    						{
    							creGroup = true;
    							GetGroups();
    						}
    					}
    					if (fDBG) DebugExotic("TreeToDat", "Category: "+Apo(value)+" => "+Apo(gID));
    					value = gID;
    				}
    				
    				if (l.l_BLOB != null)
    				{
    					errB = UpdateBLOB(cv, l.l_ID, l.l_BLOB, percent);
    					photo = true;
    					continue;
    				}
    				ToCC(cv, d, l.l_ID, value);
    			}
        		
    			// A dID of 0 or less marks a row that does not exist yet; AbSpeck gives matched
    			// elements the id of the stored row.
    			boolean insertC = d.dID <= 0;
    			if (insertC)
    			{
    				ToDat(cv, ContactsContract.Data.RAW_CONTACT_ID, fRD_ID);

                    String item = CC.N_ITEM[d.mimeN];
    				ToDat(cv, ContactsContract.Data.MIMETYPE, item);
    			}
    			
    			// Photo rows never go into the queue, since the retry loop below needs the
    			// UpdateSingleStep result.
    			if (!an1X && insertC && !photo)
    				fCV_hd.add(cv);
    			else
    				errU = UpdateSingleStep(cv, mode, d, nAss, photo);

    			// The loop ends after one pass unless the element has a photo and UpdateSingleStep
    			// failed; percent then runs 100, 50, 25, 12 and stops after 12. cv is created
    			// before the loop, so a retry puts the same keys again over the earlier values.
    			if (!photo || (errU == 0)) break;
    		}
        }

		if (fDBG) DebugExotic("TreeToDat", E(errU)+" / "+Bo(photo)+" / "+fPhoto);

		// The queue is flushed here when fDS.engCRC is set or the queue has grown past bulk_lim;
		// otherwise EndW flushes it.
		if (fDS.engCRC || (fCV_hd.size() > bulk_lim)) 
		{
			InsertBulk();
		}

	    // In update mode, every element that RemoveIdentical and AbSpeck did not take out of
	    // fRD_dat, and that has a row id, is deleted by that id. A negative delete result sets
	    // fErr to 404.
	    if (mode == 'U')
	    {
	    	lit = fRD_dat.listIterator();
	    	while (lit.hasNext())
	    	{
	    		dat_elem d = lit.next();
	    		
	    		if (d.dID <= 0) continue;
	    		
	    		String s = "";
	    		Iterator<dat_leaf> bit = d.leaf_hd.iterator();
	    		while (bit.hasNext())
	    		{
	    			s += InfoS(bit.next()); 
	    		}

	    		DispS('D', d, s);

	    		Uri uri = CC_ID(d.dID);
	    		int res = util_base.appResolver.delete(uri, null, null);
	    		if (res < 0) fErr = 404;
	    		if (fDBG) DebugDB("TreeToDat", Ass("mode", 'D')+" / "+Ass("id", d.dID)+" / "+Apo("cc", uri+"") + " / "+Ass("rslt", res)+" / "+Ass("fErr", fErr));
	    	}
	    }
	    
		if (fDBG) DebugDB("TreeToDat", "END "+Ass("errB", errB));
		
		return (fErr != 0 ? 0 : errB);
	}

	/**
	 * True when each element has exactly one leaf and each leaf is a first or a last name. Values
	 * are not compared, so an update with only a first name qualifies against a stored element
	 * with only a last name.
	 */
	private boolean FirstLast_Uno(dat_elem u, dat_elem r)
	{
		int uc = u.leaf_hd.size(),
	        rc = r.leaf_hd.size();

		if ((uc != 1) || (rc != 1)) return false;

		for (dat_leaf ul : u.leaf_hd)
		for (dat_leaf rl : r.leaf_hd)
		{
			final boolean 
            uc1 = (ul.l_ID == o.n_first),
	        uc2 = (ul.l_ID == o.n_last), 
	        rc1 = (rl.l_ID == o.n_first), 
	        rc2 = (rl.l_ID == o.n_last); 

			if ((uc1 || uc2) && (rc1 || rc2)) return true;
		}
		return false;
	}

	/**
	 * True when ID is the id of the first leaf; RSearch_Identical uses this to let differing flags
	 * count as a match.
	 */
	private boolean ChkDiffFlags(String name, int ID, dat_leaf ul, dat_leaf rl)
	{
		boolean fnd = (ID == ul.l_ID);
		if (fDBG) if (fnd)
		{
			DebugDB("ChkDiffFlags", name+".flags: "+Apo(ul.l_Value)+" / "+Apo(rl.l_Value));
		}
		return fnd;
	}
  
	/**
	 * Returns 3 for equal values and 0 for differing ones. The exception is phone numbers that
	 * match once spaces are removed: 1 when the first is no longer, 2 when the second is no
	 * longer, 3 when both have the same length. Example: "555 0100" against "5550100" gives 2, and
	 * RemoveDups keeps both because only 3 counts as equal.
	 */
	private int cmp_fields(dat_leaf ul, dat_leaf rl)
	{
		int rem = 0;
		
		boolean cmp1 = eq(ul.l_Value, rl.l_Value);
		if (!cmp1)
		{
			if (ul.l_ID == o.phone.field)
			{
				String 
				       u = ReplaceAll(ul.l_Value, " ", ""),
				       r = ReplaceAll(rl.l_Value, " ", "");

				if (eq(u, r))
				{
				    int uLen = Len(ul.l_Value),
				    	rLen = Len(rl.l_Value);
				    
				    if (uLen <= rLen)
				    	rem += 1;
				    if (rLen <= uLen)
				    	rem += 2;
				    
				    if (fDBG) DebugExotic("cmp_fields", Ass("rem", rem)+": "+Apo(ul.l_Value)+" "+Apo(rl.l_Value));
				}
			}
		}
		else
			rem = 3;
		
		return rem;
	}
  
	/**
	 * Checks that every leaf of r has a leaf with the same id in u and an equal value, comparing
	 * BLOBs byte by byte. Without cut, the leaf counts must match. With cut, each matching pair is
	 * removed from both elements as it is found, so a false result can still leave earlier pairs
	 * removed. An r with no leaves returns true.
	 */
	private boolean RSearch_Identical(dat_elem u, dat_elem r, boolean strict, boolean cut)
	{
		if (!cut)
		{
			if (u.leaf_hd.size() != r.leaf_hd.size()) return false;
		}

		ListIterator<dat_leaf> rit;
		rit = r.leaf_hd.listIterator();

		boolean same = true;
		while (rit.hasNext())
		{
			dat_leaf r_lf = rit.next(),
			         u_lf;
			 
			same = false;
			
			ListIterator<dat_leaf> uit;
			uit = u.leaf_hd.listIterator();

			while (uit.hasNext())
			{
				u_lf = uit.next();

				if (u_lf.l_ID != r_lf.l_ID) continue;
				
				// Without strict, the first differing value ends the search. With strict,
				// ChkDiffFlags lets a differing flags leaf of a phone, email, web or address
				// element pass.
				if (!eq(u_lf.l_Value, r_lf.l_Value)) 
				{
					if (!strict) break;

					// in strict mode differing flags still count as identical
					boolean flags;
					switch (r.mimeN)
					{
						case 4: flags = ChkDiffFlags("tel",         o.phone.flags,  r_lf, u_lf); break;
						case 5: flags = ChkDiffFlags("email",       o.email.flags,  r_lf, u_lf); break;
						case 6: flags = ChkDiffFlags("web",         o.web.flags,    r_lf, u_lf); break;
						case 7: flags = ChkDiffFlags("adr_street",  o.adr_street.flags, r_lf, u_lf); break;
						default: flags = false; break;
					}
					if (!flags) break;
				}
				
				same = (u_lf.l_BLOB == null) && (r_lf.l_BLOB == null);
				if (!same)
				{
					if ((u_lf.l_BLOB == null) || (r_lf.l_BLOB == null)) break;

					int bio_l = r_lf.l_BLOB.length;
					if (u_lf.l_BLOB.length != bio_l) break;

					same = true;
					for (int i = 0; i < bio_l; i++)
						if (r_lf.l_BLOB[i] != u_lf.l_BLOB[i])
						{
							same = false;
							break;
						}
				}
				if (same && cut)
				{
					rit.remove();
					uit.remove();
				}					
				break;
			}
			
			if (!same) return false;
		}

		return same;
	}

	/**
	 * Removes elements with no leaves from main. With rename, a photo element whose single leaf is
	 * the photo type also counts as empty. Name elements are kept unless finer is set.
	 */
	private void RemoveEmpty(LinkedList<dat_elem> main, boolean finer, boolean rename)
	{
		dat_leaf l;
		
		for (ListIterator<dat_elem> li = main.listIterator(); li.hasNext();)
		{
			dat_elem u = li.next();
		
			int  c = u.leaf_hd.size();
			boolean empty = (c == 0);
			
			// a photo with only its type left counts as empty
			if (!empty && rename && (u.mimeN == 8) && (c == 1))
			{
				l = u.leaf_hd.get(0);
				
				empty = l.l_ID == o.photo_type;
			}
			
			if (empty && u.isName() && !finer)
			{
				empty = false;
			}
			
			if (empty)
			{
				li.remove();
			}
		}
	}

	/**
	 * Collects each phone number in side, with its row id in iInfo.
	 */
	private list_STR TelList(LinkedList<dat_elem> side)
	{
		list_STR li = new list_STR();
		for (dat_elem d : side)
		{
			if (d.mimeN != 4)
				continue;
			
			for (dat_leaf l : d.leaf_hd)
			{
				if (l.l_ID != this.o.phone.field) continue;
				
				li.insert(StrI(l.l_Value, d.dID));
			}
		}
		
		return li;
	}

	/**
	 * Strips spaces and hyphens before numbers are compared, so "555-01 00" becomes "5550100".
	 */
	private String Redu(String s)
	{
		return ReplaceAll(ReplaceAll(s, " ", ""), "-", "");
	}
	
	/**
	 * Finds phone rows whose numbers are equal once spaces and hyphens are stripped. Of each pair
	 * it moves into dtLi the shorter text, or on equal length the one with the lower row id. Those
	 * elements leave side here, and Del_dtLi deletes their rows in EndW. Example: for "555 0100"
	 * (id 7) and "5550100" (id 9), id 9 is picked in either order, so "555 0100" stays.
	 */
	private void RemoveDupTel(LinkedList<dat_elem> side)
	{
		list_STR li = TelList(side);
		if (li.size() <= 1) return;
		
		boolean found = false;
		for (STR s1 : li.li)
		{
			String r1 = Redu(s1.v);
			
			for (STR s2 : li.li)
			{
				if (s1.iInfo == s2.iInfo) continue;
				
				if (!eq(r1, Redu(s2.v)))
					continue;

				// Assigning s2 only changes the local loop variable; it chooses which entry is
				// inserted and leaves the list untouched.
				int cmp = cmp(Len(s1), Len(s2));
				if ( (cmp < 0) || ((cmp == 0) && (s1.iInfo < s2.iInfo))) 
					s2 = s1; 

				dtLi.insertUnique(s2);	
				found = true;
			}
		}
		
		if (!found) return;
		
		// dtLi also holds entries from earlier contacts of this pass; only entries whose id
		// matches an element of side remove anything here.
		for (STR s1 : dtLi.li)
		{
			for (ListIterator<dat_elem> lit = side.listIterator(); lit.hasNext();)
			{
				dat_elem d = lit.next();

				if (s1.iInfo != d.dID) continue;
				
				lit.remove();
				break;
			}
		}
	}

	/**
	 * Drops a later element when it repeats an earlier element of the same kind leaf for leaf;
	 * name elements are never used as the earlier element.
	 */
	private void RemoveDups(LinkedList<dat_elem> main)
	{
		dat_elem c, g;
		dat_leaf g_lf, c_lf;
		
		for (ListIterator<dat_elem> gi = main.listIterator(); gi.hasNext();)
		{
			g = gi.next();
			
			if (g.isName()) continue;
			
			int gIdx = gi.nextIndex();
			ListIterator<dat_elem> ci = main.listIterator(gIdx);
			while (ci.hasNext())
			{
				c = ci.next();

				if (c.mimeN != g.mimeN) continue;

				ListIterator<dat_leaf> gli, cli;
				gli = g.leaf_hd.listIterator();
				cli = c.leaf_hd.listIterator();

				boolean remC = false;
				 int rem, cnt = 0;
				while (true)
				{
					boolean gNext = gli.hasNext();
					
					if (gNext == cli.hasNext())
					{
						if (!gNext)
							remC = true;     // all leaves equal
						else
						{
							g_lf = gli.next();
							c_lf = cli.next();
							
							rem = cmp_fields(g_lf, c_lf);
							if (fDBG) if (rem > 0)
							{
								cnt ++;
								DebugExotic(" RemoveDups", ic_(cnt)+Ass("rem", rem)+": "+Apo("g_lf", g_lf.l_Value)+" / "+Apo("c_lf", c_lf.l_Value));
							}
							
							if (rem == 3) continue;
						}
					}

					if (remC)
					{
						if (fDBG) DebugDB(" RemoveDups", Ass("EQUAL: mime", g.mimeName()));
						// ci last returned c, so ci.remove() removes the later element c and keeps
						// g. A pair is a duplicate only when every leaf pair gives 3 and both have
						// the same leaf count. Phones differing only in spaces give 1 or 2 and are
						// kept.
						ci.remove();
					}
					break;
				}
			}
			// ci.remove changes the list behind gi, so gi is rebuilt at the position it had
			// reached; otherwise its next call would throw ConcurrentModificationException.
			gi = main.listIterator(gIdx);
		}
	}
	
	/**
	 * True when u equals the first two words of r in reverse order, such as "Lee Ann" against "Ann
	 * Lee"; any words after the second are ignored.
	 */
	private boolean swap_fn(String r, String u)
	{
		tokens tok_r = new tokens(r);  // given name/family name
		
		String r_g = tok_r.NextStr(),
			   r_f = tok_r.NextStr(),		
			   r0 = r_f + " " + r_g,
			   u0 = u;

		return eq(r0, u0);
	}

	/**
	 * "3" and "1" are the birthday and anniversary type codes read in ReadEvent.
	 */
	private boolean valid_bd_an(String v)
	{
		return eq("3", v) || eq("1", v);
	}
	
	private boolean bd_an(String u, String r)
	{
		return valid_bd_an(u) || valid_bd_an(r);
	}

	/**
	 * True when is_0 holds for the first value and the second is empty.
	 */
	private boolean zeroEmp(String u, String r)
	{
		return is_0(u) && empty(r);
	}

	/**
	 * True when any address part other than the street has a value, that is, when the incoming
	 * address comes split into fields.
	 */
	private boolean multiU(dat_elem u)
	{
		for (dat_leaf l : u.leaf_hd) 
		{
			int ID = l.l_ID;

			if (empty(l.l_Value)) continue;
			
			if ( (ID == o.adr_pobox) ||
				 (ID == o.adr_addtl) ||
				 (ID == o.adr_city) ||
				 (ID == o.adr_reg) ||
				 (ID == o.adr_zip) ||
				 (ID == o.adr_country) )
				return true;
		}
		return false;
	}
  
	/**
	 * Pairs incoming element u with stored element r, and u takes r's row id so that TreeToDat
	 * updates that row. Incoming leaves that match the stored value, or differ only in a tolerated
	 * way, are removed so they are not written. Stored leaves with no counterpart in u are added
	 * to u with an empty value, so the update writes those columns empty; the ids in simple are
	 * the exception.
	 */
	private void dat_elem_assign(dat_elem u, dat_elem r)
	{	
		boolean  originM = multiU(u);
		
		u.dID = r.dID;

		boolean fnd;
		boolean remove = false;
		
		String lDisp = null;
		for (dat_leaf r_lf : r.leaf_hd)
		{
			int ID = r_lf.l_ID;
			String value = r_lf.l_Value;
			 
			boolean simple = (ID == o.fn) || (ID == o.bday.flags) || (ID == o.adr_label) || (ID == o.adr_street.flags);
			
			fnd = false;
			remove = false;

			ListIterator<dat_leaf> uit;
			uit = u.leaf_hd.listIterator();

			while (uit.hasNext())
			{
				dat_leaf u_lf = uit.next();
				if (u_lf.l_ID != ID) continue;
				
				if ((u_lf.l_BLOB == null) && (r_lf.l_BLOB == null))
				{
					String u_value = u_lf.l_Value;
					
					remove = eq(value, u_value);
					// Tolerated differences: a differing full name is dropped unless the incoming
					// name is the stored one with its first two words swapped. A differing event
					// type is dropped unless either side is a birthday or anniversary code. Street
					// flags are dropped when is_0 holds for the stored side and the incoming one
					// is empty. An empty stored street matches when the incoming street equals the
					// stored address label.
					if (!remove)
					{
						if (ID == o.fn)
							remove = !swap_fn(value, u_value);
						else
						if (ID == o.bday.flags)
							remove = !bd_an(value, u_value);
						else
						if (ID == o.adr_street.flags)
							remove = zeroEmp(value, u_value);
						else
						if ((ID == o.adr_street.field) && empty(value) && !empty(lDisp))
							remove = eq(lDisp, u_value);
					}
					
					if (ID == o.adr_street.field) if (fDBG) DebugExotic("dat_elem_assign", Ass("rID", ID)+": "+Apo("u", u_value)+" / "+Apo("r", value)+" / "+Apo("l", lDisp)+" / "+Bo("rem", remove));
					if (remove)
					{
						u.leaf_hd.remove(u_lf);
					}
				}
				
				fnd = true;
				break;
			}
			
			// lDisp takes the stored label only when the incoming address has no separate parts.
			// Only street leaves after the label leaf can use it; ReadPostal adds the label before
			// the street.
			if (ID == o.adr_label)
			{
				if (!originM) lDisp = value;
				
				if (fDBG) DebugExotic("dat_elem_assign", Ass("rID", ID)+": "+Apo("r", value)+" "+Bo("fnd", fnd)+" "+Bo("isM", originM));
			}
			
			if (fnd || simple) continue;
			
			dat_leaf u_lf = new dat_leaf(r_lf.l_ID, u.arrIndex, "", null);
			
			u.leaf_hd.add(u_lf);
		}
	}  
  
	/**
	 * When the stored address was split from one string (it has an adr_label leaf), stored street,
	 * zip, city and country values equal to the incoming ones are blanked in r. AbSpeck runs this
	 * before dat_elem_assign.
	 */
	private void CheckLabelPostal(dat_elem u, dat_elem r)
	{
		boolean fnd = false;
		for (dat_leaf r_lf : r.leaf_hd)
		{
			if (r_lf.l_ID == o.adr_label)
			{
				fnd = true;
				break;
			}
		}
		if (!fnd) return;
		
		for (dat_leaf u_lf : u.leaf_hd)
		{
			int ID = u_lf.l_ID;
			if (
				  (ID == o.adr_street.field) ||
				  (ID == o.adr_zip) ||
				  (ID == o.adr_city) ||
				  (ID == o.adr_country) 
			   ) 
			{
				for (dat_leaf r_lf : r.leaf_hd)
				{
					if (ID != r_lf.l_ID) continue;

					if (eq(r_lf.l_Value, u_lf.l_Value))
					{
						r_lf.l_Value = "";
						break;
					}
				}
			}
		}
	}  
  
	/**
	 * Removes pairs of incoming and stored elements of the same kind that are identical; name
	 * elements take part only when finer is set. In strict mode the cut pass then removes matching
	 * leaves from both sides. Two name elements that are then left with a single first or last
	 * name leaf each are dropped together. Empty elements are cleared from both lists at the end.
	 */
	@Override
	protected void RemoveIdentical(boolean finer, boolean strict)
	{		
		ListIterator<dat_elem> ulit = fUP_dat.listIterator(),
				               rlit;
		
		dat_elem u,
				 r;

		boolean remove, 
				nm, rem;
		
		while (ulit.hasNext())
		{
			u = ulit.next();
			nm = u.isName();
			
			// isNone elements are removed here from fUP_dat, and from fRD_dat during the inner
			// scan.
			if (u.isNone())
			{
				ulit.remove();
				continue;
			}
			
			rlit = fRD_dat.listIterator();
	
			while (rlit.hasNext())
			{
				r = rlit.next();

				if (r.isNone())
				{
					rlit.remove();
					continue;
				}
				
				if (u.mimeN != r.mimeN) continue;

				if (finer || !nm)
				{
					if (RSearch_Identical(u, r, strict, false))
					{
						if (fDBG) DebugDB("RemoveIdentical", Ass("mimeN", u.mimeN));
						ulit.remove();
						rlit.remove();
						break;
					}
				}
				
				if (!strict) continue;
				
				remove = RSearch_Identical(u, r, strict, true);
				if (fDBG) DebugDBE("RemoveIdentical", Bo("cut", remove)+" "+Ass("mimeN", u.mimeN), !remove);
				
				if (!nm) continue;
				
				rem = FirstLast_Uno(u, r);
                	
				if (rem)
				{
					ulit.remove();
					rlit.remove();
					break;
				}
			}
		}
		RemoveEmpty(fRD_dat, finer, !finer);
		RemoveEmpty(fUP_dat, finer, false);

		if (fDBG) DebugDB("RemoveIdentical", "done");
	}
  
	/**
	 * Compares leaves pairwise in order and stops at the end of the shorter list, so [a] and [a,
	 * b] count as equal.
	 */
	private boolean EqMulti(dat_elem u, dat_elem c)
	{		
		ListIterator<dat_leaf> gli, cli;
		gli = u.leaf_hd.listIterator();
		cli = c.leaf_hd.listIterator();

		dat_leaf g_lf, c_lf;
		while (gli.hasNext() && cli.hasNext())
		{
			g_lf = gli.next();
			c_lf = cli.next();

			if (g_lf.l_ID != c_lf.l_ID) return false;
			
			if (!eq(g_lf.l_Value, c_lf.l_Value)) return false;
		}

		return true;
	}

	/**
	 * Within fUP_dat, removes an element when a later element of the same kind matches it by
	 * EqMulti. After each removal the kind is scanned again from the start, because ci.remove
	 * invalidates ui.
	 */
	private void RemoveMulti()
	{
		if (fDBG) DebugDB("RemoveMulti", "BEGIN");
		
		{
			boolean restart;

			ListIterator<dat_elem> ui;
			dat_elem c, u;
			  int    i = 0;
			  
    		for (int mime = 1; mime < CC.N_ITEM.length; mime ++)
			{
    			if (fDBG) DebugExotic("RemoveMulti", n_(mime));
    			
    			ui = fUP_dat.listIterator();

    			while (true)
    			{
    				restart = false;
    				
    				i = 0;
    				while (ui.hasNext())
					{
    					u = ui.next();
    					
    					if (mime != u.mimeN) continue;

    					if (fDBG) DebugDB("RemoveMulti", Ass("u.mimeN", u.mimeN)+" / "+i_(i));
    					
    					if (i > 0)                    // compare with the earlier elements of this type
    					{
    						if (fDBG) DebugDB("RemoveMulti", n_(mime)+" / "+i_(i));
    						for (dat_leaf c_lf : u.leaf_hd)
    							if (fDBG) DebugDB("RemoveMulti", "  "+Ass("id", c_lf.l_ID)+" / "+Ass("arr", c_lf.l_Arr)+" / "+Apo("v", c_lf.l_Value));
    						
    						ListIterator<dat_elem> ci = fUP_dat.listIterator();
    						int j = 0;

    						while (ci.hasNext())
    						{
    							c = ci.next();

    							if (mime != c.mimeN) continue;

    							// c has reached u, so every earlier element of this kind has been
    							// compared.
    							if (u == c) break;          // matrix half done
    							
    							boolean same = EqMulti(u, c);
    							
    							if (fDBG) DebugDB("RemoveMulti", i_(i)+" "+j_(j)+" / "+Bo("u==c", u == c)+" / "+Bo("eq", same));
    							if (same)
    							{
    								ci.remove();
    								restart = true;
    								break;
    							}
								j ++;
    						}
    					}
						i ++;
						
						if (restart)
							break;
					}
    				
    				if (restart)
    				{
    			        ui = fUP_dat.listIterator();
    					if (fDBG) DebugExotic("RemoveMulti", "restart");
    					continue;
    				}
    				break;
    			}
    		}
		}

		if (fDBG) DebugDB("RemoveMulti", "END");
	}
	
	/**
	 * Removes identical elements, then pairs each remaining incoming element with the first
	 * remaining stored element of the same kind. dat_elem_assign gives the incoming element the
	 * stored row id, and the stored element leaves fRD_dat. TreeToDat then updates that row
	 * instead of deleting it and inserting a new one.
	 */
	private void AbSpeck()
	{
		RemoveIdentical(false, false);

		for (int mime = 1; mime < CC.N_ITEM.length; mime ++)
		    for (dat_elem u : fUP_dat)
		{
			if (mime != u.mimeN) continue;

    	    for (dat_elem r : fRD_dat)
    	    {
    	    	if (mime != r.mimeN) continue;
    	    	
    	    	if (mime == 7)
    	    	{
        	    	CheckLabelPostal(u, r);
    	    	}

    	    	int size = u.leaf_hd.size();
    	    	if (fDBG) DebugExotic("AbSpeck", Ass("MIME", mime)+" / "+size_(size));

    	    	if (fDBG) DebugDB("AbSpeck", "u: "+u.disp());
    	    	
    			dat_elem_assign(u, r);

    			// An incoming name element that had no leaves breaks off here, leaving the stored
    			// name element in fRD_dat.
    			if (size <= 0)
    			{
    				if (mime == 1) break;
    			}
    			
    			if (fDBG) DebugDB("AbSpeck", "u: "+u.disp());
    			if (fDBG) DebugDB("AbSpeck", "r: "+r.disp());
    			
    			if (fDBG) DebugDB("AbSpeck", "r remove "+Ass("MIME", mime) + " " + dat_elem.mimeName(mime));
    			
    			// The break right after the removal keeps the for-each over fRD_dat from advancing
    			// over the changed list.
    			fRD_dat.remove(r);
    			
    			break;
    	    }
		}
	}

	/**
	 * Used for notes. A first pass sets mimeN to 0 on each element whose ID leaf is empty or equal
	 * to the previous non-empty value, and counts the rest. With two or more left, the first keeps
	 * its leaf; when addilit is set, the values of the others are appended to it after "\n", and
	 * they are set to 0 too. Example: notes "a", "a", "b" give "a\nb", while "a", "b", "a" give
	 * "a\nb\na", since only neighbours are compared.
	 */
	private void Merger(int mimeN, int ID, boolean addilit)
	{
		ListIterator<dat_elem> ci = fRD_dat.listIterator();
		boolean eq;
		String std = "";
		int i = 0;
       
    	while (ci.hasNext())
    	{
    		dat_elem c = ci.next();

    		eq = false;
    		if (c.mimeN == mimeN)
    		{
				Iterator<dat_leaf> it = c.leaf_hd.iterator();
				while (it.hasNext())
				{
					dat_leaf lf = it.next();
					if (lf.l_ID != ID) continue;
					
					if (empty(lf.l_Value))
						eq = true;
					else
					{
						eq = eq(lf.l_Value, std);
						std = lf.l_Value;
					}
					break;
				}
		    	if (!eq)
	    			i ++;
    		}
    		
    		if (eq)
    		    c.mimeN = 0;
        }
    	
    	boolean NE = (i > 1);
    	if (!NE) return;
    	
		ci = fRD_dat.listIterator();
		dat_leaf g = null;
		
    	i = 0;
    	while (ci.hasNext())
    	{
    		dat_elem c = ci.next();

    		boolean del = false;
    		if (c.mimeN == mimeN)
    		{
				Iterator<dat_leaf> it = c.leaf_hd.iterator();
				while (it.hasNext())
				{
					dat_leaf lf = it.next();
					if (lf.l_ID != ID) continue;
					
					if (i == 0)
						g = lf;
					else
					{
						if (addilit)
						{
							g.l_Value += "\n" + lf.l_Value;
						}
						del = true;
					}
					i ++;
					break;
				}
    		}
    		
    		if (del)
	    		    c.mimeN = 0;
        }
	}

	/**
	 * Counts the org label leaves up to position nIndex of fRD_dat whose label, after CutIndex,
	 * equals st. At nIndex the label is blanked when the contact has just one organisation, and
	 * becomes st plus "_" and the count when it is not the first use. So two organisations
	 * labelled "Work" end as "Work" and "Work_2".
	 */
	private void NthV(String st, int nIndex, int max)
	{
		int avail = 0;
		for (int curr = 0; curr <= nIndex; curr ++)
		{
			dat_elem c = fRD_dat.get(curr);

			if (!c.isOrg()) continue;
				
			for (dat_leaf lf : c.leaf_hd)
			{
				if (lf.l_ID != o.org.label) continue;

				if (CutIndex(lf.l_Value).equals(st))
					avail ++;
				
				if (curr == nIndex)
				{
					if (max == 1) 
						lf.l_Value = "";
					if (avail > 1)
						lf.l_Value = st + "_" + avail;
					return;
				}
			}
		}
	}

	/**
	 * nIndex counts every element, not only organisations, because NthV reads fRD_dat by position.
	 */
	private void Unique_Org()
	{
		int nIndex = 0;
		int max    = 0;
    	for (dat_elem c : fRD_dat)
    	{
			if (c.isOrg())
				max ++;
    	}
    	if (max == 0) return;

    	for (dat_elem c : fRD_dat)
    	{
    		if (c.isOrg())
			{
				for (dat_leaf lf : c.leaf_hd)
				{
					if (lf.l_ID != o.org.label) continue;

					NthV(lf.l_Value, nIndex, max);
				}
			}
    		nIndex ++;
    	}
    	return;
	}

	/**
	 * Returns the number IntOf gives for name, or -1 when fDS does not report it in use.
	 */
	private int isInUse(String name)
	{
		int n = IntOf(name);
		if (!fDS.inUse(n))
		{
			n = -1;
		}
		return n;
	}

	/**
	 * Calls fDS.inUse_seal for each account, passing whether isInUse accepts its first column, and
	 * logs the outcome.
	 */
	private void DispAcc()
	{
		if (fDBG) DebugBlock("DispAcc");
		
		dat_arr accs = fDS.accs;
		int cntN = accs.cntN();
		for (int i = 0; i < cntN; i ++)
		{
	    	String name = accs.get(1, i),
	    		   type = accs.Dat_Typ(i);
	    	
	    	int n = isInUse(accs.get(0, i));
	    	boolean bo = fDS.inUse_seal(i, n >= 0);
	    	if (fDBG) DebugDBE("DispAcc", Ass("i", i)+" "+Bo(bo)+" "+Apo("name", name)+" "+Apo("type", type)+(bo ? " "+Ass("n", n) : ""), !bo);
		}    	    		

		if (fDBG) DebugEndBlock("DispAcc");
	}
	  
	/**
	 * Rebuilds the group lists of the accounts in use and logs their groups; StartW runs this
	 * after a group was created.
	 */
	private void PrepMemberLists()
	{
		for (int i = 0, len = fDSi.d_len(); i < len; i ++)
		{
			if (!fDSi.inUse(i)) continue;
			
			CreateGroupsList(fDSi.acc(i).sel(), i);
			DispGroupElems(i);
		}
	}
	
	/**
	 * Opens one data cursor per account index that is in use and separated as in use, and, with
	 * changedOnly, has changes in the hash. Each cursor goes into fRN_Array and its row count into
	 * dsTot. Rows are sorted by raw contact id, mimetype and row id, so all rows of a contact lie
	 * together; CreateMimeElem and CatchNext rely on that, as they stop at the first row of
	 * another contact. Returns 20063 or 20059 when no account qualifies, otherwise 0.
	 */
	private short PrepCursors(boolean changedOnly)
	{
		Time_BEGIN("PrepCursors");
		
		if (fDBG) DebugBlock("PrepCursors");
		
		ds_reset();
		rawTot = 0;

		provisioning.BelbeLor_Only(fDS, true, this);
        
		boolean bo, seal;
		int sCnt, i, chg, del, n = 0;
		String selI;

		sCnt = 0;
		for (i = 0; i < fDSi.d_len(); i ++)
        {
        	// Slots of skipped accounts stay null.
        	fRN_Array[i] = null;

        	seal = fDSi.inUse(i) && fDS.sepa_inUse(i);
        	if (seal) { sCnt ++; }
        	if (fDBG) DebugDBE("PrepCursors", ic_(i)+ Ass("seal1", fDS.sealed_1)+" / "+Bo("inUse", seal) + " / "+n_(sCnt), !seal);
        	
        	account a = fDSi.acc(i);
        	if (a != null) a.inUse = seal; 
        	
        	chg = HIF_cnt(a, 'C');
        	del = HIF_cnt(a, 'D');
    		bo = (chg > 0) || !changedOnly;
        	
        	String sn = "";
        	if (seal && bo)
        	{
        		try
        		{
        			selI = a.selI();

        			// The cleanup and the raw count run only when durEND is false and
        			// custom.an22_plus() holds; the count goes into rawTot and a.nCnt.
        			if (!durEND && custom.an22_plus()) 
					{
    					// remove the deleted raw contacts of this account
    					Uri uri = util.SyncAdapterUri(util.CC_RAW_URI(), a, true);
    					String w = util.QD1(selI);

			    		Time_BEGIN("PrepCursors raw");
			    		Cursor rc = util_base.appResolver.query(uri, ACC_PROJ, w, null, null);
			    		Time_END("PrepCursors raw");
			    		
			    		int c = rc != null ? rc.getCount() : 0;
			    		if (rc != null) rc.close();
			    		
			    		int iRes = -1;
			    		if (c > 0)
			    		{
			    			// duringCleanup stays set for the length of the delete call.
			    			fDS.duringCleanup = true;
			    			Time_BEGIN("PrepCursors delete");
			    			iRes = util_base.appResolver.delete(uri, w, null);
			    			Time_END("PrepCursors delete");
			    			fDS.duringCleanup = false;
			    		}
    					
    					if (c > 0)
			    		{
    						DebugDB("PrepCursors", uri+": remove # deleted items: "+iRes+" / "+Ass("cnt", (long) c), true);
			    		}
        				
			    		Time_BEGIN("PrepCursors tot");
						rc = util_base.appResolver.query(uri, ACC_PROJ, selI, null, null);
			    		Time_END("PrepCursors tot");
			    		if (rc != null)
			    		{
			    		    int cnt = rc.getCount();
					    	if (selI != null) rawTot += cnt;
			    			rc.close();
			    			
			    			if (a != null) a.nCnt = cnt;
			    		}
					}

    	    	    CreateGroupsList(selI, i);

        	    	String s = "raw_contact_id ASC, mimetype ASC, _id ASC";

		    		Time_BEGIN("PrepCursors query");
		    		Cursor c = util_base.appResolver.query(util.CC_URI(), CC.PROJ, selI, null, s);
		    		if (c != null)
		    		{
				    	int count = c.getCount();
				    	sn = " / "+Ass("cnt", count);
				    	
				    	fRN_Array[i] = c;
				    	
				    	n ++;
				    	dsTot += count;
		    		}
		    		Time_END("PrepCursors query");
				} 
				catch (Exception e)
				{
				    // An account whose queries fail is logged and skipped, leaving its cursor slot
				    // null.
				    DebugDB("StartDataRead", e.getMessage());
				}
			}
			
			if (fDBG) DebugDBE("PrepCursors", Bo(seal)+(seal ? Bo(bo, 'v') : " ")+ " "+Ass("n", i)+" / "+Ass("chg", chg)+" / "+Ass("del", del)+" "+a.disp()+sn, !seal);

			if (seal && bo)
			{
				DispGroups(i);
				DispGroupElems(i);
			}
        }

		if (fDBG)
		{
			DebugEndBlock("PrepCursors");
			DebugDB("PrepCursors", Ass("noMatchIndex", fDS.u.noMatchIndex));
			DebugDB("PrepCursors", Ass("# of accounts", n));
		}

		disp_dsTot();

		Time_END("PrepCursors");

		if (sCnt == 0)
		{
			if (fDS.i_sp_active()) return 20063;
			else
			               return 20059;
		}

		return 0;
	}

	/**
	 * Fetches the maximum photo size and logs it.
	 */
	private int LargePhotoInfo()
	{
		int max = getMaxContactPhotoSize();
		if (fDBG) DebugExotic("LargePhotoInfo", size_(max));
		return max;
	}
	
	/**
	 * Prepares a read pass. It resets the batch size and group flag, fetches the photo limit,
	 * creates the list holders and cursors, and loads the hashes when they are enabled. Returns
	 * the PrepCursors code, dbN + 20070 for a normal sync with no data rows, 20054 when hash
	 * loading reports a bad account, and 0 otherwise. The birthday calendar and the ReadFields
	 * state are set up last.
	 */
	@Override
	public short StartR(String fromTime, String fromDuration)
	{
		FileContents("sysynclib"+datastore.bfi(fDBn), false);

		fDS.ai.Update(fDS);

		init();
		ReportTot(-1);
	  
		creGroup = false;
		bulk_lim = Bulk_Init;
		
    	int delta = fDSi.d_len();
        // One cursor slot per account index, which PrepCursors fills.
        fRN_Array = new Cursor[delta];
        
		if (fDBG) DebugDB("StartDataRead", Ass("fDSi.len", delta)+" / "+Bo("lForce", fDS.lForceSlow), true);

    	fRN_sv = -1;
    	
    	maxPhotoSize = LargePhotoInfo();
    	
    	gHd = new list_STR();
        gFN = new list_STR();
        dtLi = new list_STR();
        
        short res = PrepCursors(false);  
		if (res != 0)
			return res;

		if ((dsTot == 0) && fDS.normalSync())
		{
			return (short)(fDS.dbN + 20070);
		}

		fDS.nDisp = 20;
		DispAcc();

		fUseH1 = enabled.useContactsHash1 && VA_ReadBo("contacts_h1.txt");

		if (enabled.useContactsHash == true)
		{
			account[] a = new account[delta];
			for (int i = 0; i < delta; i ++)
				a[i] = fDSi.acc(i);
			
			fDS.badAcc = LoadHIF_Photo(a, null, profile.photoMode, 12, false);
			
			if (fDS.badAcc != null) res = 20054;
		}

	    bdc = new bday_cal("cc_contacts", fCB);
    	fC_first = true;
    	fC_slow = false;

		return res;
	}

	/**
	 * Runs before writing. It rebuilds the member lists if reading created a group, then inserts
	 * each membership queued in gHd by AddAccountGroups as a data row with the raw contact id and
	 * the group row id. Insert results are only logged.
	 */
	@Override
	public short StartW()
	{
		DebugDB("StartDataWrite", Parans(fDS.dsName)+" "+Bo("creGroup", creGroup), true);

		if (creGroup)
		{
			PrepMemberLists();
		}

		int i = 0;
	    for (STR s : gHd.li)
		{
			if (fDBG) DebugDB("StartDataWrite", ic_(++i)+Apo(s)+" / "+s.iInfo);

			ContentValues cv = new ContentValues();
			
			ToDat(cv, "raw_contact_id", s.v);
			ToDat(cv, "mimetype", "vnd.android.cursor.item/group_membership");
			ToDatL(cv, oDatKey[o.categories], s.iInfo);
			
			Uri uri = util_base.appResolver.insert(util.CC_URI(), cv );
			
			if (fDBG) DebugDB("StartDataWrite", util.url_(uri));
		}

		return 0;
	}

	/**
	 * Logs the name pairs in gFN; entries containing " <-> " show a stored full name that differs
	 * from the composed name and are highlighted. With debug off, or no list, only "none" is
	 * written.
	 */
	private void Disp_gFN()
	{
		if ((gFN == null) || !fDBG)
		{
			DebugDB("Disp_gFN", "none");
			return;
		}
		
		DebugBlock("Disp_gFN");

		int i = 0;
		for (STR s : gFN.li)
		{
			String arrow = " <-> ";
			boolean mirror = IndexOf(s.v, arrow) > 0;
			DebugDBE("Disp_gFN", ic_(++i)+s.v, mirror);
		}

		DebugEndBlock("Disp_gFN");
	}

	/**
	 * Deletes every duplicate phone row queued by RemoveDupTel and logs per-row and total counts.
	 */
	private void Del_dtLi()
	{
		int nDel = 0;
		for (STR s : dtLi.li)
		{
			Uri uri = CC_ID(s.iInfo);
			int iDel = util_base.appResolver.delete(uri, null, null);
			nDel += iDel;
			Log_t("Del_dtLi", Ass("del", iDel)+" / "+Ass("nDel", nDel)+": "+s.iInfo+" "+s.v);
		}
		Log_t("Del_dtLi", Ass("nDel", nDel));
	}

	/**
	 * After a successful write the queue is flushed; with hashes, changed accounts are read again
	 * to update the hashes, and the hashes are saved. Del_dtLi runs in every case.
	 */
	@Override
    public short EndW(boolean success, VAR_String nDS)
	{
		boolean dbg = fDBG;
		// The birthday calendar is finalized first, whether or not writing succeeded.
		if (bdc != null)
			bdc.finalize('E');
		
		DebugDB("EndDataWrite", Bo("success", success)+" "+Bo("useHash", enabled.useContactsHash), true);

		Disp_gFN();
	    if (success)
	    {
			if (enabled.useContactsHash)
			{
	        	ReportCleanup(0, 0);
	        	
	        	// The queued inserts are flushed before the changed accounts are re-read, so the
	        	// rows just written are part of that read.
	        	InsertBulk();
				
				if (fDBG) DebugDB("EndDataWrite", HIF_info(null));

            	int hifC = HIF_cnt(null, 'C');
            	if (hifC > 0)
            	{
          	    	if (fDBG) DebugBlock("UpdateHashes", "srv changes: "+n_(hifC));
            	    
            	    // re-read the changed accounts to update the hashes
            	    PrepCursors(true);
					if (dbg) DebugDB("UpdateHashes", Ass("dsCnt", dsCnt)+" / "+Ass("dsTot", dsTot), false);
    
                	if (dsTot > 0)
                	{
                        // ReadNext reads every item until total is 0 or a break; c only feeds the debug line.
                        clear_g();
                        ItemID item = new ItemID();                        
                        VAR_int total = new VAR_int();
                        
                        int c = 0;
                        while (true)
                        {
	                        if (ReadNext(item, total) != 0 || total.value == 0)
	                        {
	                        	if (dbg) DebugDB("UpdateHashes", n_(c), false);
	                        	break;
	                        }
	                        
	                        c ++;
                        }
                	}
                	if (fDBG) DebugEndBlock("UpdateHashes");
            	}
            	
            	DispHIF_Changes();
				if (FoundDups())
				{
					DispHIF_Changes();
				}
				
				// Hashes are saved after the duplicate check, and the hash1 setting is stored for
				// the next StartR to read back.
				SaveHIF(false);


				VA_WriteBo("contacts_h1.txt", enabled.useContactsHash1);
	        }
			else
				InsertBulk();
	    }
	    
		// Duplicate phone rows are deleted whether or not writing succeeded.
		Del_dtLi();

		return super.EndW(success, nDS);
	}

	/**
	 * Skips every remaining row of rawID and leaves the cursor on the last of them, so the next
	 * moveToNext reaches the next contact. At the end of the data the cursor is closed and set to
	 * null. dsCnt counts the rows skipped.
	 */
	private void CatchNext(int rawID)
	{
		if (fCur == null) return;

		while (true)
		{
			this.dsCnt ++;
			
			if (!fCur.moveToNext())
			{
				fCur.close();
				fCur = null;
				
				this.dsCnt--;
				break;
			}
			
			int id = DatI(0);
			
			if (id != rawID)
			{
				fCur.moveToPrevious();
				
				this.dsCnt--;
				break;
			}
		}
	}

	/**
	 * Returns the raw contact id of the current row as text, or "" for a contact to skip. On the
	 * first cursor, when rAcc.intAcc() holds, rows of an account known to fDS return "". Otherwise
	 * the contact is either skipped with CatchNext or read into the tree. It is skipped in a
	 * forced slow sync, or in the end phase when is_unchanged holds, and its hash is marked when
	 * skipped outside the end phase.
	 */
	@Override
    protected String CurID()
	{
		boolean dbg = fDBG;
		
		int id = DatI(0);
		
		String rid = id+"";

		// rAcc is reassigned only when the cursor index changes, not for each contact.
		if (fRN_sv != fRN_n)
		{
			fRN_sv = fRN_n;
			rAcc.assign(fDSi.acc(fRN_n)); 		
		}
		
		boolean all = (fRN_n == 0) && rAcc.intAcc();
		if (all)
		{
			account a = new account(Dat(ContactsContract.RawContacts.ACCOUNT_NAME),
		                            Dat(ContactsContract.RawContacts.ACCOUNT_TYPE));
		    if (cur_util.acc_known(fDS, null, a) != null)
			   return "";
		}

		boolean slow = fDS.lForceSlow;
		
		if (durEND)
		{
			slow = is_unchanged(rid, rAcc, false);
		}
		else
		if (dbg)
			DebugExotic("CurID", Bo("lForce", fDS.lForceSlow)+" / "+Bo("doCatch", slow)+" / "+Bo("durEND", durEND), false);
		
		if (slow)
		{
			if (!durEND)
				MarkHash('R', rid, null, 0L, rAcc, null);
			CatchNext(id);
		}
		else
    	{
			ReadTree('R', id, false, enabled.useContactsHash, true, false);
			if (empty(rFN) && empty(rORG))
    		{
        		rid = "";
    		}
    	}
		
		return rid;
	}
	
	/**
	 * True until the name or organisation of the contact has been read.
	 */
	private boolean isFirst()
	{
		return empty(rFN) && empty(rORG);
	}
	
	/**
	 * Opens or closes the debug block for a contact, labelled with its name or organisation;
	 * nothing is logged when it has neither.
	 */
	private void DebugInfo(int id, int acc, boolean start)
	{
		if (!fDBG) return;
		
		String app = empty(rFN) ? (empty(rORG) ? null : Apo("org", rORG)) : Apo("fn", rFN);
		if (app == null) return;
		
		if (start)
			DebugBlock("ReadFields", n_(acc)+" / "+id+" "+app);
		else
			DebugEndBlock("ReadFields");
	}
	
	/**
	 * Deletes the data row with id dID from the provider and from fRD_dat; only the first matching
	 * element is handled.
	 */
	private void Eliminate(int dID)
	{
			for (ListIterator<dat_elem> lit = fRD_dat.listIterator(); lit.hasNext();)
			{
				dat_elem d = lit.next();

				if (d.dID != dID) continue;

				Time_BEGIN("Eliminate");
				
	    		Uri uri = CC_ID(d.dID);
	    		int res = util_base.appResolver.delete(uri, null, null);
	    		if (fDBG) DebugDB("Eliminate", Ass("dID", dID)+" / "+util.url_("cc", uri)+" / "+Ass("rslt", res) );
	    		lit.remove();
				
				Time_END("Eliminate");
	    			
				break;
			}
	}
	
	/**
	 * Compares each event with those after it. An equal later event is deleted as a row by
	 * Eliminate and flagged same, so it is not compared and deleted again.
	 */
	private void DoubleRemove(list_util<bd> all)
	{
		boolean next;
		
		for (bd D1 : all.li)
		{
			next = false;
			for (bd D2 : all.li)
			{
				// only compare with the events after D1
				if (!next)
				{
					if (D1 == D2) next = true; 
					continue;
				}
				
				if (D2.same) continue;
				
				D2.same = D1.equals(D2);
				DebugDB("DoubleRemove", D1.disp()+" / "+D2.disp()+" / "+Bo(D2.same));
				
				if (D2.same)
				{
					Eliminate(D2.dID);
				} 
			}
            DebugExotic("DoubleRemove", "----");			
		}
	}
	
	/**
	 * Sets rAcc from the account columns of the current row.
	 */
	private void rAcc_assign()
	{
		rAcc.assign(Dat(ContactsContract.RawContacts.ACCOUNT_NAME),
					Dat(ContactsContract.RawContacts.ACCOUNT_TYPE), 
					null, false);
	}

	/**
	 * Collects the values of all group membership leaves, to tell which account groups the contact
	 * already has.
	 */
	private list_STR ReadGroups()
	{
		String cc_g;
		list_STR ret = new list_STR();
		
		for (dat_elem c : fRD_dat)
		{
			if (c.mimeN != 2)
				continue;

			for (dat_leaf ul : c.leaf_hd)
			{
				cc_g = ul.l_Value;
				ret.insert(cc_g);
			}
		}
		return ret;
	}

	/**
	 * Each group added is queued in gHd with the raw contact id and group id for StartW to write.
	 * It is also added to the tree as a categories element, so the membership is part of this
	 * read.
	 */
	private void AddAccountGroups(ItemID item, int index)
	{
		Time_BEGIN("AddAccountGroups");

		// add the account groups of type 2 the contact is not yet member of
		String db_g;
		
		list_STR ea = ReadGroups();
		int gCnt = GroupN(index); 
		
		boolean advance = false;
		for (int i = 0; i < gCnt; i ++)
		{
			String  g = GroupNotes(index, i);
			if (util_groups.GroupType(g) != 2)
			{
				continue;
			}
			
			db_g = GroupTitle(index, i);
			int  id = GroupID(index, i);
			
			boolean fnd = ea.fnd(db_g);
			if (fDBG) 
			{
				DebugDBE("AddAccountGroups", Ass("gID", id)+" / "+Apo(db_g)+" / "+Apo(g)+" / "+Bo("fnd", fnd), fnd);
			}
			if (!fnd)
			{
				gHd.insert(StrI(item.item, id)); 

				AddOrdered(2, 0, 0);
				CreateLeaf(o.categories, db_g);
			}
			advance = true;
		}

		if (advance)
		{
		    DispTree(fRD_dat, item, 'r', "info");
		}
		Time_END("AddAccountGroups");
	}
	
	/**
	 * Builds the display name from prefix, first, middle and last name, with the suffix after ",
	 * ".
	 */
	private String n_Name()
	{
		return Combine(CombineSP(DatK(o.n_prefix), DatK(o.n_first), DatK(o.n_middle), DatK(o.n_last)), ", ", DatK(o.n_suffix));
	}
	
	/**
	 * Reads a contact for the duplicate check; forDup fills the summary fields without hashing or
	 * stepping back.
	 */
	@Override
	public void ReadTree_for_dup(int rawID)
	{
		ReadTree('r', rawID, false, false, false, true);
	}
	
	/**
	 * Reads all rows of rawID from fCur into a new fRD_dat, one element per row kind, then cleans
	 * the tree. Duplicate events are deleted, the birthday calendar is updated, empty elements and
	 * duplicate phones are dropped, notes are merged, organisation labels are made unique and
	 * missing account groups are added. A contact with neither name nor organisation gets
	 * "<unnamed>" as its full and last name. With withHash, isChanged records whether the hash
	 * differs.
	 */
	private void ReadTree(char mode, int rawID, boolean config, boolean withHash, boolean stepBack, boolean forDup)
	{
	    Time_BEGIN("ReadTree");
  
		fErr = 0;
		fRD_dat = new LinkedList<dat_elem>();

    	list_util<bd> events = new list_util<bd>();
        
        rFN  = "";
        rORG = "";
        
	    // acc starts as the current cursor index; outside durR it is replaced by the index of the
	    // account that equals rAcc.
	    int acc = fRN_n;			    

	    // fill the fields used for the birthday calendar
	    boolean doAss = (mode == 'R') || config || forDup;
	    if (doAss) 
	    {
	    	fFN = "";
	    	fORG = "";
	    	fLOC = "";
	    	fDESC = "";
	    	fBDAY = "";
	    	nBDAY = 0;
	    	nANIV = 0;
	    }
	    
        INT dID   = Int(),
            mimeN = Int();
    	int mSum = 0; 
		boolean account_set = false;
		int lastP = 0;
		int cntPost = 0, cntOrg = 0, cntTel = 0;

    	while (CreateMimeElem(rawID, dID, mimeN, stepBack))
    	{
    		mSum++;
    		this.dsCnt++;
    		
    		if (!account_set)
    		{
    			Time_BEGIN("ReadTree first");

    			// In mode 'R' CurID has already set rAcc; the other modes take it from the first
    			// row.
    			if (mode != 'R')
    				rAcc_assign();
    			
    			lastP = HIF_lastPMode(rAcc);
    			if (!durR) 
				{
					for (int i = 0; i < fDSi.d_len(); i ++)
    	    	    {
    					if (rAcc.equals(fDSi.acc(i)))
    					{
    						acc = i;
        	           		break;
    					}
    	    	    }
				}
    			if (fDBG) DebugDB("ReadFields", iID_(rawID)+" "+n_(acc)+" "+rAcc.disp()+" "+Ass("lastP", lastP));
    			
    			Time_END("ReadTree first");
    			account_set = true;
    		}
    		
    		switch (mimeN.i)
			{
				case  0:
					break;
			   case  1: // name
			   {   
				   // Only the first name row sets rFN, and the debug block is opened only when no
				   // name or organisation was seen before.
				   boolean state = isFirst();
				   if (state) rFN = n_Name();
                    
				   if (doAss)
					   fFN = rFN;
				   if (state)
					   DebugInfo(rawID, acc, true);
				   
                   if (fDBG)
                   {
            		   String s = Apo(fFN), ds = Apo(DatK(o.fn));
                      	if (!eq(s, ds)) ds += " <-> "+s;
                       	gFN.insert(ds);
				   }
                   
				   ReadName();
				   break;
			   }
				case  2: // group membership
					ReadMember();
					break;
			   case  3: // organization
			   {    
			       // Only the first organisation sets rORG and fORG; later ones still add their
			       // elements.
			       if (cntOrg == 0)
			       {
			    	   boolean state = isFirst();
          		       rORG = DatK(o.org.field);
			           if (doAss)
                           fORG = rORG;
			           if (state)
			        	   DebugInfo(rawID, acc, true);
                   }
				   ReadOrg();
				   cntOrg ++;
				   break;
			   }
			   case  4: // phone
			   {
			       // The first phone number becomes fDESC, as the first address becomes fLOC
			       // below.
			       if ((cntTel == 0) && doAss)
			       {
			    	   fDESC = DatK(o.phone.field);
			       }
				   ReadPhone();
				   cntTel ++;
				   break;
			   }
			   case  5: // email
				   ReadEmail();
				   break;
			   case  6: // website
				   ReadWebsite();
				   break;
			   case  7: // postal address
			   {
			       if ((cntPost == 0) && doAss)
			       {
			           fLOC = CombineCo(DatK(o.adr_street.field), DatK(o.adr_city));
			       }
				   ReadPostal();
				   cntPost ++;
				   break;
			   }
			   case  8: // photo
				   // lastP, the photo mode last recorded for the account, is the fallback when the
				   // profile sets none.
				   ReadBLOB(o.photo, o.photo_size, o.photo_type, lastP, config);
				   break;
			   case 10: // nickname
				   Dat_ToLeaf(o.nickName);
				   break;
			   case 11: // note
				   Dat_ToLeaf(o.note);
				   break;
			   case 13: // event
			   {
				   // Event dates are normalised by ValidEvent before they are stored.
				   String date = ValidEvent(DatK(o.bday.field));
				   ReadEvent(dID.i, date, events, doAss);
			       break;
			   }
			   default:
				   if (fDBG)
				   DebugDB("ReadFields", 
						   Ass("RAW_ID",Dat(ContactsContract.Data.RAW_CONTACT_ID))
						   +" "+Dat(ContactsContract.Data.MIMETYPE)
						   +" "+Apo(Dat(ContactsContract.Data.DATA1))
						   +" "+Apo(Dat(ContactsContract.Data.DATA2))
						   +" "+Apo(Dat(ContactsContract.Data.DATA3))
						   +" "+Apo(Dat(ContactsContract.Data.DATA4))
						   +" "+Apo(Dat(ContactsContract.Data.DATA5))
						   +" "+Apo(Dat(ContactsContract.Data.DATA6))
						   );
			       break;
            }
            // Advancing here lets the next CreateMimeElem call see the next row. At the end of the
            // data the cursor is closed and nulled, so that call returns false.
            if (!fCur.moveToNext())
            {
            	fCur.close();
            	fCur = null;
            }
        }

		// Duplicate events are looked for only when there is more than one birthday or more than
		// one anniversary.
		if ((nBDAY > 1) || (nANIV > 1))
		{
			DebugExotic("ReadTree", bd.disp(events)+" / "+rFN);
			DoubleRemove(events);
			DebugExotic("ReadTree", bd.disp(events)+" / "+rFN);
		}
		
		if (fDBG)
		{
			DebugDB("ReadTree", mode_(mode)+" "+Bo("doAss", doAss)+" / "+Ass("iMim", mSum)+" / "+Apo(fBDAY) );
		}

		if (doAss)
		{
			bdc.update('R', ""+rawID, fFN, fORG, fLOC, fDESC, fBDAY, "");
		}
		
       	// AddAccountGroups runs after this cleanup, so the group elements it adds are not subject
       	// to it.
       	RemoveEmpty(fRD_dat, false, false);
          
   		RemoveDupTel(fRD_dat);

   		Merger(11, o.note, true);
       	Unique_Org();
		
		ItemID item = new ItemID(rawID);

		AddAccountGroups(item, acc);
		
		if (empty(rFN) && empty(rORG))
        {
			DispTree(fRD_dat, item, 'R', "(no NAME/no ORG)");
			
			if (fDBG) DebugDB("ReadTree", "add <unnamed>");
			
			// Get_fActM(1, -1) finds or adds the name element, and the "<unnamed>" leaves go into
			// it.
			Get_fActM(1, -1); 
			CreateLeaf(o.fn, "<unnamed>");
			CreateLeaf(o.n_last, "<unnamed>");
			rFN = "<unnamed>";

			DispTree(fRD_dat, item, 'R', Apo("rFN", rFN));
			
			DebugInfo(rawID, acc, true);
        }
		
		if (withHash)
			isChanged = !SameHash(mode, ""+rawID, rAcc, rFN, rORG, durEND);
		
		DebugInfo(rawID, acc, false);

		Time_END("ReadTree");
    }

	/**
	 * Normalises "Y-M-D" and year-less "--M-D" dates; any other shape is returned unchanged. A
	 * two-digit year gets 1900 added from 60 upwards and 2000 below, so "85-3-7" gets year 1985
	 * and "05-12-01" year 2005. A year-less date takes 1996 as its year.
	 */
	private String ValidEvent(String dateStr)
	{
		final String mID = TAG_S("ValidEvent"); 

		String s;
		String[] wh = dateStr.split("-"); 
		
		// "--MM-DD" has no year
		boolean noYr = (wh.length == 4) && empty(wh[0]) && empty(wh[1]);
	    if ((wh.length != 3) && !noYr)
    		s = dateStr;
	    else
	    {
		    int year = noYr ? 1996 : atoi(wh[0]);
	    	if (year < 100) 					// repair if only 2 digits were entered
	    	{
				year += (year >= 60 ? 1900 : 2000);
	    	}
	    	
	    	// split keeps leading empty strings, so "--04-09" gives ["", "", "04", "09"], and
	    	// month and day start at index 2 instead of 1.
	    	int i = noYr ? 2 : 1;
	        s = year + "-" + D2(atoi(wh[i++])) + "-" + D2(atoi(wh[i]));
	    }
        
        String  add = eq(dateStr, s) ? "" : " => "+Apo(s);
        if (fDBG) DebugExotic(mID, Apo("date", dateStr)+add);
      	
        return s;
    }

	/**
	 * Reads the item with id item.item into fRD_dat. The fast path walks the account cursors in
	 * order and expects the item at the current cursor row. The first mismatch sets fC_slow for
	 * the rest of the pass, after which each item gets its own cursor, closed after reading. Items
	 * with no cursor, or whose account is not in use, return 404 without reading. With forceConfig
	 * the tree also goes to the engine and its hash is marked.
	 */
	@Override
	protected short ReadFields(ItemID item, boolean forceConfig)
	{
	    if (!fC_slow)
	    {
	    	if (fC_first)
	    		fC_i = 0;
	    	
	    	if (fC_first || (fCur == null))
	    	{
	    		fC_first = false;
	        	int delta = fDSi.d_len();
	        	// take the cursor of the next account in use
	        	do
	        	{
	        		// Opens cursors for accounts in use until one is returned or the accounts run
	        		// out.
	        		if (fC_i >= delta) break;
	        		if (fDSi.inUse(fC_i))
	        			fCur = util_divers.CC_Cursor(fDSi.acc(fC_i), item.item, true);
	        		fC_i ++;
	        	}
	        	while (fCur == null);
	    	}

	        if (fCur == null)
	        	fC_slow = true;
	        else
	        {
	    		String raw = Dat(ContactsContract.Data.RAW_CONTACT_ID);
	    		boolean fast = eq(raw, item.item);
	    		if (!fast)
	    		{
	    			fC_slow = true;
	    			fCur.close();
	    		}

	    		if (!fast && fDBG) DebugDB("ReadFields", Apo("raw", raw)+" / "+Apo("id", item.item)+" "+Bo("same", fast));
	        }
	    }
	    
	    if (fC_slow)
	    	fCur = util_divers.CC_Cursor(null, item.item, true);
	    
	    account r = null;
	    int inUseI = -2;
	    
	    boolean doCatch = fCur == null;
	    if (!doCatch)
		{
			rAcc_assign();
			
			// Past the first account the row's own account is checked; for the first one an empty
			// account is checked instead.
			r = (fC_i > 1) ? rAcc : new account(null, null);

    	    inUseI = fDSi.inUse_index(r);
			if (inUseI < 0) doCatch = true;
		}
	    
	    if (fDBG) DebugDB("ReadFields", Bo("fC_slow", fC_slow)+" / "+Bo("fCur", fCur != null)+" "+Ass("fC_i", fC_i)+" / "+Bo("bad", doCatch)+" "+Ass("inUseI", inUseI)+" "+aID_(item.item));
	    if (fDBG) DebugDB("ReadFields", Ass("rAcc", account.disp(rAcc)) + " / "+Ass("tAcc", account.disp(r)));
	    
	    if (!doCatch)
	    {
			fRD_ID = item.item;
			ReadTree('r', atoi(item.item), forceConfig, forceConfig && enabled.useContactsHash, false, false);
	    	if (forceConfig)
			{
				TreeToEng();
	    		MarkHash('c', item, 0L, rAcc, fFN, haParams.haP(fORG, fDESC));
	    	}
	    }
	    
	    if (fC_slow && (fCur != null))
	    {
            fCur.close();
            fCur = null;
	    }
	    
		if (doCatch)
			return 404;
			
		return fErr;
	}

	/**
	 * Largest array size among the field, flags and label of ffl.
	 */
	private int GetArrSize(FFL ffl)
	{
		int l1 = GetArrSize(ffl.field, ffl.flags), 
			l2 = GetArrSize(ffl.label);
		return l1 >= l2 ? l1 : l2;
	}
	
	/**
	 * Largest array size among ffl and two more ids, used for organisations with department and
	 * title.
	 */
	private int GetArrSize(FFL ffl, int ID1, int ID2)
	{
		int l1 = GetArrSize(ffl),
		    l1_ = GetArrSize(ID1), 
			l2 = GetArrSize(ID2);

		if (l1 < l1_) l1 = l1_;
		return l1 < l2 ? l2 : l1;
	}
	
	/**
	 * Largest array size among the nine address ids, so that a part present only at a higher index
	 * still gets its element.
	 */
	private int GetArrSize(int ID1, int flag1, int label1, int ID2, int ID3, int ID4, int ID5, int ID6, int ID7)
	{
		int l1 = GetArrSize(ID1), 
			l2 = GetArrSize(flag1),
			l2_ = GetArrSize(label1), 
			l3 = GetArrSize(ID2),
			l4 = GetArrSize(ID3),
			l5 = GetArrSize(ID4),
			l6 = GetArrSize(ID5),
			l7 = GetArrSize(ID6),
			l8 = GetArrSize(ID7);

		l1 = l1 >= l2 ? l1 : l2;
		l1 = l1 >= l2_ ? l1 : l2_;
		l1 = l1 >= l3 ? l1 : l3;
		l1 = l1 >= l4 ? l1 : l4;
		l1 = l1 >= l5 ? l1 : l5;
		l1 = l1 >= l6 ? l1 : l6;
		l1 = l1 >= l7 ? l1 : l7;
		return l1 >= l8 ? l1 : l8;
	}
	
	/**
	 * Adds a new element of the kind at index arr and fills the ID leaf from the engine, passing
	 * force on to Eng_ToLeaf.
	 */
	private void InsertLeaves(int mimeN, int ID, int arr, boolean force)
	{
		InsertElem(mimeN, arr);
		Eng_ToLeaf(ID, force);
	}

	/**
	 * Value of the first leaf, or null for an element without leaves.
	 */
	private static String firstLeafValue(dat_elem d)
	{
		list_util<dat_leaf> lu = new list_util<dat_leaf>(d.leaf_hd);
		return lu.hasNext() ? lu.next().l_Value : null;
	}

	/**
	 * False when an incoming group element already has this name, ignoring case.
	 */
	private boolean CatUnique(String cat)
	{
    	for (dat_elem u : fUP_dat)
    	{
    		if (u.mimeN != 2)
    			continue;
    		
    		String org = firstLeafValue(u);

    		if (eqIgnore(org, cat))
    		{
    			if (fDBG) DebugExotic("CatUnique", Apo(cat)+" is DUP");
    			return false;
    		}
        }
    	return true;
	}

	/**
	 * Adds one group element per engine category not already present. Then, for the account of
	 * rAcc, it adds one per account group not yet present, numbered on from the engine count. New
	 * items have rAcc null and get no account groups.
	 */
	private void InsertLeaves_cat(int mimeN, int cat_ID)
	{
		final String mID = TAG_S("InsertLeaves_cat");
		Time_BEGIN(mID);
		
		String category;
		int en = GetArrSize(cat_ID);
		for (int e = 0; e < en; e ++)
		{
			category = Eng(cat_ID, e, true);

			if (!CatUnique(category)) continue;
			
			InsertLeaves(mimeN, cat_ID, e, true);
		}

		for (int i = 0, len = (rAcc == null ? 0 : Len(fDSi.aE)); i < len; i ++)
		{
			if (!rAcc.equals(fDSi.aE[i].acc)) continue;
			
			list_STR li = AccGroups(i);
			if (fDBG) DebugDB(mID, li.toStr(" / "));
			
			for (STR s : li.li)
			{
				if (!CatUnique(s.v)) continue;
				
				InsertElem(mimeN, en);
				CreateLeaf(cat_ID, s.v);
				en ++;
			}				
			break;
		}
		
		Time_END(mID);
	}
	
	/**
	 * The 0 lands in the ID6 slot of the boolean overload, which passes it on as the array index.
	 */
	private void InsertLeaves_asNAME(int mimeN)
	{
		InsertLeaves(mimeN,
			o.fn, 
			o.n_first, 
			o.n_last, 
			o.n_prefix, 
			o.n_middle, 
			o.n_suffix, 0, true);
	}

	/**
	 * Parses the engine date as an all-day time and formats it with format3339. A non-empty value
	 * gives a new element at index 0 holding the date and the event type as flags. A parse error
	 * is logged and the value skipped, leaving fBDAY empty.
	 */
	private void BDAY_Leaf(String eng, int mimeN, FFL e, int ID)
	{
		try
		{
			if (fDBG) DebugDB("BDAY_Leaf", Apo("s", eng));
			
			if (empty(eng) )
				return;
			
			fBDAY = "";
			
			syTime t = new syTime();
			t.parse(eng);
			t.allDay(true);
			
			fBDAY = t.format3339();
		
			InsertElem(mimeN, 0);
			CreateLeaf(e.field, fBDAY);
			CreateLeaf(e.flags, ID+"");
		}
		catch (Exception x)
		{
			DebugDB("BDAY_Leaf", Apo("err", x.getMessage()));
		}
	}

	/**
	 * A birthday is taken from index 0 only.
	 */
	private void InsertLeaves_asBDAY(int mimeN, FFL e)
	{
		BDAY_Leaf(Eng(e.field), mimeN, e, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
	}

	/**
	 * Every anniversary index gets its own element.
	 */
	private void InsertLeaves_asANIV(int mimeN, FFL e)
	{
		for (int i = 0, len = GetArrSize(e); i < len; i ++)
			BDAY_Leaf(Eng(e.field, i), mimeN, e, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY);
	}

	/**
	 * Adds the photo element only when the engine holds bytes: the type leaf first, with the new
	 * element, then the size and the bytes at fIndM.
	 */
	private void InsertLeaves_asBLOB(int mimeN, int field, int sizeID, int typeN)
	{
		Eng_BLOB arr1 = new Eng_BLOB();
		
		Eng(field, 0, arr1);
		if (fDBG) DebugDB("InsertLeaves_asBLOB", Ass("size", arr1.size)+" / "+E(arr1.err) );
		if (arr1.size == 0)
			return;

		InsertLeaves(mimeN, typeN, 0, false);
		CreateLeaf(sizeID, arr1.size);
		CreateLeaf(field, fIndM, "", arr1.b);
	}

	/**
	 * With force, the value is trimmed by CutSP and an empty one adds nothing. A missing flag
	 * becomes "4" without a label and "0" with one, matching the codes the Read methods produce.
	 */
	private void InsertLeavesFL(int mimeN, FFL ffl, int ID, boolean force)
	{
		String value = Eng(ffl.field, ID);
		 	
		if (force)
		{
			value = CutSP(value);
			
			if (empty(value))
				return;
		}
		
		InsertElem(mimeN, ID);
		
		String flags = Eng(ffl.flags, ID);
		String label = Eng(ffl.label, ID);
		
		if (empty(flags))
		{
			flags = empty(label) ? "4" : "0";
		}
		
		CreateLeaf(ffl.field, value);
		CreateLeaf(ffl.flags, flags);
		CreateLeaf(ffl.label, label);
	}
	
	private void InsertLeavesFL_All(int mimeN, FFL ffl)
	{
		final int len = GetArrSize(ffl);
		if (fDBG) DebugDB("InsertLeavesFL_All", Ass("mimeN", mimeN)+" / "+Ass("arr", len));
		for (int i = 0; i < len; i ++)
			InsertLeavesFL(mimeN, ffl, i, true);
	}

	/**
	 * Used for organisations: an element is made when the name, department or title has a value at
	 * arr, and the two extra ids follow the triple.
	 */
	private void InsertLeavesFL(int mimeN, FFL ffl, int ID1, int ID2, int arr)
	{
		String value = Eng(ffl.field, arr);
		String value1 = Eng(ID1, arr);
		String value2 = Eng(ID2, arr);
		
		if (empty(value) && empty(value1) && empty(value2))
			return;

		InsertLeavesFL(mimeN, ffl, arr, false);
		
		Eng_ToLeaf(ID1);
		Eng_ToLeaf(ID2);
	}

	private void InsertLeavesFL_All(int mimeN, FFL ffl, int ID1, int ID2)
	{
		for (int i = 0, len = GetArrSize(ffl, ID1, ID2); i < len; i ++)
			InsertLeavesFL(mimeN, ffl, ID1, ID2, i);
	}

	private void InsertLeaves(int mimeN, int ID, int ID1, int ID2, int arr)
	{
		InsertLeaves(mimeN, ID, arr, false);
		
		Eng_ToLeaf(ID1);
		Eng_ToLeaf(ID2);
	}

	private void InsertLeaves(int mimeN, int ID, int ID1, int ID2, int ID3, int arr)
	{
		InsertLeaves(mimeN, ID, ID1, ID2, arr);
		Eng_ToLeaf(ID3);
	}

	public void InsertLeaves(int mimeN, int ID, int ID1, int ID2, int ID3, int ID4, int arr)
	{
		InsertLeaves(mimeN, ID, ID1, ID2, ID3, arr);
		Eng_ToLeaf(ID4);
	}

	private void InsertLeaves(int mimeN, int ID, int ID1, int ID2, int ID3, int ID4, int ID5, int ID6, boolean force)
	{
		InsertLeaves(mimeN, ID, ID6, force);
		
		Eng_ToLeaf(ID1);
		Eng_ToLeaf(ID2);
		Eng_ToLeaf(ID3);
		Eng_ToLeaf(ID4);
		Eng_ToLeaf(ID5);
	}

	private void InsertLeaves(int mimeN, int ID, int ID1, int ID2, int ID3, int ID4, int ID5, int arr)
	{
		InsertLeaves(mimeN, ID, ID1, ID2, ID3, ID4, ID5, arr, false);
	}

	/**
	 * Adds one address element per index, up to the largest size among its nine ids, with the
	 * street triple and every part.
	 */
	private void InsertLeaves(int mimeN, int ID, int ID1, int ID2, int ID3, int ID4, int ID5, int ID6, int ID7, int ID8)
	{
		int i, len;
		for (i = 0, len = GetArrSize(ID, ID1, ID2, ID3, ID4, ID5, ID6, ID7, ID8); i < len; i ++)
		{
			InsertLeaves(mimeN, ID, ID1, ID2, ID3, ID4, ID5, i);
			
			Eng_ToLeaf(ID6);
			Eng_ToLeaf(ID7);
			Eng_ToLeaf(ID8);
		}
	}
	
	/**
	 * Adds an element only when the engine value at index 0 is not empty.
	 */
	private void InsertLeaf(int mimeN, int ID)
	{
		if (!empty(Eng(ID)))
			InsertLeaves(mimeN, ID, 0, false);
	}
	
	private void DispTree(ItemID item, String otherInfo, boolean isNew)
	{
		if (!isNew)
			DispTree(fRD_dat, item, 'R', otherInfo);
		DispTree(fUP_dat, item, 'U', otherInfo);
	}
	
	/**
	 * Builds fUP_dat from the engine fields and writes it. An existing item is re-read first when
	 * it is not the one last read, and a failed read turns it into a new item. For existing items,
	 * RemoveMulti and AbSpeck match incoming elements with stored rows before RemoveDups runs. A
	 * new item gets its raw contact created under the account from GetAccountInfo, and the new id
	 * is stored back in item. The write and the birthday calendar update follow; any exception
	 * returns 420.
	 */
	@Override
    public short UpdateFields(ItemID item, boolean isNew, boolean insert)
	{
			boolean dbg = fDBG;
			
			if (dbg) 
				DebugDB("UpdateFields", Ass("itemKey", fKey) + " " + item.PairInfo()+" "+IU_(isNew), false);
			
			Time_BEGIN("InsertLeaves");
		
			fErr = 0;
			fUP_dat = new LinkedList<dat_elem>();
			
			fFN    = Eng(o.fn, 0, true);
			fLOC   = CombineCo(Eng(o.adr_street.field), Eng(o.adr_city));
			fDESC  = Eng(o.phone.field);
			fORG   = Eng(o.org.field);
			fBDAY  = "";
		
			if (empty(item))
				isNew = true;
			
			if (!isNew) if (!eq(item.item, fRD_ID))
			{
				if (fDBG) DebugDB("UpdateFields", "RELOAD: "+Apo(item.item)+" / "+Parans(fRD_ID));
				short err = ReadFields(item, false);
				if (err != 0) isNew = true;
				if (fDBG) DebugDB("UpdateFields", "RELOAD done "+E(err));
			}
			// A null rAcc makes InsertLeaves_cat skip account groups for new items.
			if (isNew) rAcc = null;
			
    		InsertLeaves_asNAME(1);                       // name
    		InsertLeaf(10, o.nickName);                   // nickname
    		InsertLeaves_cat(2, o.categories);            // groups
            InsertLeaf(11, o.note);                       // note
            
    		InsertLeaves(7, o.adr_street.field, o.adr_street.flags, o.adr_street.label,
                    	o.adr_pobox,
            	        o.adr_addtl,
            		   
            		   o.adr_city,
            		   o.adr_reg,
            		   o.adr_zip,
            		   o.adr_country );

    		InsertLeaves_asBDAY(13, o.bday); 
    		InsertLeaves_asANIV(13, o.aniv); 
    		
			InsertLeaves_asBLOB(8, o.photo, o.photo_size, o.photo_type); 
			
            InsertLeavesFL_All(3, o.org, o.dept, o.title); 
                
            InsertLeavesFL_All(4, o.phone);
            InsertLeavesFL_All(5, o.email);
            InsertLeavesFL_All(6, o.web);
    		
  			Time_END("InsertLeaves");
    			
        	boolean accOk = true;
        	if (isNew)
        	{
            	Time_BEGIN("GetAccountInfo");
        		accOk = GetAccountInfo(null);
            	Time_END("GetAccountInfo");
    		}
            
            if (dbg) DebugDB("UpdateFields", IU_(isNew)+": "+account.disp(rAcc)+" "+Ass("match", fDS.u.noMatchIndex)+" "+Bo("ok", accOk), false);
            
        	// The incoming photo size is added to fDS.srv.bytesBLOB.
        	int len_ = GetSize(o.photo, 0, (short)10);
			if (len_ > 0)
			{
				fDS.srv.bytesBLOB += len_;
				if (fDBG) DebugDB("UpdateFields", Ass("len", len_)+" / "+Ass("tot", fDS.srv.bytesBLOB));
			}
            
			short err;
			try
			{
		    	final String s = "RemoveDups "+PIU_(isNew);
				Time_BEGIN(s);
		
				DispTree(item, "BEFORE", isNew);
				
				if (!isNew)
				{
        			RemoveMulti();
        			AbSpeck();
				}
				
				RemoveEmpty(fUP_dat, false, false);
				RemoveDups(fUP_dat);
                                
                DispTree(item, "AFTER", isNew);
                
            	Time_END(s);
			
            	if (isNew)
            	{
            		// An item for which no account was found is counted as a reject and returns
            		// 404.
            		if (!accOk)
					{
            			fDS.INC_rejects(insert);
    					return 404;
					}
            		
        			Time_BEGIN("RawInsert");
		    		fCV = new ContentValues();

            		ToDatEN(ContactsContract.RawContacts.ACCOUNT_NAME, rAcc.name);
            		ToDatEN(ContactsContract.RawContacts.ACCOUNT_TYPE, rAcc.type);
                	Uri uri = util_base.appResolver.insert(util.CC_RAW_URI(), fCV);

                	boolean ok = false;
	            	if (uri != null)
	            	{
	                    // The new raw contact id is the last path segment of the returned URI; a
	                    // null URI or an empty id returns 404.
	                    item.item = util.LastPathSegment(uri);
	                    item.parent = "";
	                    if (!empty(item.item))
	                    {
	                    	fRD_ID = item.item;
	                    	ok = true;
	                    }
	            	}
                	if (fDBG) DebugDB("UpdateFields", "inserted "+item.PairInfo());
	    			Time_END("RawInsert");			
                	
                	if (!ok)
    					return 404;
            	}

    			Time_BEGIN("TreeToDat");

    			// 'I' marks an insert and 'U' an update; only 'U' makes TreeToDat delete leftover
    			// stored rows.
    			char mode = isNew ? 'I' : 'U';

					MarkHash(mode, item, 0L, rAcc, fFN, haParams.haP(fORG, fDESC));

					err = TreeToDat(mode);

				    Time_END("TreeToDat");

		    		
				Time_BEGIN("bdc.update");

					bdc.update('U', item.item, fFN, fORG, fLOC, fDESC, fBDAY, "");

		    	Time_END("bdc.update");
            	
			}
			catch (Exception e)
			{
			    DebugStack("UpdateFields forcedBreak", e);
			    return 420;
			}
			
			if (fDBG) DebugDB("UpdateFields", Ass("itemKey", fKey) + " " + item.PairInfo()+" / "+E(err) );
			return (err);
	}

    /**
     * Delegates with a fresh account object.
     */
    @Override
	protected short DeleteFields(ItemID anID)
    {
    	return DeleteFields(anID, new account());
    }
	
	/**
	 * Removes the item from the birthday calendar and marks it deleted in the hash. Provider rows
	 * are deleted only when MarkHash returns 0. DeleteAll passes a null id together with the
	 * account.
	 */
	private short DeleteFields(ItemID anID, account anAccount)
	{
		String itemK = null;
		if (anID != null)
			itemK = anID.item;
    	
		bdc.delete(itemK, true); 
		
		short err = MarkHash('D', anID, 0L, anAccount, "");
		if (err == 0) CC_Del.DeleteItems(fThisCB, anID, anAccount, nDelTot);
    	
		if (fDBG) DebugDB("DeleteFields", anAccount.disp()+" / "+Ass("nDelTot", nDelTot)+" "+E(err) );
		return err;
    }

	/**
	 * Deletes the data of every stored account that is in use and, when fDS.i_sp() is positive,
	 * separated as in use. Returns 20030 when fDS.accs has no array, else 0; errors from
	 * DeleteFields are not returned.
	 */
	@Override
    public short DeleteAll()
	{
		Time_BEGIN("DeleteSyncSet");
		
		ReportTot(0);

		account a;
	    
		int i = 0, rc = 0;
    
		dat_arr accs = fDS.accs;
		if (!accs.withArr())
			rc = 20030;
		else
	    {
        	int cntN = accs.cntN();
    		for (; i < cntN; i ++)
			{
				a = new account(accs, i);
	    		String name = accs.get(0, i);
	    		int n = isInUse(name);
	    		boolean step = fDS.inUse_seal(i, n >= 0) && ((fDS.i_sp() <= 0) || fDS.sepa_inUse(i));
	    		if (step)
	    		{
                    ReportDel_(0, 0);
                    
		    		DeleteFields(null, a);
	    			
	                Report____(0, 0);
	    		}
	    		
    	    	if (fDBG) DebugDBE("DeleteAllFields", a.disp()+" / "+Ass("n", name)+" "+Bo("ok", n >= 0)+" "+Bo("doit", step), !step);
			}
	    }
	    
		Time_END("DeleteSyncSet");
		
		return (short) rc;
    }
}
