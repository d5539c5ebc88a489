/*
 * Synchronizes the files under profile.fileSyncPath as items, one item per file with an ID from
 * GetID. StartR builds the file list fFiles and loads the stored hash state, then ReadNext walks
 * fFiles through the shared iterator it, hashing each file of at most 307200 bytes. ReadFields
 * packs a file as a "NAME:" header line plus a Base64 body for the engine, and UpdateFields parses
 * that same format back into a file on disk. DeleteFields and DeleteAll remove files and mark
 * their hashes, and EndW refreshes hashes when needed before saving state.
 */
package com.belbelor;

import com.belbelor.android.ac_files_util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

class ac_files extends ac_files_util {
	static private final String TAG_C="ac_files";
	/**
	 * Builds a log tag such as "ac_files.GetFile".
	 */
	private static String TAG_S(String tag_m){return TAG_C+'.'+tag_m;}
	
	public ac_files(VAR_module module_m){super(module_m);}
	
	private TEngOffs_Files offsets=new TEngOffs_Files();
	private final String E_NAME="NAME:";
	private final String E_FILE="FILE;ENCODING=B:";
	/**
	 * Gives "FILE;TOO LONG:", the marker sent instead of content when a file is over the size
	 * limit or unreadable.
	 */
	private final String E_TOOLONG=E_FILE.replace("ENCODING=B", "TOO LONG");
	private final account AccDefault=new account("default","");
	/**
	 * Filled by PrepFiles; ReadNext, EndW and DeleteAll all walk this list, so it must be built
	 * before any of them runs.
	 */
	private ArrayList<file_info> fFiles;
	
	protected void SetEngOffsets(){
		// Gives oDatKey three empty strings before the engine offsets are resolved.
		oDatKey=new String[3];for(int i=0; i<3; i++)oDatKey[i]=""; 
		offsets.subject=GetID(-1,"SUBJECT","");
		offsets.text=GetID(-1,"TEXT","");
		offsets.text_size=GetID(-1,2,"");
	}
	
	/**
	 * Creates the folder only when it is missing, then logs whether it was found, created or still
	 * not found.
	 */
	private void CrePath(String path_m)
	{
		boolean b1=FileFound(path_m);
		if(!b1)CreatePath(path_m);
		boolean b2=FileFound(path_m);
		DebugDB("UpdateFields",Apo(path_m)+" "+(b1?"fnd":b2?"cre":"NOT fnd"));
	}
	/**
	 * Makes sure the sync folder exists, rebuilds fFiles from the files selected by
	 * profile.fileSel, and returns how many there are.
	 */
	private int PrepFiles(){
		CrePath(profile.fileSyncPath);
		fFiles=new ArrayList<file_info>();
		AddFiles(fFiles,profile.fileSyncPath,"",profile.fileSel,true,false,0,true,this);
		return(fFiles.size());
	}
	
	//Start Partition
	public short StartR(String fn_m,String fd_m){
		// Resets the counters before dsTot is set, because ReadNext restarts its iterator only
		// while dsCnt is 0.
		ds_reset();
		dsTot=PrepFiles();
		disp_dsTot();
		// With no files in a normal sync, returns 20000+70+dbN, for example 20071 when dbN is 1.
		if(dsTot==0&&fDS.normalSync())return((short)(20000+70+fDS.dbN));
		account accTab[]={new account("default","")};
		fDS.badAcc=LoadHIF(accTab,12);if(fDS.badAcc!=null)return((short)20054);
		return(0);
	}
	
	/**
	 * When any hash is counted under 'C', rebuilds the list and reads every item again so the
	 * stored hashes match the disk before SaveHIF writes them.
	 */
	public short EndW(boolean success_m,VAR_String ErrMess){
		if(success_m){
			if(HIF_cnt(null,'C')>0){
				DebugBlock("UpdateHashes");
				dsCnt=0;dsNth=0;dsTot=PrepFiles();
				DebugDB("UpdateHashes","dsCnt="+dsCnt);
				if(dsTot>0){
					int n=0;ItemID itemID=new ItemID();VAR_int status=new VAR_int();
					// Setting dsCnt to 0 above makes the first ReadNext call restart the iterator;
					// the loop stops on status 0 or on any nonzero return.
					do{if(ReadNext(itemID,status)!=0)break;n++;}while(status.value!=0);
					DebugDB("UpdateHashes",n_(n));
				}
				DebugEndBlock("UpdateHashes");
			}
			DispHIF_Changes();
			SaveHIF(false);SavID();
		}
		ErrMess.value="<unused>";
		DebugDB("EndDataWrite","success="+success_m,true);
		return(0);	
	}
	
	/**
	 * Reads the whole file into memory in 4096-byte chunks; on any exception or out-of-memory
	 * error it logs and returns null.
	 */
	private byte[] GetFile(String fPath_m){
		byte bRes[]=null;
		String TAG=TAG_S("GetFile");
		FileInputStream fis=null;
		try{
			File file = new File(fPath_m);
			byte[] buffer = new byte[4096];
			fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while(true){
				int i=dis.read(buffer);if(i==-1)break;
			    baos.write(buffer,0,i);
			}
			dis.close();baos.close();bRes=baos.toByteArray();
		}catch(Exception e){DebugStack(TAG,e);}
		catch(OutOfMemoryError outofmem_e){DebugStack(TAG,outofmem_e);}
		finally{if(fis!=null)try{fis.close();}catch(Exception ce){DebugStack(TAG,ce);}}
		return(bRes);
	}
	/**
	 * Errors are only logged, so callers must check the written size themselves, as UpdateFields
	 * does.
	 */
	private void PutFile(String fPath_m, byte[] bRes){
		String TAG=TAG_S("PutFile");
		FileOutputStream fos=null;
		try{
			File file=new File(fPath_m);
			byte[] buffer=new byte[4096];
			ByteArrayInputStream bais=new ByteArrayInputStream(bRes);
			fos=new FileOutputStream(file);
			BufferedOutputStream bos= new BufferedOutputStream(fos);
			DataOutputStream dos=new DataOutputStream(bos);
			while(true){
				int i=bais.read(buffer);if(i==-1)break;
			    dos.write(buffer,0,i);
			}
			bais.close();dos.close();
		}catch(OutOfMemoryError outofmem_e){DebugStack(TAG,outofmem_e);}
		catch(Exception e){DebugStack(TAG,e);}
		finally{if(fos!=null)try{fos.close();}catch(Exception ce){DebugStack(TAG,ce);}}
	}
	
	/**
	 * Shared cursor over fFiles; ReadNext and DeleteAll both reset it.
	 */
	private ListIterator<file_info> it;
	
	//ReadNext Partition
	public short ReadNext(ItemID XtlItemID,VAR_int xtlStatus){
		// A user break returns 20017 when aborting and 20032 otherwise.
		if(uiapp.fBreak)return(uiapp.fAbort?(short)(20000+17):(short)(20000+32));
		Time_BEGIN("ReadNextItem");short ret=0;boolean fSt=false;
		if(dsCnt==0){
			try{
				Set_OFFS();
			}catch(Exception ex){
				DebugStack("ReadNextItem",ex);
				return 500;
			}
			it=fFiles.listIterator();
		}
		while(true){
			// Past the last file, reports totals, sets status 0 and returns 0.
			if(dsNth>=dsTot){
				ReportReadNext(dsNth);if(!durEND)ReportTot(dsNth);
				xtlStatus.value=0;
				break;
			}
			file_info f=it.next();int itemNr=GetID(f.fName,true);
			DebugBlock("ReadNextItem",itemNr+" "+f.fName);
			try{
				int itemHash=0;boolean fRead=true;
				String fPath=ConcatPaths(profile.fileSyncPath,f.fName);
				long fSize=FileSize(fPath);
				// Files over 307200 bytes are not read: they are still reported, with hash 0 and
				// their real size.
				if (fSize<=307200L/*Max size*/){
					Time_BEGIN("ReadNextItem GetFile");byte bRes[]=GetFile(fPath);Time_END("ReadNextItem GetFile");
					// A null result or a length other than the file size skips the item, and the
					// loop moves on to the next file.
					if(bRes!=null&&bRes.length==fSize)itemHash=Arrays.deepHashCode(new Object[]{bRes});
					else fRead=false;//unreadable or incomplete file: skip the item
				}
				if(fRead){
					fRD_dat=new LinkedList<>();
					AddOrdered(1,itemNr,0);
					 CreateLeaf(0,f.fName);
					 CreateLeaf(1,itemHash);
					 CreateLeaf(2,fSize);
					XtlItemID.assign(itemNr);
					DispTree(fRD_dat,XtlItemID,'r',f.fName);
					// Compares the stored hash for this ID and name with the file's count and
					// total size to decide whether the item changed.
					isChanged=!!!SameHash('R',itemNr,AccDefault,f.fName,f.nTot(),f.sizeTot);
					SetStatus(xtlStatus);
					// Reports progress only on every fifth item, for example at dsNth 0, 5 and 10.
					if(!durEND&&dsNth%5==0){ReportReadNext(dsNth);
						if(fDBG)DebugDB("ReadNextItem",n_(dsNth)+" "+XtlItemID.PairInfo());
					}
					ret=0;
					fSt=true;
				}
			}catch(Exception ex){DebugDB("ReadNextItem",E(ex.getMessage()));}
			DebugEndBlock("ReadNextItem");
			// Counters advance even for skipped or failed files, so the dsNth>=dsTot check still
			// ends the walk.
			dsCnt++;dsNth++;
			if(fSt){
				if(xtlStatus.value==1){
					String sp1=GreenText(ReadNextItem_Status[1]);
					DebugBlock(sp1);GetHash(fRD_dat,false,false,true);DebugEndBlock(sp1);
				}
				break;
			}
		}DebugStatus(xtlStatus);		
		Time_END("ReadNextItem");
		return(ret);
	}
	
	//ReadFields Partition
	public short ReadFields(ItemID itemID,boolean toEng_m){
		DebugDB("ReadFields",itemID.PairInfo()+" copyToEng="+toEng_m);
		// An empty ID is accepted with no work done.
		if(empty(itemID))return((short)0);
		Time_BEGIN("ReadFields GetFile");short ret=0;
		String fName_m=GetFName(atoi(itemID.item));
		byte bRes[]=null;long fSize=0;
		if(fName_m!=null){
			String fPath=ConcatPaths(profile.fileSyncPath,fName_m);
			fSize=FileSize(fPath);
			// Leaves bRes null when the name is unknown or the file is too large, which selects
			// the TOO LONG marker below.
			if (fSize<=307200L/*Max size*/)bRes=GetFile(fPath);
		}
		Time_END("ReadFields GetFile");
		int bLen=Len(bRes);
		if(bRes!=null&&fSize!=bLen)DebugDB("ReadFields",size_(fSize)+" / "+Ass("bLen",bLen)+" / "+Apo("fName",fName_m),true);
		if(toEng_m){
			Time_BEGIN("B64.encoding");
			byte enc[]=null;
			try{
				// The name header always comes first, so UpdateFields can find the name before the
				// first CR+LF.
				String nameHdr=E_NAME+fName_m+"\r\n";
				if(bRes==null)
					enc=B64.ByteArray(nameHdr+E_TOOLONG);
				else
					enc=B64.encodeB(bRes,nameHdr+E_FILE,Len(E_FILE));				
			}catch(OutOfMemoryError oome){DebugStack("ReadFields",oome);}
			catch(Exception ex){DebugStack("ReadFields",ex);}
			Time_END("B64.encoding");
			String subj="1/1 "+fSize+" "+fName_m;
			// Subjects longer than 63 characters are cut to 63 by StrBlk.
			if(subj.length()>63)subj=StrBlk(subj,-63);
			ToEng("SUBJECT",subj);
			SetBuf("TEXT",enc);
			MarkHash('c',itemID,0,AccDefault,fName_m);
		}return(ret);
	}
	
	//UpdateFields Partition
	private void ExHash(ItemID itemID_m,String fName_m,boolean isAdd){
		// On an add, an older ID held by the same name is marked 'D' and a fresh ID is assigned
		// before the 'I' mark; otherwise the current ID is marked 'U'.
		if(isAdd){
			int xID_m=GetID(fName_m,false);
			if(xID_m>=0)MarkHash('D',new ItemID(xID_m),0,AccDefault,fName_m);
			DebugDB("ExHash",Apo(fName_m)+" xID="+xID_m);
			itemID_m.assign(CreateNewID());
		}MarkHash((isAdd?'I':'U'),itemID_m,0,AccDefault,fName_m);
	}
	public short UpdateFields(ItemID itemID_m,boolean isAdd,boolean xtlAllowIDChg){
		String Text,fName;
		try{
			String Subject=Eng("SUBJECT");DebugDB("UpdateFields",itemID_m.PairInfo()+" / "+Apo("title",Subject));
			Text=Eng("TEXT");
		}catch(Exception ex){
			DebugDB("UpdateFields","err="+ex.getMessage());
			return((short)404);
		}catch(OutOfMemoryError oome){DebugDB("UpdateFields","out of memory="+oome.getMessage());
			return((short)420);
		}
		// Text without the NAME: header, without a CR+LF, or without a known marker gets a new ID
		// and returns 0 with no file written.
		if(!SameBegin(Text,E_NAME)){DebugDB("UpdateFields","no E_NAME");
			itemID_m.assign(CreateNewID());
			return((short)0);
		}
		int ix=Text.indexOf("\r\n");
		if(ix<=0){DebugDB("UpdateFields","no CR+LF");
			itemID_m.assign(CreateNewID());
			return((short)0);
		}
		fName=Text.substring(E_NAME.length(),ix);
		// Wrapping in slashes catches ".." at either end: "../a" becomes "/../a/" and "a/.."
		// becomes "/a/../", so both are refused with 404.
		if(("/"+fName+"/").contains("/../")){DebugDB("UpdateFields",Apo(fName)+" bad name");return((short)404);}
		String fText=Text.substring(ix+2);
		String fPath=ConcatPaths(profile.fileSyncPath,fName);
		if(SameBegin(fText,E_TOOLONG)){
			// A TOO LONG item never overwrites content; on an add it only creates an empty file if
			// none exists.
			boolean fnd=FileFound(fPath);if(!fnd&&isAdd)CreateFile(fPath);
			DebugDB("UpdateFields",Apo(fName)+" "+E_TOOLONG+" / fnd="+fnd);
			ExHash(itemID_m,fName,isAdd);
		}else if(!SameBegin(fText,E_FILE)){DebugDB("UpdateFields","no E_FILE");
			itemID_m.assign(CreateNewID());
			return((short)0);
		}else{
			String bRes=fText.substring(E_FILE.length());
			String bTxt=bRes.length()<=12?bRes:bRes.substring(0,12)+"..";
			DebugDB("UpdateFields",Apo(fName)+" => "+Apo(bTxt));
			// An empty payload never replaces an existing file.
			if(FileFound(fPath)&&empty(bRes))
				DebugDB("UpdateFields",Apo(fName)+" no empty overwrite");
			else{
				//create the sub-folders of the file path
				String syncPath=profile.fileSyncPath;String fNam1_m=fName;
				// Creates each parent folder in turn: "a/b/c.txt" creates syncPath/a and then
				// syncPath/a/b; a leading or doubled slash gives iPos 0 and returns 404.
				while(true)
				{
					int iPos=fNam1_m.indexOf("/");if(iPos<0)break;
					if(iPos==0){return((short)404);}
					syncPath=ConcatPaths(syncPath,fNam1_m.substring(0,iPos));
					CrePath(syncPath);fNam1_m=fNam1_m.substring(iPos+1);
				}
				byte bDec[]=B64.decodeB(bRes);
				PutFile(fPath,bDec);
				// A written size other than the decoded length returns 404 before any hash is
				// marked.
				if(FileSize(fPath)!=Len(bDec)){DebugDB("UpdateFields",Apo(fName)+" write failed");return((short)404);}
			}ExHash(itemID_m,fName,isAdd);
		}
		DebugDB("UpdateFields",itemID_m.PairInfo()+" / "+Apo("fName",fName));
		return((short)0);
	}
	
	//DeleteFields Partition
	private short DeleteFields(String fName_m,ItemID itemID_m){
		String fPath=ConcatPaths(profile.fileSyncPath,fName_m);
		boolean bFndBfr=FileFound(fPath);
		// Files over 307200 bytes are neither hash-marked nor deleted; the log line marks them TOO
		// LARGE.
		boolean bBigBfr=FileSize(fPath)>307200L;
		boolean bDelAft=false;
		if(!bBigBfr){
			MarkHash('D',(itemID_m==null?"":itemID_m.item),null,0,AccDefault,fName_m);
			bFndBfr=FileFound(fPath);
			DeleteFile(fPath);
			bDelAft=!FileFound(fPath);
		}
		DebugDB("DeleteFields",itemID_m.PairInfo()+' '+Apo(fName_m)+' '+Bo("fnd",bFndBfr)+' '+Bo("del",bDelAft)+(bBigBfr?" *TOO LARGE*":""));
		return((short)0);
	}
	public short DeleteFields(ItemID itemID_m){
		if(empty(itemID_m))return((short)0);
		String fName_m=GetFName(itemID_m);
		return(DeleteFields(fName_m,itemID_m));
	}
	public short DeleteAll(){
		Time_BEGIN("DeleteSyncSet");
		// Walks fFiles as last built by PrepFiles, looking up each name's existing ID without
		// creating a new one.
		it=fFiles.listIterator();
		while(it.hasNext()){
			file_info fNode=it.next();
			String fName_m=fNode.fName;
			ItemID itemID_m=new ItemID(GetID(fName_m,false));
			DeleteFields(fName_m,itemID_m);
		}ReportTot(0);
		Time_END("DeleteSyncSet");
		return((short)0);
	}
}
