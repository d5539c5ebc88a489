/*
 * Holds data only, with no behaviour: seven FFL objects created eagerly and twenty-one int fields
 * that start at zero.
 */
package com.belbelor.android;

//**********************************************************************************
public class TEngOffs_CC {
			
		public FFL 
										org		= new FFL(),
										bday	= new FFL(),
										aniv	= new FFL(),
									 phone	= new FFL(),
									 email	= new FFL(),
									 web		= new FFL(),
									 adr_street = new FFL();
		
		/**
		 * Public and unchecked, so callers read and write them directly.
		 */
		public int n_last, n_first, n_middle, n_prefix, n_suffix,
								adr_label, adr_pobox, adr_addtl, adr_city, adr_reg, adr_zip, adr_country,
		  			photo, photo_type, photo_size,
		  			nickName,	fn,	dept, title, categories, note;
}
