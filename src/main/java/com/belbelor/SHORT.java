/*
 * Mutable, orderable short holder that can only be built through the Short() factories; compareTo
 * returns 1 for a null argument, which puts null first.
 */
package com.belbelor;

public class SHORT implements Comparable<SHORT>  {
  public short s;

  public static SHORT Short() {
	return new SHORT((short)0);
  }
	
  public static SHORT Short(short s) {
	return new SHORT(s);
  }
	
  public void assign(short s) {
	this.s= s;
  }

  @Override
public int compareTo(SHORT x) {
     return (x != null ? SDK_util.cmp(this.s, x.s) : 1);
  }

  private SHORT(short s) {
	assign(s);
  }
	
}
