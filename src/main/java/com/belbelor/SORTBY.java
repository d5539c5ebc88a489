/*
 * Names the sort modes as distinct int codes from 0 to 14, for callers to pass around.
 */
package com.belbelor;

public interface SORTBY {
  int PRIO= 0;
  int ALPHA= 1;
  int DUE= 2;

  int SBEG_ASC= 3;
  int SBEG_DESC= 4;
  
  int KEY= 5;
  int VALUE= 6;
  int DURATION= 7;
  int SIZE= 8;
  int NONE= 9;
  int ORDERED= 10;
  int SMS= 11;
  
  int IID= 12;
  int AID= 13;
  
  int CUT= 14;
}
