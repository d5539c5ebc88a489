/*
 * Serves the files under profile.doc_SyncPath as sync items. Each file is one item whose record
 * holds its name, a content hash and its size, and whose body travels as a blob. StartR lists the
 * files into fDocs, and ReadNext walks them with docIterator, checking each against stored hash
 * entries. ReadS and ReadBlob send a text header and then the file in blocks; UpdS and WriteBlob
 * parse a header and write incoming blocks to disk. The fields fName, fSize, currentId and the
 * open streams are shared across these calls, so UpdS must come before WriteBlob for a new item,
 * and each blob transfer needs its first and last call.
 */
package com.belbelor;

import com.belbelor.android.ac_files_util;
import com.belbelor.android.haParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Sync data source for the files of a local folder
 */
class ac_folder extends ac_files_util {

    private static final String TAG_C = ac_folder.class.getSimpleName();

    private static String TAG_S(String s) { return TAG_C + "." + s; }

    /**
     * Files listed by PrepFiles; ReadNext and DeleteAll walk this list through docIterator.
     */
    private ArrayList<file_info> fDocs;
    private ListIterator<file_info> docIterator;
    /**
     * Item whose name and size are cached in fName and fSize; ReadBlob and WriteBlob look the name
     * up again only when the incoming ID differs from this one.
     */
    private int currentId;
    /**
     * Call counts of ReadS and UpdS, passed to ReportBLOB as progress.
     */
    private int fRCnt;
    private int fWCnt;
    private long fSize;
    private String fName;
    private final account AccDefault = new account("default", "");

    private TEngOffs_Folder offsets = new TEngOffs_Folder();

    @Override
    protected void SetEngOffsets() {
        // Leaf slots 0, 1 and 2 are the name, hash and size that ReadNext fills with CreateLeaf in
        // the same order.
        oDatKey = new String[] {"","","" };
        offsets.name = GetID(-1, 0, "");
        offsets.hash = GetID(-1, 1, "");
        offsets.size = GetID(-1, 2, "");
    }

    ac_folder(VAR_module LL) {super(LL);}

    /**
     * Built from the fName field, so each caller must set fName before using it.
     */
    private String filePath() {return ConcatPaths(profile.doc_SyncPath, fName);}

    private void CrePath(String path) {
        // The path is checked twice so the debug line can tell a folder that already existed
        // ("fnd") from one just created ("cre") or one that still is missing.
        boolean f1 = FileFound(path);
        if (!f1)
            CreatePath(path);
        boolean f2 = FileFound(path);
        DebugDB("CrePath", Apo(path) + ": " + (f1 ? "fnd" : (f2 ? "cre" : "NOT fnd")));
    }

    private int PrepFiles() {
        CrePath(profile.doc_SyncPath);
        fDocs = new ArrayList<>();
        // Rebuilds fDocs from scratch on each call, so the count and order reflect the folder at
        // call time.
        AddFiles(fDocs, profile.doc_SyncPath, "", profile.doc_Sel, false, false, 0, false, this);
        int n = fDocs.size();
        DebugDB("PrepFiles", Ass("n", n));
        return n;
    }

    @Override
    public short StartR(String startFromFirst, String startFromTime) {
        // Progress total -1 is reported before the listing, then replaced with the real count by
        // disp_dsTot.
        ReportTot(-1);
        ds_reset();
        dsTot = PrepFiles();
        disp_dsTot();

        // An empty folder is an error only for a normal sync; the code adds the data source
        // number, so dbN 3 gives 20073.
        if (dsTot == 0 && fDS.normalSync()) {
            return (short) (20070 + fDS.dbN);
        }

        fRCnt = 0;
        fWCnt = 0;
        account[] a = new account[]{new account("default", "")};
        // A non-null badAcc from LoadHIF aborts the start with 20054; otherwise 0 lets reading
        // begin.
        fDS.badAcc = LoadHIF(a, 12);
        if (fDS.badAcc != null)
            return 20054;
        return 0;
    }

    @Override
    public short EndW(boolean fSuccess, VAR_String sJsonResp) {

        if (fSuccess) {
            // Only when HIF_cnt reports 'C' entries is the folder listed again and every file
            // passed through ReadNext, before DispHIF_Changes, SaveHIF and SavID run.
            if (HIF_cnt(null, 'C') > 0) {
                DebugBlock("EndDataWrite");
                ds_reset();
                dsTot = PrepFiles();
                DebugDB("EndDataWrite", Ass("dsTot", dsTot));
                if (dsTot > 0) {
                    ItemID id = new ItemID();
                    VAR_int status = new VAR_int();
                    int ic = 0;
                    do {
                        // Stops on an error code or when ReadNext sets status to 0 after the last
                        // file; ic counts the iterations.
                        if (ReadNext(id, status) != 0) break;
                        ic++;
                    } while (status.value != 0);
                    DebugDB("EndDataWrite", n_(ic));
                }
                DebugEndBlock("EndDataWrite");
            }
            DispHIF_Changes();
            SaveHIF(false);
            SavID();
        }
    return super.EndW(fSuccess, sJsonResp);
    }

    private DataInputStream inputStream;
    private ByteArrayOutputStream outBuffer;
    private RandomAccessFile fOut;
    /**
     * Bytes moved since the last open, shared by the read and write paths for logging and
     * ReportBLOB.
     */
    private long addSize;

    private short OpenFileR(String fName) {
        short e = 0;
        String ts = TAG_S("OpenFileR");
        try {
            File f = new File(fName);
            FileInputStream fIn = new FileInputStream(f);
            BufferedInputStream bIn = new BufferedInputStream(fIn);
            inputStream = new DataInputStream(bIn);
            outBuffer = new ByteArrayOutputStream();
            addSize = 0;
        } catch (Exception ex) {e = 404; DebugStack(ts, ex);
        } catch (OutOfMemoryError ex) {e = 420; DebugStack(ts, ex);
        }
        DebugDB(ts, Apo("fName", fName) + " err=" + e);
        return e;
    }

    private short CloseFileR() {
        short e = 0;
        String ts = TAG_S("CloseFileR");
        try {
            inputStream.close();
            outBuffer.close();
        } catch (Exception ex) {e = 404; DebugStack(ts, ex);
        } catch (OutOfMemoryError ex) {e = 420; DebugStack(ts, ex);
        }
        DebugDB(ts, Apo("fName", fName) + " addSize=" + addSize  + " / err=" + e);
        return e;
    }

    private short OpenFileW(String fName, long fSize) {
        short e = 0;
        String ts = TAG_S("OpenFileW");
        try {
            File f = new File(fName);
            fOut = new RandomAccessFile(f, "rw");
            // Setting the length before seeking truncates or extends the file; WriteBlob passes 0,
            // so an existing file is emptied and writing starts at offset 0.
            fOut.setLength(fSize);
            fOut.seek(fSize);
            addSize = 0;
        } catch (Exception ex) {e = 404; DebugStack(ts, ex);
        } catch (OutOfMemoryError ex) {e = 420; DebugStack(ts, ex);
        }
        DebugDB(ts, Apo("fName", fName) + " err=" + e);
        return e;
    }

    private short CloseFileW() {
        short e = 0;
        String ts = TAG_S("CloseFileW");
        try {
            fOut.close();
        } catch (Exception ex) {e = 404; DebugStack(ts, ex);
        } catch (OutOfMemoryError ex) {e = 420; DebugStack(ts, ex);
        }
        DebugDB(ts, Apo("fName", fName) + " " + Ass("addSize", addSize)  + " / " + E(e));
        return e;
    }

    @Override
    public short ReadNext(ItemID id, VAR_int status)
    {
        // A user break ends the read with 20017 if it was an abort, else 20032.
        if (uiapp.fBreak) return (uiapp.fAbort ? (short) 20017 : (short) 20032);
        Time_BEGIN("ReadNextItem");

        // dsCnt 0 marks the first call of a pass: offsets are set and the iterator restarts at the
        // first file; a failure here returns 500.
        if (dsCnt == 0)
        {
            try {
                Set_OFFS();
            } catch(Exception ex) {
                DebugStack("ReadNextItem", ex);
                return 500;
            }
            docIterator = fDocs.listIterator();
        }

        boolean fnd = false;
        byte[] bytes = new byte[4096];

        // Runs until one file is read without an exception; a file that throws is counted and
        // skipped, and the next file is tried.
        while (dsNth < dsTot)
        {
            file_info fi = docIterator.next();

            int itemId = GetID(fi.fName, true);
            DebugBlock("ReadNextItem", itemId + " " + fi.fName);
            try {
                String path = ConcatPaths(profile.doc_SyncPath, fi.fName);
                long fSize = 0;
                int hash = 0;
                try {
                    if (OpenFileR(path) == 0) {
                        fSize = FileSize(path);
                        int n;
                        // zero-padded blocks, hashes combined by xor
                        while ((n = inputStream.read(bytes)) != -1) {
                            // A short read leaves old bytes in the buffer tail, so they are zeroed
                            // first; a 10-byte file hashes 10 data bytes followed by 4086 zeros.
                            for (; n < bytes.length; n++) {bytes[n] = 0;}
                            // The whole 4096-byte buffer is hashed each time, and all block hashes
                            // are folded together with XOR.
                            hash ^= Arrays.deepHashCode(new Object[]{bytes});
                        }
                        CloseFileR();
                    }
                } catch (IOException ex) {
                    DebugDB("ReadFields", E(ex.getMessage()));
                    CloseFileR();
                }

                fRD_dat = new LinkedList<>();
                AddOrdered(1, itemId, 0);
                CreateLeaf(0, fi.fName);
                CreateLeaf(1, hash);
                CreateLeaf(2, fSize);

                id.assign(itemId);

                DispTree(fRD_dat, id, 'r', fi.fName);

                // Compared against the stored entry by name, count and size, and SetStatus then
                // turns the result into the item status.
                isChanged = !SameHash('R', itemId, AccDefault, fi.fName, fi.n_nTot(), fi.sizeTot);
                SetStatus(status);

                // Progress is reported only on every fifth item (dsNth 0, 5, 10...), and not
                // during the end phase.
                if (!durEND && dsNth % 5 == 0) {
                    ReportReadNext(dsNth);
                    if (fDBG) DebugDB("ReadNextItem", n_(dsNth) + " " + id.PairInfo());
                }

                fnd = true;
            } catch (Exception ex) {
                DebugDB("ReadNextItem", "err=" + ex.getMessage());
            }
            DebugEndBlock("ReadNextItem");

            dsCnt++;
            dsNth++;
            if (fnd) {
                // Status 1 triggers a GetHash pass over the record purely for the debug block.
                if (status.value == 1) {
                    String t = GreenText(ReadNextItem_Status[1]);
                    DebugBlock(t);
                    GetHash(fRD_dat, false, false, true);
                    DebugEndBlock(t);
                }
                break;
            }
        }

        // no more items
        if (!fnd) {
            // With the list exhausted, status 0 tells the caller there are no more items, while
            // the return code stays 0.
            ReportReadNext(dsNth);
            if (!durEND) ReportTot(dsNth);
            status.value = 0;
        }

        DebugStatus(status);
        Time_END("ReadNextItem");
        return 0;
    }

    public short ReadS(ItemID id, VAR_String vData) {
        fRCnt++;
        // An empty ID still counts in fRCnt but yields no header.
        if (empty(id)) return 0;
        DebugDB("ReadFields", id.PairInfo() + " " + Ass("rCnt", fRCnt));

        Time_BEGIN("ReadFields GetFile");
        fSize = 0;
        currentId = atoi(id.item);
        fName = GetFName(currentId);
        if (fName != null)
            fSize = FileSize(filePath());
        Time_END("ReadFields GetFile");
        DebugDB("ReadFields", Apo(fName) + " / " + Ass("fSize", fSize));

        // For a 10-byte a.txt the header is
        // "DOCTYPE:File\r\nNAME:a.txt\r\nSIZE:10\r\nBODY_ENC:base64\r\nBODY;BLOBID=BODY\r\n". UpdS
        // reads NAME and SIZE back from the same format.
        vData.value = "DOCTYPE:File" + "\r\n" + "NAME:" + fName + "\r\n" + "SIZE:"+fSize
                +"\r\n"+"BODY_ENC:base64"+"\r\n"+"BODY;BLOBID=BODY"+"\r\n";

        haParams hap = haParams.haP_size(fSize);

        MarkHash('c', id, 0, AccDefault, fName, hap);
        return 0;
    }

    private void ExHash(ItemID id, boolean isInsert)
    {
        if (isInsert) {
            // On insert, an ID already held by the same name is marked 'D' before a new ID is
            // created.
            int xID = GetID(fName, false);
            if (xID >= 0)
                MarkHash('D', new ItemID(xID), 0, AccDefault, fName);
            DebugDB("ExHash", Apo(fName) + " " + Ass("xID", xID));
            id.assign(CreateNewID());
        }
        haParams hap = haParams.haP_size(fSize);
        // The size comes from fSize as parsed by UpdS, so UpdS must set it before calling here.
        MarkHash(isInsert ? 'I' : 'U', id, 0, AccDefault, fName, hap);
    }

    public short UpdS(ItemID id, String vData, boolean isInsert)
    {
        fWCnt++;
        short e = 0;
        tokens tk = new tokens(vData, "\r");
        fSize = 0;
        fName = "";
        while (tk.hasMoreTokens()) {
            // The header is split on \r, and each piece is passed through CutBegin with \n.
            String v = CutBegin(tk.NextStr(), "\n");
            int sep = v.indexOf(":");
            // Only text before the first colon is the key: "NAME:a:b" gives value "a:b", while
            // "BODY;BLOBID=BODY" has no colon and is skipped.
            if (sep > 0) {
                String key = v.substring(0, sep);
                String val = v.substring(sep + 1);
                DebugDB("UpdateFields", Apo("v", v) + " / " + Apo("key", key) + " " + Apo("value", val));
                // A name with a ".." segment is blanked, so the item ends with error 404 below.
                if      (eq(key, "NAME"    )) fName = hasParentRef(val) ? "" : val;
                else if (eq(key, "SIZE"    )) fSize = atoi(val);
            }
        }
        DebugDB("UpdateFields", Apo(fName) + " / " + Ass("fSize", fSize));

        ExHash(id, isInsert);

        currentId = atoi(id.item);
        DebugDB("UpdateFields", id.PairInfo() + " / " + Apo("fName", fName));
        // ExHash has already run, so the hash entry is marked even when 404 is returned.
        if (empty(fName)) e = 404;
        return e;
    }

    private static boolean hasParentRef(String name) {
        // Splits on "/" and matches whole segments: "a/../b" is rejected, but "a..b" and "../x"
        // differ, the latter rejected too.
        for (String s : name.split("/"))
            if (s.equals("..")) return true;
        return false;
    }

    private short DeleteFields(String fName, ItemID id)
    {
        // Stored in the field because filePath reads fName.
        this.fName = fName;
        String path = filePath();
        boolean f1 = FileFound(path);
        // The hash entry is marked deleted before the file is removed, whether or not the file was
        // found; the result is only logged.
        MarkHash('D', id==null ? "" : id.item, null, 0, AccDefault, this.fName);
        DeleteFile(path);
        boolean f2 = !FileFound(path);
        DebugDB("DeleteFields", (id!=null ? id.PairInfo()+" " : "")
                + Apo(path) + " => " + Bo("fnd", f1) + " / " + Bo("del", f2));
        return 0;
    }

    @Override
    public short DeleteFields(ItemID id)
    {
        if (!empty(id))
            DeleteFields(GetFName(id), id);
        return 0;
    }

    @Override
    public short DeleteAll() {
        Time_BEGIN("DeleteSyncSet");
        PrepFiles();
        docIterator = fDocs.listIterator();
        while (docIterator.hasNext()) {
            file_info fi = docIterator.next();
            DebugDB("DeleteSyncSet", Apo("file", fi.fName));
            // Each file's ID is looked up by name with GetID(..., false) and passed with the file
            // to the deleting overload.
            DeleteFields(fi.fName, new ItemID(GetID(fi.fName, false)));
        }
        ReportTot(0);
        Time_END("DeleteSyncSet");
        return 0;
    }

    private byte[] bufBLOB = null;

    public short ReadBlob(ItemID id, String sBlobID, VAR_byteArray vBlock, VAR_long vBlockSize,
                          VAR_long vTotSize, boolean first, VAR_boolean last) {
        if (first) Time_BEGIN("ReadBlob TOT");
        Time_BEGIN("ReadBlob");

        // The block buffer is sized once from the first call's requested block size and then
        // reused.
        if (bufBLOB == null)
            bufBLOB = new byte[(int) vBlockSize.value];

        short e = 0;
        try {
            int new_iID = atoi(id.item);
            if (new_iID != currentId) {
                currentId = new_iID;
                fName = GetFName(currentId);
                DebugDB("ReadBlob", Apo(fName) + " " + Ass("f_iID", currentId));
                if (fName != null) {
                    fSize = FileSize(filePath());
                    DebugDB("ReadBlob", Apo(filePath()) + " " +  Ass("fSize", fSize));
                }
            }
            // The total size is the cached fSize, which is refreshed only when the item ID
            // changes.
            vTotSize.value = fSize;

            if (first)
                e = OpenFileR(filePath());
            if (e == 0) {
                if (first) fDS.cli.bytesBLOB += B64_size(fSize);
                vBlock.b = bufBLOB;
                // End of data is signalled by a read of -1, so a transfer takes one extra call
                // that returns size 0 with last set and closes the file.
                int n = inputStream.read(vBlock.b);
                last.value = (n == -1);
                if (last.value) {
                    CloseFileR();
                    vBlockSize.value = 0;
                } else {
                    addSize += n;
                    vBlockSize.value = n;
                }
            }
        } catch (IOException ex) {
            DebugDB("ReadFields", "err=" + ex.getMessage());
            e = 404;
            CloseFileR();
        }
        DebugDB("ReadBlob", id.PairInfo() + " / " + Apo("blobID", sBlobID)
                + " / " + Ass("blkSize", vBlockSize)
                + " / " + Ass("addSize", addSize)
                + " / " + Ass("totSize", vTotSize)
                + " / " + Bo("first", first)
                + " / " + Bo("last", last)
                + " / " + Ass("err", e));
        ReportBLOB(fRCnt, dsTot, addSize, vTotSize.value, true);
        Time_END("ReadBlob");
        if (last.value) Time_END("ReadBlob TOT");
        return e;
    }

    public short WriteBlob(ItemID id, String blobID, byte[] block, long blockSize,
                           long totSize, boolean first, boolean last) {
        if (first) Time_BEGIN("WriteBlob TOT");
        Time_BEGIN("WriteBlob");
        short e = 0;
        try {
            int new_iID = atoi(id.item);
            if (new_iID != currentId) {
                currentId = new_iID;
                fName = GetFName(currentId);
                fSize = totSize;
            }
            if (first) {
                DebugDB("WriteBlob", Apo("fName", fName) + " fSize=" + fSize);
                // Opening with length 0 empties any existing file before the first block is
                // written.
                e = OpenFileW(filePath(), 0);
            }
            if (e == 0) {
                if (first) fDS.srv.bytesBLOB += B64_size(fSize);
                int n = (int) blockSize;
                // Blocks are appended in call order; blockSize beyond block's length would throw
                // from write.
                fOut.write(block, 0, n);
                addSize += n;
                if (last)
                    CloseFileW();
            }
        } catch (IOException ex) {
            DebugDB("ReadFields", "err=" + ex.getMessage());
            e = 404;
            CloseFileW();
        }
        DebugDB("WriteBlob", id.PairInfo() + " / " + Apo("blobID", blobID)
                + " / " + Ass("blkSize", blockSize)
                + " / " + Ass("addSize", addSize)
                + " / " + Ass("totSize", totSize)
                + " / " + Bo("first", first)
                + " / " + Bo("last", last)
                + " / " + Ass("err", e));
        ReportBLOB(fWCnt, dsTot, addSize, totSize, false);
        Time_END("WriteBlob");
        if (last) Time_END("WriteBlob TOT");
        return e;
    }

    public short DeleteBlob(ItemID id, String blobID) {
        DebugDB("WriteBlob", id.PairInfo() + " / " + Apo("blobID", blobID));
        // The file is deleted by path without touching hash entries, unlike DeleteFields.
        fName = GetFName(atoi(id.item));
        if (fName != null)
            DeleteFile(filePath());
        return 0;
    }


    @Override
    public short ReadFields(ItemID id, boolean fromFirst) { return 20030; }
    @Override
    public short UpdateFields(ItemID id, boolean isInsert, boolean fromFirst) { return 20030; }

}
