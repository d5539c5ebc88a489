/*
 * Downloads one URL in the background into the download folder under a given file name, showing a
 * modal horizontal progress bar in kB, and then opens the file with ACTION_VIEW. AsyncTask calls
 * onPreExecute before doInBackground, and doInBackground needs the dialog made there.
 * onPostExecute dismisses the dialog, copies the success flag into downloaded and calls install.
 * display_doc skips the download and opens a file already in the folder. install does nothing
 * unless downloaded is set.
 */
package com.belbelor.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrirex.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.debug_calls;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class
downloader extends AsyncTask<String, Integer, String> implements SDK_def
{
  /**
   * MIME type set only on the file-URI path when isAPK is true.
   */
  final String Apk = "application/vnd.android.package-archive";
  private Context c;
  private ProgressDialog pDialog;
  private String f, dst;
  /**
   * fileOK is set only after a full copy; downloaded gates install.
   */
  private boolean isAPK, fileOK=false, downloaded=false;
  //----------------------------------------------------------------------------------------------
  public downloader(Context _c, String fileName, boolean apk)
  { 
    c=_c;
    f=fileName; 
    isAPK=apk;
  }

  @Override
  public String doInBackground(String... aURL)
  {
    fileOK=false;
    final debug_calls du = uiapp.du;
    try
    {
      String m = custom.sd_dl();
      // Only the first URL argument is used.
      URL url = new URL(aURL[0]);
      dst=SDK_util.ConcatPaths (m, f);

      URLConnection con = url.openConnection();
      con.connect();
      int fileLength = con.getContentLength();
      // getContentLength returns -1 when the length is unknown, and -1/1024 gives a maximum of 0.
      pDialog.setMax ((int)(fileLength/1024L));

      // Input stream to read file - with 16k buffer
      InputStream input = new BufferedInputStream(url.openStream(), 16*1024);
      // Output stream to write file
      OutputStream output = null;
      try
      {
      output = new FileOutputStream(dst);

      byte data[] = new byte[16*1024];
      long total = 0;
      int count;
      // read returns -1 at end of stream, so a read of 0 bytes just loops again.
      while ((count = input.read(data)) >= 0)
        {
          total += count;
          // publishing the progress....
          publishProgress ((int)(total/1024L));
          // writing data to file
          output.write(data, 0, count);
        }

      // flushing output
      output.flush();

      // closing streams
      output.close();
      input.close();
      // Reached only when copy, flush and close all succeeded.
      fileOK=true;
      }
      finally
      {
        try { if (output != null) output.close(); }
        finally { input.close(); }
      }
    }
    catch (IOException e)
    { du.DebugStack("doInBackground", "downloading the update file", e, true);
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(Integer... progress)
   {
    int value = progress[0];
    // Zero values are skipped, so the bar stays at its start until 1 kB arrives.
    if (value > 0) pDialog.setProgress(value);
   }
  private void NumFormat()
  {
    pDialog.setProgressNumberFormat ("%1d kB / %2d kB");
  }

  @Override
  protected void onPreExecute()
  {
    pDialog = new ProgressDialog(c);
    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pDialog.setMessage (util_base.RS(R.string.download)+"\n"+f);
    if (custom.an30_plus()) NumFormat();
    // The dialog can't be cancelled, so it stays until onPostExecute dismisses it.
    pDialog.setCancelable(false);
    pDialog.show();
  }

  @Override
  protected void onPostExecute(String unused)
  {
    pDialog.dismiss();
    downloaded=fileOK;
    install();
  }
  //----------------------------------------------------------------------------------------------
  public void display_doc ()
  {
    // Marks the file as present without checking it and builds the same path doInBackground
    // writes.
    downloaded=true;
    dst=SDK_util.ConcatPaths (custom.sd_dl(), f);
    install();
  }

  public void install()
{
    final debug_calls du = uiapp.du;
    if (!downloaded) return;
    Intent i=null;
    try
    { du.DebugDB ("install", SDK_util.Apo("dst", dst)+" / "+SDK_util.Apo("auth", setup.pkgName), false);

      File f = new File(dst); 
      Uri uri = null;
      // On newer Android a file-provider URI with authority setup.pkgName is tried first; if it
      // fails or is null, a plain file URI is used.
      if (custom.an70_plus()) // = file provider
      {
        try { uri = util_base.v4.getUriForFile (setup.pkgName, f); }
          catch (Exception e) { du.DebugStack("install", "file provider URI", e, true); }
      }
      if (uri != null)
      {du.DebugDB ("install", "new: "+SDK_util.Apo(""+uri), false);
        i = new Intent(Intent.ACTION_VIEW, uri);
        // The provider URI needs the read grant for the viewing app; this path sets no MIME type.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      else
      { uri = Uri.fromFile(f);
        du.DebugDB ("install", "old: "+SDK_util.Apo(""+uri), false);
        i = new Intent(Intent.ACTION_VIEW);
        du.DebugDB ("install", "before setData", true);
        if (isAPK)
          i.setDataAndType (uri, Apk);
        else
          i.setData (uri);
      }
      du.DebugDB ("install", "startActivity "+i, false);
      c.startActivity(i);
    }
    catch (Exception e)
    { du.DebugStack("install", "Activity not found", e, true);
      return;
    }
  }
} // downloader
