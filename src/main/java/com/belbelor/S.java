/*
 * Names the .txt files that hold stored values. Each short constant maps to a file name, mostly
 * the constant in lower case. SDI gives "deviceID.txt", VER gives "version.txt" and WLN gives
 * "wla.txt".
 */
package com.belbelor;

/**
 * Every constant is declared in this one statement, so a new name goes before the final semicolon,
 * with a comma after the previous entry.
 */
public interface S {	public static final String
SDI = "deviceID.txt", TOK = "tok.txt", NCE = "nce.txt", USR = "usr.txt", PRU = "pru.txt", PUP = "pup.txt",
SCT = "sct.txt", RPN = "rpn.txt", OIN = "oin.txt", IPN = "ipn.txt", ASN = "asn.txt", AST = "ast.txt", IUR = "iur.txt",
IUS = "ius.txt", NXA = "nxa.txt", RPT = "rpt.txt", MXM = "mxm.txt", ORG = "org.txt", CKU = "cku.txt",
URL = "url.txt", TAF = "taf.txt", PPR = "ppr.txt", CMP = "cmp.txt", TSB = "tsb.txt", NTO = "nto.txt",
NSB = "nsb.txt", FSE = "fse.txt", FPA = "fpa.txt", ADS = "ads.txt", WCN = "wcn.txt",
MPO = "mpo.txt", PRF = "prf.txt", TSL = "tsl.txt", SPW = "spw.txt", LOT = "lot.txt", BRT = "brt.txt",
MON = "mon.txt", TTO = "tto.txt", LLC = "llc.txt", TRT = "trt.txt", WCT = "wct.txt", PPV = "ppv.txt",
RPI = "rpi.txt", SUP = "sup.txt", SME = "sme.txt", IPX = "ipx.txt", AES = "aes.txt", PAF = "paf.txt",
CCT = "cct.txt", RSA = "rsa.txt", FLT = "flt.txt", SUS = "sus.txt",
IVF = "ivf.txt", CAC = "cac.txt", DNE = "dne.txt", EVT = "evt.txt", LDC = "ldc.txt", DPA = "dpa.txt",
UID = "uid.txt", IDC = "idc.txt", IDT = "idt.txt",
CCN = "ccn.txt", RPC = "rpc.txt", SMC = "smc.txt", SMT = "smt.txt",
DSE = "dse.txt", DFT = "dft.txt", ENA = "ena.txt", DCT = "dct.txt",
SMI = "smi.txt", UAM = "uam.txt",
UDI = "udi.txt", WLN = "wla.txt", DTE = "dte.txt", SMN = "smn.txt",
LPT = "lpt.txt", WLP = "wlp.txt", FFT = "fft.txt",
VER = "version.txt", LPR = "lpr.txt", LMT = "lmt.txt",
PIN = "pin.txt", PIT = "pit.txt", IPT = "ipt.txt", LAT = "lat.txt", LPA = "lpa.txt", LSE = "lse.txt",
LST = "lst.txt", LTN = "ltn.txt", IDX = "idx.txt", IDE = "ide.txt",
LGN = "lgn.txt", BFT = "bft.txt",
LTT = "ltt.txt";
};
