package com.belbelor;

public class Entry extends SDK_util implements interface_fnd<Entry>, Comparable<Entry> {
	public String key, value;
	public char mode;

	/**
	 * Int keys are stored as their decimal text.
	 */
	public Entry(int key, String value) { assign(""+key, value, ' '); }
	public Entry(String key, String value) { assign(key, value, ' '); }
	public Entry(String key, String value, char mode) { assign(key, value, mode); }
	private void assign(String key, String value, char mode) {
		this.key = key; this.value = value; this.mode = mode;
	}

	/**
	 * Return this on a match and null otherwise, so they can serve as finders.
	 */
	public Entry is_key  (STR what) { return eq(key,   what) ? this : null; }
	public Entry is_value(STR what) { return eq(value, what) ? this : null; }

	// 5: sort by key, any other value: sort by value
	public static int sortMode = 5;
	/**
	 * sortMode is static, so changing it reorders every Entry list; set it before sorting. A null
	 * argument ranks lower (returns 1).
	 */
	public int compareTo(Entry srt) {
		if (srt == null) return 1;

		if (sortMode == 5) {
			STR key0_str = Str(key); int key0_num = Get_Nr(key0_str);
			STR key1_str = Str(srt.key); int key1_num = Get_Nr(key1_str);
			// in case there is a representation of the same integer as "01", "001" must also be compared by text!
			return (eq(key0_str, key1_str) ? cmp(key0_num, key1_num) : cmp(key, srt.key));
		} else return cmp(value, srt.value);
	}
	public boolean empty() { return empty(value); }
	public String disp() { return key + ":" + value; }
}
