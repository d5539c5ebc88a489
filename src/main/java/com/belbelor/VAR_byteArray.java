package com.belbelor;

/** used to pass a value variable; the bytes are in b. **/
public class VAR_byteArray { public byte[] b = null;
}
