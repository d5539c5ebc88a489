/*
 * Synchronises the files under profile.doc_SyncPath as items whose content is a short text record
 * plus a base64 blob of the file's bytes. StartR builds the file list with PrepFiles. ReadNext
 * then walks that list, hashing each file and comparing the hash with the stored one to flag
 * changes. ReadS and ReadBlob send a record and then its bytes in blocks. Incoming items pass
 * through UpdS, which parses NAME and SIZE and sets fName and fFI; WriteBlob then opens the target
 * on its first block, so UpdS must come before the blob writes. After committed writes, EndW
 * re-reads the set so that the saved hashes match the files on disk.
 */
package com.belbelor;

import com.belbelor.android.ac_files_util;
import com.belbelor.android.haParams;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * the "docs" datastore engine
 */

class ac_docs extends ac_files_util
{
    private final static String TAG_C = "ac_docs";

    /**
     * Prefixes a method name with the class tag, for example TAG_S("OpenFileR") gives
     * "ac_docs.OpenFileR".
     */
    private static String TAG_S(String m) {
        return TAG_C + "." + m;
    }

    public ac_docs(VAR_module VAR){super(VAR);}

    /**
     * Reserves four empty data keys and takes the offsets of the name, hash, size and nTot fields
     * from GetID; indices 0 to 3 match the leaves that ReadNext builds with CreateLeaf.
     */
    @Override
    protected void SetEngOffsets() {
        oDatKey = new String[4];
        for (int i = 0; i < 4; i++) oDatKey[i] = "";

        engOffsets.name = GetID(-1, 0, "");
        engOffsets.hash = GetID(-1, 1, "");
        engOffsets.size = GetID(-1, 2, "");
        engOffsets.nTot = GetID(-1, 3, "");
    }

    /**
     * Set in PrepFiles from fDS.extras_dr() and passed to AddFiles; in DeleteAll it also decides
     * whether DeleteSubPaths runs.
     */
    private boolean fHierarchical = false;

	// field offsets obtained from GetID
    private TEngOffs_Docs engOffsets = new TEngOffs_Docs();

    /**
     * The single account used for every MarkHash and SameHash call in this engine.
     */
    private final account AccDefault = new account("default", "");
    /**
     * Grown on demand in ReadBlob and reused for every block, so each block handed out through b.b
     * is overwritten by the next read.
     */
    private byte[] bufBLOB = null;
    /**
     * Change flag of the last item with fi.n at most 1; items with a larger n copy it instead of
     * hashing again.
     */
    private boolean isChg1;

	// per read
	    private RandomAccessFile fOut;
		private RandomAccessFile fInp;
		private String fName;
		// per file
		private long fRema;
		/**
		 * Bytes read or written since the current file was opened; OpenFileR and OpenFileW reset
		 * it and ReportBLOB shows it as progress.
		 */
		private long addSize;
		private long fSize;
		private int fHash;
		/**
		 * ID of the file currently being transferred; WriteBlob compares it with the incoming ID
		 * to decide whether fName must be looked up again.
		 */
		private int f_iID;

	/**
	 * Set by UpdS and read by WriteBlob on the first block for seekPos and the total size.
	 */
	private file_info fFI;
	private ListIterator<file_info> fG;

	/**
	 * Calls to ReadS and UpdS since StartR, passed to ReportBLOB as the running item number.
	 */
	private int fRCnt;
	private int fWCnt;

	// full path of the current file
	private String docFilePath() {
		return ConcatPaths(profile.doc_SyncPath, fName);
	}

	// true if the named file resolves to a location within the sync folder
	private boolean insideSyncPath(String name) {
		// Canonical forms resolve ".." segments, so a name like "../x" lands outside base;
		// appending the separator keeps a sibling such as "/data/sync2" from passing as inside
		// "/data/sync". An IOException counts as outside.
		try {
			String base = new File(profile.doc_SyncPath).getCanonicalFile().getPath();
			String path = new File(ConcatPaths(profile.doc_SyncPath, name)).getCanonicalFile().getPath();
			if (path.equals(base)) return true;
			if (!base.endsWith(File.separator)) base += File.separator;
			return path.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void CrePath(String path) {
		// Creates the folder only when missing and logs whether it was found, created or still
		// absent.
		boolean found = FileFound(path);
		if (!found) CreatePath(path);
		boolean foundNow = FileFound(path);
		DebugDB("CrePath", Apo(path) + ": " + (found ? "fnd" : foundNow ? "cre" : "NOT fnd"));
	}

	// reading, single mode, counting
		private int PrepFiles(boolean full_init) {
			long sizeLimit;

			CrePath(profile.doc_SyncPath);

			fHierarchical = fDS.extras_dr();
			// limit1 is in units of 1024 bytes, so a limit1 of 500 gives a limit of 512000 bytes.
			sizeLimit = fDS.limit1 * 1024L;
			boolean onlyWI = (((fDS.limit2 & 1) != 0) ? true : false);

			// When bit 0 of limit2 is set but full_init is false, as in DeleteAll, the listing
			// drops both that flag and the size limit.
			if (onlyWI && !full_init) {
				sizeLimit = 0;
				onlyWI = false;
			}

			// file_info.fLi is static and replaced on every call; ReadNext and DeleteAll iterate
			// this list.
			file_info.fLi = new ArrayList<file_info>();
			AddFiles(file_info.fLi, profile.doc_SyncPath, "", profile.doc_Sel, fHierarchical, onlyWI, sizeLimit, false, this);
			int _dsTot = file_info.fLi.size();
			DebugDB("PrepFiles", Ass("n", _dsTot));
			return _dsTot;
		}



	// generic
		@Override
		public short StartR(String name, String lastSync) {
			ReportTot(-1);//allow progress bar

			ds_reset();
			dsTot = PrepFiles(true); disp_dsTot();
			// An empty set during a normal sync ends at once with 20070 plus fDS.dbN, for example
			// 20073 for dbN 3, before counters are reset or hashes loaded.
			if ((0 == dsTot) && fDS.normalSync()) {
				return (short)(20070 + fDS.dbN);
			}
			fRCnt = 0;
			fWCnt = 0;

			account[] accounts = {new account("default", "")};
			fDS.badAcc = LoadHIF(accounts, 12);

			// A non-null badAcc from LoadHIF means loading failed and gives 20054.
			return (fDS.badAcc == null) ? (short)0 : (short)20054;
		}

		@Override
		public short EndW(boolean commit, VAR_String sinceNextTime) {
			if (commit) {
				// The set is re-read only if HIF_cnt counts items under 'C'; otherwise only the
				// change display and the saves run.
				int items = HIF_cnt(null, 'C');
				if (items > 0) {
					String msgBlk = "EndDataWrite";
					DebugBlock(msgBlk);
					// re-read the sync set after writing
					ds_reset();
					dsTot = PrepFiles(true); //full_init!
					DebugDB(msgBlk, Ass("dsTot", dsTot));
					int iter = 0;

					if (dsTot > 0) {
						VAR_int state = new VAR_int();
						ItemID id = new ItemID();

						// Runs ReadNext until state reaches 0 or it returns an error, so every
						// file's current hash is recorded before SaveHIF.
						do {
							if (ReadNext(id, state) != 0) break;
							iter++;
						} while (state.value != 0);

						DebugDB(msgBlk, n_(iter));
					}

					DebugEndBlock(msgBlk);
				}

				DispHIF_Changes();
				SaveHIF(false);
				SavID();
			}
			return super.EndW(commit, sinceNextTime);
		}

	// engine specific
		private short OpenFileR(String fileName, long seekPos) {
		// Positions the reader at seekPos so a part can start mid-file; returns 0, 404 on any
		// exception, or 420 on out of memory.
		int err;
			try {
				File p = new File(fileName);
				fInp = new RandomAccessFile(p, "r");
				fInp.seek(seekPos);
				addSize = 0;
				err = 0;
			} catch (Exception e) {
				DebugStack(TAG_S("OpenFileR"), e);
				err = 404;
			} catch (OutOfMemoryError oom) {
				DebugStack(TAG_S("OpenFileR"), oom);
				err = 420;
			}
		DebugDB(TAG_S("OpenFileR"), Apo("fName", fileName) + " / " + Ass("seekPos", seekPos) + " / " + E((short)err));
			return (short)err;
		}

		/**
		 * Close errors are only logged; the caller gets no result.
		 */
		private void CloseFileR() {
		int err;
			try {
				fInp.close();
				err = 0;
			} catch (Exception e) {
				DebugStack(TAG_S("CloseFileR"), e);
				err = 404;
			} catch (OutOfMemoryError oom) {
				DebugStack(TAG_S("CloseFileR"), oom);
				err = 420;
			}
		if (fDBG) DebugDB(TAG_S("CloseFileR"), Apo("fName", fName) + " " + Ass("addSize", addSize) + " / " + E((short)err));
		}

//----------------------------------------------------------------

		private short CreateFullPath(String path) {
		// searching starts after the first character, so a leading separator is skipped
		int num = 0;

			// Creates each ancestor directory in turn. For "/a/b/f.txt" it checks "/a", then
			// "/a/b", and returns 0 when no further "/" follows, leaving the last segment to the
			// caller; a directory that is neither found nor created gives 404.
			do {
				num = path.indexOf("/", num + 1);
				if (num < 0) return 0;
				String subPath = path.substring(0, num);
				boolean found = FileFound(subPath);
				boolean created = !found && CreatePath(subPath);
		DebugExotic("CreateFullPath", Bo("fnd", found) + " " + Bo("cre", created) + " / " + Apo(subPath));
				if (!(found | created)) return 404;
			} while (true);
		}

		/**
		 * Parent directories are made first. A positive sizeTot sets the length to exactly that
		 * total, which also truncates a longer existing file, so parts written at different seek
		 * positions fit into one file.
		 */
		private short OpenFileW(String fileName, long seekPos, long sizeTot) {
            short err;

            try {
				if (!FileFound(fileName)) {
					err = CreateFullPath(fileName);
					if (err != 0) return err;
				} else {
					err = 0;
				}

				File p = new File(fileName);
				fOut = new RandomAccessFile(p, "rw");
				if (sizeTot > 0) fOut.setLength(sizeTot); // preallocate the full size

				fOut.seek(seekPos);
				addSize = 0;
			} catch (Exception e) {
				DebugStack(TAG_S("OpenFileW"), e);
				err = 404;
			} catch (OutOfMemoryError oom) {
				DebugStack(TAG_S("OpenFileW"), oom);
				err = 420;
			}

		DebugDB(TAG_S("OpenFileW"), Apo("fName", fileName) + " / " + Ass("seekPos", seekPos) + " / "
		+ Ass("sizeTot", sizeTot) + " / " + E(err));
			return err;
		}

		private void CloseFileW() {
		int err;
			try {
				fOut.close();
				err = 0;
			} catch (Exception e) {
				DebugStack(TAG_S("CloseFileW"), e);
				err = 404;
			} catch (OutOfMemoryError oom) {
				DebugStack(TAG_S("CloseFileW"), oom);
				err = 420;
			}
		DebugDB(TAG_S("CloseFileW"), Apo("fName", fName) + " " + Ass("addSize", addSize) + " / " + E((short)err));
		}

//----------------------------------------------------------------

		@Override
		public short ReadNext(ItemID id, VAR_int state) {

			// A user break returns 20017 when aborting and 20032 otherwise, before any item is
			// read.
			if(uiapp.fBreak){
				return uiapp.fAbort ? (short)20017 : (short)20032;
			}

			Time_BEGIN("ReadNextItem");
			boolean ok = true;
			// dsCnt is 0 only on the first call after ds_reset; there the offsets and the list
			// iterator are set up, and a failing Set_OFFS returns 500.
			if (0 == dsCnt) {
				try {
					Set_OFFS();
				} catch (Exception e) {
					DebugStack("ReadNextItem", e);
				return 500;
				}
				fG = file_info.fLi.listIterator();
			}

			do {
				// Reaching dsTot sets state to 0, which callers such as EndW use as the end of the
				// set.
				if (dsNth >= dsTot) {
					ReportReadNext(dsNth);
					if (!durEND) ReportTot(dsNth);
					state.value = 0;
					break; // fully done
				}

					ok = true;
					file_info fi = (file_info)fG.next();

					fi.iID = GetID(fi.fName, true);

					if (fDBG) DebugBlock("ReadNextItem", fi.iID_ext() + " / " + fi.info());

				try {
					try {

			// Only items with fi.n at most 1 are hashed; other items keep fHash and fSize from the
			// preceding item.
			if (fi.n <= 1) {
			Time_BEGIN("HashCalc");
						fHash = 0;
						fSize = 0;

						// hash of the whole file content
						byte[] buffer = new byte[4096];
						String fullFileName = ConcatPaths(profile.doc_SyncPath, fi.fName);
						int hash = 0;
						if (OpenFileR(fullFileName, 0) == 0) {
							fSize = FileSize(fullFileName); // total
							// A 5000-byte file reads 4096 and then 904 bytes; the second buffer's
							// last 3192 bytes are zeroed so leftovers from the first read do not
							// enter its hash.
							do {
								int n = fInp.read(buffer);
								if (n == -1) break;

								// zero the unused tail of a short read
								for (; n < buffer.length; n++) {
									buffer[n] = 0;
								}

								// Each 4096-byte block's hash is XORed into the running value. If
								// the open fails, hash and size stay 0.
								hash ^= Arrays.deepHashCode(new Object[] {buffer});
							} while (true);

							CloseFileR();
						}
						fHash = hash;
			Time_END("HashCalc");
			}
					} catch (IOException ex) {
					    DebugDB("ReadFields", "err=" + ex.getMessage());
					    CloseFileR();
					}

					fRD_dat = new LinkedList<>();
					AddOrdered(1, fi.iID, 0);
					CreateLeaf(0, fi.fName);
					CreateLeaf(1, fHash);
					CreateLeaf(2, fSize);
					// The nTot leaf is added only when fi.n is above 0.
					if (fi.n > 0) CreateLeaf(3, fi.nTot);

					id.assign(fi.iID_ext());
					DispTree(fRD_dat, id, 'r', fi.name_ext());

		    if (fi.n <= 1) {
					// Change is decided by comparing against the stored hash for this ID, name,
					// nTot and total size.
					isChanged = !SameHash('R', fi.iID, AccDefault, fi.fName, fi.nTot(), fi.sizeTot);
					isChg1 = isChanged;
			} else {
			        isChanged = isChg1;
			}

					SetStatus(state);

					// Progress is reported on every fifth item to limit the number of reports.
					if (!durEND && (0 == (dsNth % 5))) {
						ReportReadNext(dsNth);
						if (fDBG) DebugDB("ReadNextItem", n_(dsNth) + " " + id.PairInfo());
					}
				} catch(Exception e) {
				    DebugDB("ReadNextItem", E(e.getMessage()));
					ok = false;
				}

			if (fDBG) DebugEndBlock("ReadNextItem");

				// Both counters advance even for a failed item, and the loop then moves on to the
				// next file instead of returning it.
				dsCnt++;
				dsNth++;
				if (!ok) continue;
				// When SetStatus leaves state 1, the item's hash is taken from its leaf tree
				// through GetHash.
				if (state.value == 1) {
					String msgBlk = GreenText(ReadNextItem_Status[1]);
					DebugBlock(msgBlk);
					GetHash(fRD_dat, false, false, true);
					DebugEndBlock(msgBlk);
				}

				break;
			} while (true);

			DebugStatus(state);
			Time_END("ReadNextItem");
			return 0;
		}

		/**
		 * Adds one dot to each existing ".." run, then writes "/" as ".." and ":" as "%3A". For
		 * example, "a..b/c" becomes "a...b..c" and "dir/f:x" becomes "dir..f%3Ax".
		 */
		private String EscInSlashes(String s) {
            if (!enabled.escapeSlashes) return s;

			int num = 0;
			String path;

			do {
				num = s.indexOf("..", num);
				if (num < 0) {
					path = ReplaceAll(s, "/", "..");
					path = ReplaceAll(path, ":", "%3A");
					return path;
				} else {
					s = s.substring(0, num + 1) + s.substring(num);
					num += 3;
					while ((num < Len(s)) && (s.charAt(num) == '.')) num++;
				}
			} while (true);
		}

		/**
		 * Turns "%3A" back into ":", then a plain ".." into "/"; a run of three or more dots loses
		 * one dot. For example, "a..b" gives "a/b".
		 */
		private String EscOutSlashes(String s) {
            if (!enabled.escapeSlashes) return s;

			int num1 = 0;
			int num2 = 0;
			String path = ReplaceAll(s, "%3A", ":");

			do {
				num1 = path.indexOf("..", num2);
				num2 = path.indexOf("...", num2);
				if ((num1 >= 0) && (num1 != num2)) {
					path = path.substring(0, num1) + "/" + path.substring(num1 + 2);
					num2--;
				} else if (num2 < 0) {
					return path;
				} else {
					path = path.substring(0, num2) + path.substring(num2 + 1);
					num2 += 3;
					while ((num2 < Len(path)) && (path.charAt(num2) == '.')) num2++;
				}
			} while (true);
		}

        /**
         * Builds the text record and leaves the file bytes to ReadBlob. An empty id or unknown
         * file yields an empty record with result 0.
         */
        public short ReadS(ItemID id, VAR_String d) {
		    d.value = "";
		    fRCnt++;

		    if (empty(id)) return 0;

		    DebugDB("ReadFields", id.PairInfo() + " rCnt=" + fRCnt);
		    String gfTag = "ReadFields" + " GetFile";
		    Time_BEGIN(gfTag);
		    file_info fi = file_info.get_fi(id);
			Time_END(gfTag);

			DebugDB("ReadFields", Bo("fi", (fi != null)));
			if (fi == null) return 0;

			fName = fi.fName;
			fSize = fi.sizeTot;
		    f_iID = fi.iID;

			DebugDB("ReadFields", Apo(fName) + " / " + Ass("fSize", fSize));

            d.value = "DOCTYPE:File\r\n"
					+ "NAME:" + EscInSlashes(fi.name_ext()) + "\r\n" 
		    		+ "SIZE:" + fi.size + "\r\nBODY_ENC:base64\r\nBODY;BLOBID=BODY\r\n";

			haParams hPs = haParams.haP(fi.nTot(), fSize);
			// Marks the hash with 'c', together with nTot and the file size, as the item is read.
			MarkHash('c', id, 0L, AccDefault, fName, hPs);

			return 0;
		}

		/**
		 * When creOrUpd is true and no local file was found, any ID already mapped to this name is
		 * marked deleted and the item gets a new ID. It is then marked 'I' or 'U'.
		 */
		private void ExHash(ItemID id, boolean creOrUpd, file_info fi, boolean fndFile) {
		    if (creOrUpd & !fndFile) { // i.e. creating, but the file was not found
		    			int xID = GetID(fName, false);
                if (xID >= 0) {
                    MarkHash('D', new ItemID(xID), 0L, AccDefault, fName);
                }

		DebugDB("ExHash", Apo(fName) + " " + Ass("xID", xID));
                id.assign(CreateNewID());
            }

			haParams hPs = haParams.haP(fi.nTot(), fi.sizeTot);
			MarkHash(creOrUpd ? 'I' : 'U', id, 0L, AccDefault, fName, hPs);
		}

		public short UpdS(ItemID id, String d, boolean hasItemID) {
			fWCnt++;

			tokens T = new tokens(d, "\r");
			String v;
			String key;
			String val;
			String fNameCml = "";
			int num;

			fSize = 0;
			// Lines are split on "\r" with a leading "\n" cut. Each line is split at its first
			// ":", and lines without a colon or starting with one are skipped.
			while (T.hasMoreTokens()) {
				v = T.NextStr(); v = CutBegin(v, "\n");

				num = v.indexOf(":");
				if (num <= 0) continue;
				key = v.substring(0, num);
				val = v.substring(num + 1);

				DebugDB("UpdateFields", Apo("v", v) + " / " + Apo("key", key) + " " + Apo("value", val));

				if (eq(key, "NAME")) {
					fNameCml = val;
				} else if (eq(key, "SIZE")) {
					fSize = atoi(val);
				}
			}

            // Unescaping must precede pure() and the path check, so that an escaped "/" or ".." is
            // checked in its real form.
            fNameCml = EscOutSlashes(fNameCml);

			fName = file_info.pure(fNameCml);
			if (!empty(fName) && !insideSyncPath(fName)) {
				DebugDB("UpdateFields", Apo(fName) + " outside sync path");
				return 404;
			}

			// An existing entry supplies its ID when hasItemID is set; fFI is then replaced by a
			// fresh entry carrying the new size.
			fFI = file_info.fnd_fi(fNameCml);
			boolean fndFile = (fFI == null) ? false : true;
			if (fndFile && hasItemID) id.assign(fFI.iID);

			fFI = file_info.new_fi(fNameCml, fSize, true);

			DebugDB("UpdateFields", Apo(fName) + " / " + Ass("fSize", fSize) + " / " + Bo("fnd", fndFile));
			ExHash(id, hasItemID, fFI, fndFile);
			f_iID = intItemId(id);


			// The numeric ID goes into fFI, and id.item gets the suff_n suffix appended.
			if (hasItemID) {
				fFI.iID = atoi(id.item);
				id.item += fFI.suff_n();
			}

			DebugDB("UpdateFields", id.PairInfo() + " / " + Apo(fName));
			// An empty name is rejected only after the hash marks were made.
			if (empty(fName)) return 404;
			return 0;
		}

	private void DeleteIt(String usage, String fileName) {
		boolean fndFile = FileFound(fileName);
		DeleteFile(fileName);
		boolean delFile = !FileFound(fileName);
		DebugDB("DeleteFields", usage + Apo(fileName) + " => " + Bo("fnd", fndFile) + " / " + Bo("del", delFile));
	}

	/**
	 * The hash is marked deleted before the file is removed; id may be null, in which case no item
	 * string is passed.
	 */
	private short DeleteFields(String fName, ItemID id) {
		short err = 0;

			this.fName = fName;
			String fileName = docFilePath();
			String usageId = "";
			String idItem = null;

			if (id != null) {
				usageId = id.PairInfo() + " ";
				idItem = id.item;
			}
			MarkHash('D', idItem, null, 0L, AccDefault, this.fName);
			DeleteIt(usageId, fileName);
		return err;
		}

		@Override
		public short DeleteFields(ItemID iItemID) {
			short err = 0;
            if (!empty(iItemID)){
                err = DeleteFields(GetFName(iItemID), iItemID);
            }

		return err;
		}

		@Override
		public short DeleteAll() {
		    Time_BEGIN("DeleteSyncSet");

			// Files larger than limit1 times 1024 bytes are kept; a limit of 0 deletes every
			// listed file.
			long sizeLimit = fDS.limit1 * 1024L;
			PrepFiles(false);

			fG = file_info.fLi.listIterator();
			while (fG.hasNext()) {
				file_info fi = (file_info)fG.next();
				int xID = GetID(fi.fName, false);

					long size = FileSize(ConcatPaths(profile.doc_SyncPath, fi.fName));
					boolean sizeOK = (sizeLimit == 0 || size <= sizeLimit);

					DebugDB("DeleteSyncSet", Bo(sizeOK) + " / " + Apo(fi.fName) + " " + Ass("size", size));
					if (!sizeOK) continue;

					DeleteFields(fi.fName, new ItemID(xID));
			}

			// A final 'D' mark with the null item ID follows the per-file deletes.
			MarkHash('D', ItemID.ItemID_null, 0L, AccDefault, "");


      if (fHierarchical) {
        DeleteSubPaths(cbe(false), profile.doc_SyncPath, false, fDBG);
      }

		ReportTot(0);

      Time_END("DeleteSyncSet");
			return 0;
		}

		    /**
		     * Converts the item string, after file_info.pure, to the int ID that WriteBlob and
		     * DeleteBlob use.
		     */
		    private int intItemId(ItemID id) {
               return atoi(file_info.pure(id.item));
            }

		/**
		 * On the first block it opens the file at fi.seekPos() and sets fRema to fi.size. For a
		 * size of 10000 and a blkSize of 4096, the calls read 4096, 4096 and 1808 bytes; the third
		 * brings fRema to 0, sets last and closes the file.
		 */
		public short ReadBlob(ItemID id, String blobID, VAR_byteArray b, VAR_long blkSize, VAR_long totSize, boolean first, VAR_boolean last) {
            short err = 0;
            try {
				file_info fi = file_info.get_fi(id);
				f_iID = fi.iID;
		        fName = fi.fName;
				if (first) {
	                Time_BEGIN("ReadBlob TOT");
					err = OpenFileR(docFilePath(), fi.seekPos());
			    }

				fSize = fi.size;
				totSize.value = fSize;
		        if (first) {
					fRema = fSize;
		        }
		        String memTag = Apo(fName) + " " + Ass("blkSize", blkSize) + " / " + Ass("rema", fRema);
		        Time_BEGIN_blk("ReadBlob", memTag);

				if ((bufBLOB == null) || (bufBLOB.length < blkSize.value)) bufBLOB = new byte[(int)blkSize.value];

		        if (fDBG) DebugDB("ReadBlob", Apo(fName) + " " + Bo("first", first)
		        + " / " + Ass("fi.iID", fi.iID) + " / " + Ass("f_iID", f_iID) + " / " + Ass("fRema", fRema));

				if (err == 0) {
		            if (first) {
		                stats tmp = fDS.cli;

		                // Only the first block adds the file's base64 size to the client byte
		                // statistics.
		                tmp.bytesBLOB = (int)(tmp.bytesBLOB + B64_size(fSize));
		                if (fDBG) DebugDB("ReadBlob", Apo(fName) + " " + Ass("size", fSize)
		                	+ " / " + Ass("aID", id.item) + " " + Ass("f_iID", f_iID) + " " + blkSize.value + " / " + totSize.value);
		            }

					long bLen = Min(blkSize.value, fRema);

					if (fDBG) DebugDB("ReadBlob", Apo(fName) + " / " + fi.n_nTot() + " / " + Ass("bLen", bLen));
					b.b = bufBLOB;
					int n = fInp.read(b.b, 0, (int)bLen);
					fRema -= n;
					if (fDBG) DebugDB("ReadBlob", Ass("n", (long)n) + " / " + Ass("fRema", fRema));
					last.value = ((n == -1) || (fRema <= 0));
					if (last.value) {
						CloseFileR();
						if (fDBG) DebugDB("ReadBlob", Apo(fName) + " lastClose");
					}

					// blkSize is replaced by the number of bytes actually read, so the caller uses
					// only the filled part of bufBLOB.
					if (n >= 0) {
						addSize += n;
						blkSize.value = n;
					}
				}
			} catch (IOException ex) {
			    DebugDB("ReadBlob", "err=" + ex.getMessage());
			    err = 404;
			    CloseFileR();
			}

			if (fDBG) DebugDB("ReadBlob", id.PairInfo() + " / "
			+ Apo("blobID", blobID) + " / "
			+ Ass("blkSize", blkSize) + " / " + Ass("addSize", addSize) + " / " + Ass("totSize", totSize)
            + " / " + Bo("first", first) + " / " + Bo("last", last) + " / " + Ass("err", err));

			ReportBLOB(fRCnt, dsTot, addSize, totSize.value, true);
	        Time_END_blk("ReadBlob");
	        if (last.value) Time_END("ReadBlob TOT");
			return err;
		}

		/**
		 * Relies on fFI and fSize from the preceding UpdS; each call writes Min(fSize, remaLen)
		 * bytes of b.
		 */
		public short WriteBlob(ItemID id, String blobID, byte[] b, final long remaLen, long totSize, boolean first, boolean last) {
		    long n = Min(fSize, remaLen);
			short err = 0;
	        if (first) Time_BEGIN("WriteBlob TOT");
	        Time_BEGIN("WriteBlob");

			try {
				int xID = intItemId(id);
				if (xID != f_iID) {
					f_iID = xID;
					fName = GetFName(f_iID);
				}
				if (first) {
					// A sizeTot of 0 falls back to fFI.size for preallocation.
					long sizeTot = fFI.sizeTot;
					if (sizeTot == 0) sizeTot = fFI.size;
					long seekPos = fFI.seekPos();

			    if (fDBG) DebugDB("WriteBlob", Apo("fName", fName) + " " + Ass("fSize", fSize) + " / " + Ass("seekPos", seekPos) + " / " + Ass("sizeTot", sizeTot));

					// A missing name or one outside the sync folder gives 404 and no file is
					// opened.
					if (fName == null || !insideSyncPath(fName)) {
						err = 404;
					} else {
						err = OpenFileW(docFilePath(), seekPos, sizeTot);
					}
				}

		            if (err == 0) {
		                if (first) {
		                    stats tmp = fDS.srv;

		                    tmp.bytesBLOB = (int)(tmp.bytesBLOB + B64_size(fSize));
		                }

						fOut.write(b, 0, (int)n);
						addSize += n;
						// The file stays open between blocks and is closed only with the last one.
						if (last) CloseFileW();
		            }

		    } catch (IOException ex) {
		        DebugDB("ReadFields", "err=" + ex.getMessage());
		        CloseFileW();
		        err = 404;
		    }

            if (fDBG) DebugDB("WriteBlob", id.PairInfo()
            + " / "
            + Apo("blobID", blobID) + " / "
            + Ass("blkSize", remaLen) + " / "
            + Ass("n", n) + " / "
            + Ass("addSize", addSize) + " / "
            + Ass("totSize", totSize)
            + " / " + Bo("first", first) + " / " + Bo("last", last) + " / " + Ass("err", err));

			ReportBLOB(fWCnt, dsTot, addSize, totSize,  false);
            Time_END("WriteBlob");
            if (last) Time_END("WriteBlob TOT");
			return err;
		}

		public short DeleteBlob(ItemID id, String blobID) {
			short err = 0;
			DebugDB("WriteBlob", id.PairInfo() + " / " + Apo("blobID", blobID));
			// Removes the whole file mapped to the item ID; an unknown ID does nothing and still
			// returns 0.
			fName =GetFName(intItemId(id));
		    if (fName != null) DeleteFile(docFilePath());
			return err;
		}

		/**
		 * Both field-level calls return the fixed code 20030; this engine exchanges items as text
		 * through ReadS and UpdS.
		 */
		@Override
		public short ReadFields(ItemID id, boolean _bodies) {return (short)20030;}
		@Override
		public short UpdateFields(ItemID id, boolean adding, boolean noAutoID) {return (short)20030;}

	} // ac_docs
