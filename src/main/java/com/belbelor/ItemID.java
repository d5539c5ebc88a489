/*
 * Identifies an item by an item string and an optional parent string, and formats them for log
 * lines.
 */
package com.belbelor;

public class ItemID implements SDK_def {
	public String item, parent;

	public ItemID() { this.assign(null, null); }
	public ItemID(String item) { this.assign(item); }
	public ItemID(int item) { this.assign(item); }
	public ItemID(String item, String parent) { this.assign(item, parent); }
	public ItemID(ItemID id) { this.assign(id); }

	public void assign(String item, String parent) { this.item = item; this.parent = parent; }
	/**
	 * A null id sets both fields to null.
	 */
	public void assign(ItemID id) { this.assign(id == null ? null : id.item, id != null ? id.parent : null); }
	public void assign(int item, String parent) { this.assign("" + item, parent); }
	/**
	 * The one-argument forms set the parent to "", not null.
	 */
	public void assign(String item) { this.assign(item, ""); }
	public void assign(int item) { this.assign(item, ""); }

		private static String Parans(String s) {
			return "(" + s + ")";
		}
		private static String Apo(String v) {
			return (v == null ? "" + v : "'" + v + "'");
		}
		private static String ID(String k) {
			return " " + (k == null ? "" : k + "=");
		}
	public static final ItemID ItemID_null = null;
	/**
	 * Returns the item in parentheses, with ",parent" added only when parent is non-empty. A null
	 * item prints as empty: item "7" with parent "3" gives "(7,3)", and item "7" with parent ""
	 * gives "(7)".
	 */
	public String Pair() {
		String item = this.item;
		if (item == null) item = "";
		String parent = this.parent;
		if (parent != null && !parent.equals(""))
			item = item + "," + this.parent;

		return Parans(item);
	}

	public static String PairInfo(ItemID id) {
		return (id == null ? "aID=null" : id.PairInfo());
	}
	public String PairInfo() { return "aID=" + Pair(); }

	public String PairInfo(short err) { return PairInfo() + " err=" + err; }
	/**
	 * Appends " k=" and v in single quotes: item "7", k "iID", v "x" gives "aID=(7) iID='x'". A
	 * null v prints as null without quotes.
	 */
	public String PairInfo(String k, String v) { return PairInfo() + ID(k) + Apo(v); }
	public String PairInfo(String v) { return PairInfo("iID", v); }
}
