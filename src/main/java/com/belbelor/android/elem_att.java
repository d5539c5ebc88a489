package com.belbelor.android;

import com.belbelor.ATT;
import com.belbelor.STR;

/**
 * Attendee record that converts to and from an STR row with email, name, status, relation, iID and
 * eventID in fields 0 to 5, keyed by ATT.FIELDS.
 */
public class elem_att extends elem_x {

	public static String[] keys = ATT.FIELDS;

	public String email, name;
	public int status, relation;

	public elem_att(String iiID, String iaID, String a, String n, int s, int r) { assign(iiID, iaID, a, n, s, r); }
	public elem_att(String a, String n, int s, int r) { assign(null, null, a, n, s, r); }
	/**
	 * A null source leaves all fields at their defaults.
	 */
	public elem_att(elem_att A) { if (null != A) assign(A.iID, A.eventID, A.email, A.name, A.status, A.relation); }
	public elem_att(STR sL) { assign(sL); }

	public void assign(String iiID, String iaID, String a, String n, int s, int r) { iID = iiID; eventID = iaID; email = a; name = n; status = s; relation = r; }
	public void assign(STR sL) {
		email = Field(sL, 0); name = Field(sL, 1);
		status = FieldI(sL, 2);
		relation = FieldI(sL, 3);
		iID = Field(sL, 4); eventID = Field(sL, 5);
		}

	@Override
	public STR assign() {
		STR sL = StrL(keys);
		SetField(sL, 0, email); SetField(sL, 1, name);
		SetField(sL, 2, status);
		SetField(sL, 3, relation);
		SetField(sL, 4, iID); SetField(sL, 5, eventID);
		return sL;
		}

	@Override
	public boolean eq(elem_x eu) { return eq(this, (elem_att)eu); }

	public static boolean eq(elem_att a1, elem_att a2) {
		// The base fields go through eq_x, then email, name, status and relation must all match.
		return eq_x(a1, a2) && eq(a1.email, a2.email) && eq(a1.name, a2.name)
			&& a1.status == a2.status
			&& a1.relation == a2.relation;
		}

	public static String get_iID(STR st) { return Field(st, 4); }
	public static String get_eventID(STR st) { return Field(st, 5); }

	@Override
	public String disp() {
		return iID_(iID) + " " + Apo("evt", eventID)
			+ " " + Ass("stat", status)
			+ " " + Ass("rel", relation)
			+ " / " + Apo(name) + " " + Apo("email", email)
			;
		}
	}
