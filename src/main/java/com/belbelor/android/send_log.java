/*
 * Sends, prunes or counts the app's log files, as chosen by fLogMode in Send_Logs. For each file
 * DoLogs calls the six-argument SendFile, which either uploads it by HTTPS POST through the
 * four-argument SendFile or queues it for an e-mail through SendEmail. Queued message logs are
 * zipped per name group by CompressMsgs when SendEmail builds the e-mail. All state is static:
 * counters, URI and name lists, fMemErr, and the connection and flags in uiapp, so calls must not
 * overlap.
 */
package com.belbelor.android;

import android.content.Intent;
import android.net.Uri;

import com.elrirex.R;
import com.belbelor.BOOL;
import com.belbelor.Compress;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tzParams;
import com.belbelor.uiapp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import javax.net.ssl.HttpsURLConnection;

public class send_log
{
  private
  static final String TAG_C="send_log",
                      URL_LogPost="https://logs.acme.example/logpost.php",
                      URL_LogPost_Alt="https://logs-alt.acme.example/logpost.php";

  /**
   * Selects the Send_Logs branch: 0 uploads, 1 e-mails, 2 only counts, 3 deletes without sending;
   * any other value leaves rc at 0.
   */
  public static
  int fLogMode;

  /**
   * Set when the upload ran out of memory, or when the file was too large to send raw; the caller
   * then retries with a shorter prefix.
   */
  public static
  boolean fMemErr;

  /**
   * Counts of handled sync and message logs, passed to util_info.LogMessage for the final status
   * text.
   */
  private static
  int nSynLogs,nMsgLogs;

  /**
   * Names of message logs waiting for CompressMsgs; created or reset by SendEmail when nAct is 0.
   */
  private static
  ArrayList<String> fMsgs;

  /**
   * Attachments for the e-mail Intent, filled by fUris_add.
   */
  private static
  ArrayList<Uri> fUris;

  private static
  String TAG_S(String TAG_M)
  {
    return TAG_C+"."+TAG_M;
  }

  /**
   * Streams at most len bytes of path to the log server and returns true only for HTTP 200 with no
   * memory error.
   */
  private
  static boolean SendFile(int n,String logName,String path,long len)
  {
    final String TAG="SendFile";

    // Reset so a flag left by an earlier attempt does not mark this one as aborted or out of
    // memory.
    uiapp.fBreak=false;
    uiapp.fPrepAbort=false;
    fMemErr=false;

    InputStream fsIn=null;
    boolean ok=false,rOK=false;
    int rc=-1;

    try
    {
      OutputStream os;
      DataOutputStream dos;

      uiapp.fUseSSL=true;

      String URL_=enabled.useAltBelbelor_ssl? URL_LogPost_Alt:URL_LogPost;
      util_base.Log_t(TAG,"send "+(n==0?"":util_base.ic_(n))+
                                  util_base.Apo(logName)+" "+
                                  util_base.size_(len)+
                          " to "+util_base.Apo(URL_));

      uiapp.fsConn=(HttpsURLConnection)(new URL(URL_)).openConnection();

      uiapp.fsConn.setRequestProperty("content-type","application/X-Acme-Log");
      uiapp.fsConn.setRequestProperty("x-device",custom.devID());
      uiapp.fsConn.setRequestProperty("x-logfile",logName);

      uiapp.fsConn.setUseCaches(false);
      uiapp.fsConn.setDoOutput(true);
      uiapp.fsConn.setRequestMethod("POST");

      if(enabled.aDBG)
        util_base.Log_t(TAG,"before connect");

      uiapp.fsConn.connect();

      if(enabled.aDBG)
        util_base.Log_t(TAG,"after  connect");

      os=uiapp.fsConn.getOutputStream();
      dos=new DataOutputStream(os);

      // send file
      fsIn=new FileInputStream(path);

      // Reads chunks no larger than the shared buffer or the bytes left, e.g. an 8192-byte buffer
      // and len 20000 give 8192, 8192 and 3616, then len reaches 0.
      for(long lenrw;;)
      {
        lenrw=setup.syncBuff.length;

        if(len<lenrw)
          lenrw=len;

        lenrw=fsIn.read(setup.syncBuff,0,(int)lenrw);

        if(lenrw==-1)
          break;

        try
        {
          dos.write(setup.syncBuff,0,(int)lenrw);
        }
        catch(OutOfMemoryError e)
        {
          util_base.Log_t(TAG,"out of memory");

          // ok is set so the response wait is skipped; the fMemErr check after the finally block
          // still turns the result to false.
          ok=true;
          fMemErr=true;

          break;
        }

        len-=lenrw;

        if(len<=0)
          break;
      }

      fsIn.close();

      os.flush();
      os.close();

      try
      {
        dos.flush();
      }
      catch(Exception e)
      {
        util_base.Log_t(TAG,"flush problem");
      }

      dos.close();

      if(enabled.aDBG)
        util_base.Log_t(TAG,"after sending log file "+util_base.Apo(logName));

      if(!ok)
      {
        // fCritical stays set only while blocking on getResponseCode.
        uiapp.fCritical=true;

        rc=uiapp.fsConn.getResponseCode();

        uiapp.fCritical=false;

        // The response body is read only on 200, and each chunk is only logged.
        ok=(rc==HttpsURLConnection.HTTP_OK);

        if(ok)
        {
          DataInputStream resp;
          int l;

          // get answer
          resp=new DataInputStream(uiapp.fsConn.getInputStream());

          for(;;)
          {
            l=resp.read(setup.syncBuff,0,setup.syncBuff.length);

            if(l==-1)
              break;

            util_base.Log_t(TAG,new String(setup.syncBuff,0,l));
          }

          resp.close();
        }
      }

      uiapp.fsConn.disconnect();

      uiapp.fsConn=null;

      // rOK keeps the state of ok at the point of failure, for the log line only.
      rOK=ok;
    }
    catch(OutOfMemoryError e)
    {
      rOK=ok;
      ok=false;

      util_base.Log_t(TAG,"NoMemory "+e);
    }
    catch(Exception e)
    {
      uiapp.fCritical=false;
      rOK=ok;
      ok=false;

      uiapp.du.DebugStack(TAG,e,true);
    }
    finally
    {
      // Runs on every path, so the input file and connection are released even after an exception.
      if(fsIn!=null)
      {
        try
        {
          fsIn.close();
        }
        catch(Exception e)
        {
        }
      }

      if(uiapp.fsConn!=null)
      {
        uiapp.fsConn.disconnect();

        uiapp.fsConn=null;
      }
    }

    // check state
    if(fMemErr)
      ok=false;

    util_base.Log_t(TAG,util_base.Ass("response",rc)+" "+util_base.Bo("rOK",rOK)+" "+util_base.Bo("ok",ok)+" / "+util_base.Bo("fMemErr",fMemErr));

    return(ok);
  }

  /**
   * Builds the zip path: the download logs folder if it can be listed, else the app log folder.
   * fAddAA marks e-mail zips with aa_ so Remove_AA_Files can delete them later.
   */
  private
  static String ZipFile(String fnam,boolean fAddAA)
  {
    // find location
    File file=new File(custom.sd_dl_logs());

    file.mkdir();

    final boolean lExt=(file.list()!=null);

    if(fAddAA)
      fnam="aa_"+util_base.CutBegin(fnam,"sysynclib_android_");

    return((lExt?custom.sd_dl_logs():uiapp.du.LogPath())+File.separator+fnam+".zip");
  }

  /**
   * Groups the queued message logs by the name part before "_msg" (or "_trm" when "_msg" is absent
   * or at index 0) and zips each group. For example abc_msg1 and abc_msg2 go into one
   * aa_..._MSG.zip and xyz_trm goes into another. The first name always matches its own prefix, so
   * each pass removes at least one entry and the loop ends when fMsgs is empty.
   */
  private
  static void CompressMsgs()
  {
    final String TAG=TAG_S("CompressMsgs");

    // separate messages in the name sets
    for(;;)
    {
      final int l0=(fMsgs==null? 0:fMsgs.size());
      int i,l=0;

      String sfx=null;

      if(l0>0)
      {
        String s;
        int idx;

        s=fMsgs.get(0);

        idx=s.indexOf("_msg");

        if(idx<=0)
          idx=s.indexOf("_trm");

        sfx=s.substring(0,idx);
      }

      util_base.Log_t(TAG,util_base.Ass("# fMsgs",l0)+" "+util_base.Apo(sfx));

      if(l0<=0)
        break;

      //count
      for(i=0;i<l0;i++)
      {
        if(util_base.IndexOf(fMsgs.get(i),sfx)>=0)
          l++;
      }

      //zip
      String[] s=new String[l];

      for(l=0,i=0;i<l0;i++)
      {
        if(util_base.IndexOf(fMsgs.get(i),sfx)>=0)
        {
          s[l]=uiapp.du.LogPath(fMsgs.get(i));

          util_base.Log_t(TAG,util_base.Apo("s[ "+l+" ]",s[l]));

          l++;
        }
      }

      String zfn=ZipFile(sfx+"_MSG",true);

      util_base.Log_t(TAG,util_base.Apo("zip",zfn));

      // Each zip is attached before its sources are deleted and removed from fMsgs.
      new Compress().zip(s,zfn);

      // add to uris
      fUris_add(zfn);

      // delete received
      ListIterator<String> iter=fMsgs.listIterator();
      String fn;

      while(iter.hasNext())
      {
        fn=iter.next();

        if(util_base.IndexOf(fn,sfx)>=0)
        {
          util_base.DeleteFile(uiapp.du.LogPath(fn));

          iter.remove();
        }
      }
    }
  }

  /**
   * Deletes the aa_*.zip attachments left from an earlier e-mail run.
   */
  private
  static void Remove_AA_Files()
  {
    // find location
    File file=new File(custom.sd_dl_logs());

    file.mkdir();

    final String[] fNam=file.list();

    if(fNam==null)
      return;

    for(String fn:fNam)
    {
      if(util_base.SameBegin(fn,"aa_") &&
         util_base.SameEnd(fn,".zip"))
        util_base.DeleteFile(util_base.ConcatPaths(custom.sd_dl_logs(),fn));
    }
  }

  private
  static void fUris_add(String fpath)
  {
    Uri u1=null,u2=null;

    if(custom.an70_plus())
      u1=util_base.v4.getUriForFile(setup.pkgName,new File(fpath));

    u2=((u1==null)? Uri.parse("file://"+fpath):u1);

    // add to uris
    fUris.add(u2);
  }

  /**
   * Has two roles, picked by nAct. nAct>=0 queues fpath, as a name for CompressMsgs if fCompress
   * is set, else as an attachment. A negative nAct builds and starts the e-mail with everything
   * queued. nAct 0 also starts a new batch by clearing both lists.
   */
  private static boolean SendEmail(boolean fCompress,String fpath,int nAct)
  {
    final String TAG=TAG_S("SendEmail");

    util_base.Log_t(TAG,util_base.Apo(fpath)+" / "+util_base.Ass("nAct",nAct));

    if((nAct==0) || (fUris==null) || (fMsgs==null))
    {
      fUris=new ArrayList<>();
      fMsgs=new ArrayList<>();
    }

    if(nAct>=0)
    {
      if(fCompress)
        fMsgs.add(fpath);
      else
        fUris_add(fpath);

      util_base.Log_t(TAG,util_base.Ass("n msgs",((fMsgs==null)? 0:fMsgs.size()))+" / "+util_base.Bo(fCompress));

      return(true);
    }

    // prepare Intent
    final String to=setup.supportMail_on && !util_base.empty(setup.supportMail)?
           setup.supportMail:
           setup.supportMail_default;

    final String subject=setup.company+" "+"Log Files"+" "+util_base.Parans(custom.vHardware());
    final String emsg=util_base.RS(R.string.mail_cre)+": "+
             util_time.LDateTime(util_base.Now(),tzParams.dt_Co)+" "+
             util_time.SystemTZ()+"\n"+
             custom.vHardware()+
             " - "+custom.vFirmware()+"\n"+
             license.Text()+"\n\n"+
             util_base.RS(R.string.mail_desc)+":"+
             "\n";

    // compress message files, send
    CompressMsgs();

    try
    {
      util_base.Log_t(TAG,"prepare Intent");

      Intent email=new Intent(Intent.ACTION_SEND_MULTIPLE);

      email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      email.setType("application/zip");

      email.putExtra(Intent.EXTRA_EMAIL,new String[]{to});
      email.putExtra(Intent.EXTRA_SUBJECT,subject);
      email.putExtra(Intent.EXTRA_TEXT,emsg);
      email.putExtra(Intent.EXTRA_STREAM,fUris);

      // Lets the receiving mail app read the content URIs added by fUris_add.
      if(custom.an70_plus())
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      util_base.appContext.startActivity(email);

      util_base.Log_t(TAG,util_base.Apo(subject));
      util_base.Log_t(TAG,util_base.Apo(emsg));

      return(true);
    }
    catch(Exception e)
    {
      uiapp.du.DebugStack(TAG,e,true);

      return(false);
    }
  }

  /**
   * Handles one file and returns true if the caller may treat it as done. Existing zips are
   * deleted, not sent. In upload mode a file above 1 MiB (when megaLogZip is set) or a failed send
   * with fMemErr is retried with its first 200000 bytes. After that the whole file is zipped and
   * sent. In e-mail mode message logs are queued raw and other files are attached zipped.
   */
  private static boolean SendFile(String fp,String fn,int n,boolean fCompress,boolean fReuse,BOOL fAnySent)
  {
    final String TAG=TAG_S("SendFile");

    fAnySent.flag=true;

    final String fp1=util_base.ConcatPaths(fp,fn);

    final File file=new File(fp1);
    final long len=file.length();

    final boolean lOK=util_base.PathFound(fp1);

    util_base.Log_t(TAG,"SND "+util_base.Bo("asEmail",fReuse)+" "+util_base.Bo("PathFound",lOK)+" / "+util_base.Apo(fp1));

    if(lOK)
      return(true);

    if(fp1.endsWith(".zip"))
    {
      file.delete();

      if(enabled.aDBG)
        util_base.Log_t(TAG,"DEL "+util_base.Apo(fp1));

      return(true);
    }

    boolean sV,fZip=false;

    if(fReuse)
    {
      sV=true;

      if(fCompress)
      {
        sV=SendEmail(true,fn,n);
        fZip=true;

        if(!sV)
          return(false);
      }
    }
    else
    {
      if((len<=1*1024*1024) || (!hidden.megaLogZip))
        sV=SendFile(n+1,fn,fp1,len); // not too big
      else
      {
        fMemErr=true;
        sV=false;
      }

      // The else branch covers a successful raw send and a failure without a memory error. fZip
      // then skips zipping and sV is returned as it is.
      if(!sV && fMemErr)
      {
        sV=SendFile(n+1,fn,fp1,1000*200);

        fMemErr=true;

        if(!sV)
          return(false);
      }
      else
        fZip=true;
    }

    if(!fZip)
    {
      // zip file
      final String zfn=ZipFile(fn,fReuse);
      new Compress().zip(fp1,zfn);
      final File zfile=new File(zfn);
      final long zlen=zfile.length();

      // Zipped size as a percentage of the raw size, e.g. 250 of 1000 bytes gives 25.
      final String pct=util_base.RealStr(((float)zlen)*100.0F/((float)len),0,2);

      util_base.Log_t(TAG,"ZIP "+util_base.Apo(zfn)+" / "+util_base.Ass("len",zlen)+" / "+pct+"%");

      if(zlen==0)
        return(false);

      // send zipped file
      if(fReuse)
        sV=SendEmail(false,zfn,n);
      else
        sV=SendFile(n+1,fn+".zip",zfn,zlen);

      // delete on success, else offer it by e-mail
      if(!fReuse)
      {
        if(sV)
        {
          zfile.delete();

          util_base.Log_t(TAG,"DEL "+util_base.Apo(zfn));
        }
        else
        {
          // A failed zip upload is attached and the e-mail is opened at once instead.
          SendEmail(false,zfn,n);

          sV=SendEmail(false,"",-1);
        }
      }

      // fAnySent records whether the zip got through, and true is still returned so the caller
      // continues. DoLogs counts a sync log only when the flag is set.
      fAnySent.flag=sV;

      sV=true;
    }

    return(sV);
  }

  /**
   * Returns -1 when the log folder cannot be listed.
   */
  public static int N_LogFiles()
  {
    final String fp=uiapp.du.LogPath();
    final File file=new File(fp);
    final String[] fNam=file.list();

    util_base.Log_t("N_LogFiles",util_base.Apo(fp));

    return((fNam==null)?-1:fNam.length);
  }

  private static int N_MsgLogs()
  {
    final File file=new File(uiapp.du.LogPath());
    final String[] fNam=file.list();

    int n=0;

    if(fNam==null)
      return(-1);

    for(String fn:fNam)
    {
      if(profile.IsMsgLog(fn))
        n++;
    }

    return(n);
  }

  /**
   * Runs the log folder and, with SBFI, the data folder. Only the first result is returned.
   */
  private static int DoLogs(boolean snd,boolean fReuse)
  {
    int n=DoLogs(uiapp.du.LogPath(),snd,fReuse);

    if(hidden.SBFI)
    {
      DoLogs(setup.myDatPath(),snd,fReuse);
    }

    return(n);
  }

  private static int DoLogs(String fp,boolean snd,boolean fReuse)
  {
    final String TAG=TAG_S("DoLogs");

    String fn;
    boolean sV,fMI;

    if(snd)
      main_util.UpdSendLogs(true);

    if(fReuse)
      Remove_AA_Files();

    final File file=new File(fp);
    final String[] fNam=file.list();
    int nTot=util_base.Len(fNam);
    int n;

    util_base.Log_t(TAG,util_base.n_(nTot)+" "+util_base.Apo(fp));

    boolean fSend_SynLogs=(profile.logNext || profile.logAll),
            fSend_MsgLogs=(profile.msgNext || profile.msgAll);

    if(fNam!=null)
    {
      if(snd && (nTot>0))
        main_util.Upd(util_base.RS(R.string.logs_sending));

      final int nMsgs=N_MsgLogs();
      int i;
      n=nTot-nMsgs;
      // Expected sends for the progress text, e.g. 10 files with 4 message logs and only sync logs
      // enabled gives 6. nMsgs is counted in the app log folder.
      n=((fSend_SynLogs)?n+0:0)+(fSend_MsgLogs?nMsgs:0);

      final int nTotS=n;

      // Sorting gives a stable order, so the first file has n 0 and starts a fresh e-mail batch in
      // SendEmail.
      Arrays.sort(fNam);

      final BOOL fAnySent=util_base.Bool();

      util_base.Log_t(TAG,util_base.Ass("nTot",nTot)+" / "+util_base.Ass("nTotS",n)+" "+util_base.Bo("sendThem",snd)+" "+util_base.Bo("asEmail",fReuse));

      for(n=0,i=0;i<nTot;i++)
      {
        fn=fNam[i];

        fMI=profile.IsMsgLog(fn);

        // send file
        sV=snd && (!fMI && fSend_SynLogs || fMI && fSend_MsgLogs);

        // A file that is not to be sent counts as handled, so it can still be deleted.
        boolean fOK=!sV;

        if(sV)
        {
          // Up to two attempts; within one, a prepared abort gets an immediate extra try.
          for(int j=0;j<2;j++)
          {
            fOK=SendFile(fp,fn,n,fMI,fReuse,fAnySent);

            main_util.UpdSendLogs(false);

            if(fOK)
            {
              uiapp.fPrepAbort=false;
              uiapp.fBreak=false;
            }
            else if(uiapp.fPrepAbort)
            {
              fOK=SendFile(fp,fn,n,fMI,fReuse,fAnySent);
            }

            if(fOK)
              n++;

            int nPct=nSynLogs+nMsgLogs+(fOK?1:0);

            String pct=(nPct>0)? (nPct+"/"+nTotS):"...";

            pct=util_base.RS(fReuse?R.string.logs_prpmail:R.string.logs_sending)+": "+pct;

            main_util.Upd(pct);

            if(enabled.aDBG)
              util_base.Log_t(TAG,pct);

            if(fOK || uiapp.fBreak)
              break;
          }
        }
        else
        {
          n++;
          fAnySent.flag=true;
        }

        // A failure stops the run unless it came from a memory error, in which case the next file
        // is tried.
        if(!fOK && !fMemErr)
          break;

        // delete after action
        if(fOK)
        {
          if(!snd || sV)
          {
            if(fMI)
              nMsgLogs++;
            else if(fAnySent.flag)
              nSynLogs++;
          }

          // In e-mail mode message logs stay until CompressMsgs has zipped them and then deletes
          // them itself.
          if(!fReuse || !fMI)
          {
            String fp1=uiapp.du.LogPath(fn);

            util_base.DeleteFile(fp1);

            if(enabled.aDBG && !util_base.SameEnd(fp1,"xml"))
              util_base.Log_t(TAG,util_base.Apo(fp1)+" deleted.");

            // A _kept.html copy in logs_tmp also removes its .html counterpart under logs.
            if(util_base.SameEnd(fp1,"_kept.html"))
            {
              String fp2=util_base.Replace(util_base.Replace(fp1,"/logs_tmp/","/logs/"),"_kept.html",".html");

              util_base.Log_t(TAG,"o:   "+util_base.Apo(fp2)+" "+util_base.Bo("fnd",util_base.FileFound(fp2)));

              util_base.DeleteFile(fp2);
            }
          }
        }

        if(uiapp.fBreak)
          break;
      } // for
    }
    else
      n=nTot=0;

    util_base.Log_t(TAG,util_base.Ass("nAct",n)+" / "+util_base.Ass("nTot",nTot)+" / "+util_base.Bo("sendThem",snd)+" / "+util_base.Bo("asEmail",fReuse));

    // clear out dir
    if(n==nTot)
      file.delete();

    int rc;

    // Result codes: 1 no files, 5 not sending, 0 nothing sent, 2 all uploaded, 6 all prepared for
    // e-mail, 3 partial.
    if(nTot>0)
    {
      if(snd)
      {
        if(n>0)
          rc=(n==nTot? (fReuse?6:2):3);
        else
          rc=0;
      }
      else
        rc=5;
    }
    else
      rc=1;

    // In e-mail mode the queued files are only sent now. If the Intent fails, the counters and rc
    // report nothing sent.
    if(fReuse && (n>0) && !SendEmail(false,"",-1))
    {
      nSynLogs=nMsgLogs=0;

      rc=0;
    }

    return(rc);
  }

  /**
   * Only counts: rc 1 when the folder is empty or unreadable, else 4. The counters are set from
   * the folder contents.
   */
  private static int DoKeep()
  {
    int nFil=N_LogFiles();

    if(nFil<0)
      nFil=0;

    nMsgLogs=N_MsgLogs();

    if(nMsgLogs<0)
      nMsgLogs=0;

    nSynLogs=nFil-nMsgLogs;

    return((nFil==0)?1:4);
  }

  public static int Send_Logs()
  {
    int rc=0;

    nSynLogs=nMsgLogs=0;

    switch(fLogMode)
    {
      case 3:
      rc=DoLogs(false,false);
      break;

      case 2:
      rc=DoKeep();
      break;

      case 1:
      rc=DoLogs(true,true);
      break;

      case 0:
      rc=DoLogs(true,false);
    }

    // kill next
    if((rc!=0) && (rc!=3))
    {
      profile.GetProfile();

      if(!profile.logAll)
      {
        profile.logNext=false;
        profile.msgNext=false;

        profile.UpdateProfile();
      }
    }

    String sMSG=util_info.LogMessage(rc,nSynLogs,nMsgLogs);

    main_util.Upd(sMSG);

    return(rc);
  }

} // class send_log
