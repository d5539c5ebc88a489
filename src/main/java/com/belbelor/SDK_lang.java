/*
 * Static helpers gathered in one class: null-tolerant string, number and hex conversions, time
 * formatting, logging, binary semaphores, file and directory operations, and thin wrappers over
 * the native JCallback64 session and debug calls. Most helpers turn null, empty or unparsable
 * input into a neutral result such as 0, null, "" or false instead of throwing, so callers rarely
 * check first. Log_t, LogTo and the date and profile helpers forward to the static log_cl, so
 * assigning another interface_log redirects them. The session wrappers share one handle:
 * OpenSession fills a SessionH, and SessionStep, the buffer calls and CloseSession then read it
 * through its value field.
 */
package com.belbelor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SDK_lang extends SDK_base
  {
  public static final String File_separator        = File.separator;

  /**
   * Same values as java.util.Calendar.YEAR, MONTH and DAY_OF_MONTH, so they can be passed straight
   * to Calendar.get or add.
   */
  public static final int Calendar_YEAR         = 1;
  public static final int Calendar_MONTH        = 2;
  public static final int Calendar_DAY_OF_MONTH = 5;

  //-------------------------------------------------------------------------------------------------
  public static final int NoID = 0;  // no ID


  //-------------------------------------------------------------------------------------------------
  public static int Len( String cS )
    {
    // Each Len overload treats a null argument as length 0, so callers can loop over or compare
    // lengths without a separate null check.
    return ( cS == null ) ? 0 : cS.length();
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( Object[] tObjects )
    {
    return ( tObjects == null ) ? 0 : tObjects.length;
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( boolean[] tbFlags )
    {
    return ( tbFlags == null ) ? 0 : tbFlags.length;
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( byte[] tcContent )
    {
    return ( tcContent == null ) ? 0 : tcContent.length;
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( char[] tcCommand )
    {
    return ( tcCommand == null ) ? 0 : tcCommand.length;
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( int[] tCmd )
    {
    return ( tCmd == null ) ? 0 : tCmd.length;
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( List<?> list )
    {
    return ( list == null ) ? 0 : list.size();
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int Len( list_util<?> clList )
    {
    return ( clList == null ) ? 0 : clList.size();
    }


  //-------------------------------------------------------------------------------------------------
  public static String SubStr( String cS, int iStart )
    {
    // cut off from {iStart} to end
    if ( empty( cS ) )
      return cS;  // input nil --> output nil

    // A negative start is raised to 0. A start past the end yields "" instead of the
    // StringIndexOutOfBoundsException that substring would throw, and a start equal to the length
    // also gives "" through substring.
    iStart = Max(iStart,0);

    if ( iStart > Len(cS) )
      return "";

    return cS.substring( iStart );
    }


  public static String SubStr( String cS, int iStart, int iEnd )
    {
    if ( empty( cS ) )
      return cS;  // input nil -> output nil

    // Both ends are clamped to the string: SubStr("abcdef", -2, 10) becomes start 0 and end 6 and
    // returns "abcdef", while SubStr("abcdef", 4, 2) hits the start > end check and returns "".
    iStart = Max(iStart,0);
    iEnd =   Min(iEnd,Len(cS));

    if ( iStart > iEnd )
      return "";

    return cS.substring( iStart, iEnd );
    }


  //-------------------------------------------------------------------------------------------------
  // iIdx: 0 based
  public static char CharAt( String cS, int iIdx )
    {
    // An out-of-range index, or a null string (Len gives 0), returns the char value 0 rather than
    // throwing, so 0 doubles as a no-character marker.
    return ( iIdx < 0 || iIdx >= Len(cS) ) ? 0: ( cS.charAt( iIdx )  );
    }

  // iIdx: 0 based
  public static char CharAt( String cS, int iIdx, boolean bToLower )
    {
    // Character.toLowerCase leaves the 0 marker unchanged, so out-of-range reads still come back
    // as 0.
    char cC= CharAt( cS, iIdx );
    return bToLower ? ToLower( cC ) : cC;
    }


  //-------------------------------------------------------------------------------------------------
  public static int NumAt( String cS, int iIdx )
    {
    // There is no range or null check, so charAt throws for a bad index. The result is the offset
    // from '0': '7' gives 7, but a non-digit such as 'A' gives 17 and '-' gives -3.
    return cS.charAt( iIdx ) - '0';
    }


  //-------------------------------------------------------------------------------------------------
  public static char ToLower( char c )
    {
    return Character.toLowerCase( c );
    }
  public static String ToLower( String cS )
    {
    // String.toLowerCase() uses the default locale. A null input passes through as null.
    return cS != null ? cS.toLowerCase() : null;
    }

  //-------------------------------------------------------------------------------------------------
  public static char ToUpper( char c )
    {
    return Character.toUpperCase( c );
    }
  public static String ToUpper( String cS )
    {
    return cS != null ? cS.toUpperCase() : null;
    }


  //-------------------------------------------------------------------------------------------------
  public static String[] Split( String cS, String cReg )
    {
    // cReg is a regular expression, so characters such as '.' or '|' need escaping. String.split
    // drops trailing empty fields.
    return cS.split( cReg );
    }

  public static String[] Split( String cS )
    {
    // Splits on runs of whitespace. A leading blank still produces an empty first element, so " a
    // b" gives "", "a" and "b".
    return cS.split( "\\s+" );
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static int cmp( String Str1, String Str2, boolean bIgnoreCase )
    {
    // Null sorts before any string: (null, "a") gives -1, ("a", null) gives 1 and two nulls give
    // 0. Only two non-null strings reach compareTo or compareToIgnoreCase.
    boolean bEmp1= ( Str1 == null ),
            bEmp2= ( Str2 == null );

    return ! bEmp1 && ! bEmp2 ? ( bIgnoreCase ? Str1.compareToIgnoreCase( Str2 ) : Str1.compareTo( Str2 ) )
                              : ( ! bEmp1 ? 1 : ( ! bEmp2 ? -1 : 0 ) );
    }


  //-----------------------------------------------------------------------------------------------------------------
  public static int HashCode( String cS )
    {
    // Null maps to 0, so nullable values can be hashed without a separate check.
    return cS == null ? 0 : cS.hashCode();
    }


  //-------------------------------------------------------------------------------------------------
  protected static byte[] As_UTF8_loc( String cUTF8, String cCharSet )
    {
    // Returns null both for a null input and when getBytes throws, for example on an unsupported
    // cCharSet name, so the caller cannot tell the two apart.
    byte[] acS= null;

    if ( cUTF8 == null )
      return acS;

    try
      {
      acS= cUTF8.getBytes( cCharSet );
      }
    catch (Exception clE)
      {
      // should not happen
      }
    return acS;
    }


  //-------------------------------------------------------------------------------------------------
  public static String As_String_loc( byte[] acS, long iLen )
    {
    // Bytes are decoded with the platform default charset. iLen is truncated to int and must lie
    // within acS, otherwise the String constructor throws.
    return acS == null ? null : new String( acS, 0, (int) iLen );
    }


  //-------------------------------------------------------------------------------------------------
  public static String HexStr( long iVal, int  iDigits )
    {
    // Digit counts 2, 4 and 6 mask the value to its low 8, 16 or 24 bits, and 8 keeps the low 32
    // bits, so HexStr(0x1A2B, 2) gives "2b". Any other count formats the full long. Letters come
    // out in lower case.
    String cS= "";

    switch(iDigits)
      {
      case 0:
        cS= "";
        break;

      case 2:
        cS= Integer.toHexString( (int) (iVal & 0x000000FF) );
        break;

      case 4:
        cS= Integer.toHexString( (int) (iVal & 0x0000FFFF) );
        break;

      case 6:
        cS= Integer.toHexString( (int) (iVal & 0x00FFFFFF) );
        break;

      case 8:
        cS= Integer.toHexString( (int) iVal );
        break;

      default:
        cS= Long.toHexString( iVal );
      }

    // leading zeros up to {iDigits}
    String cZeros= "";
    int iLen= Len(cS);
    // Padding only adds zeros and never trims. HexStr(0x1A, 4) masks to "1a" and gains two zeros
    // to give "001a", but under the default branch HexStr(0x12345, 3) stays "12345". iDigits 0
    // gives "".
    for ( int n=0; n<(iDigits-iLen); n++ )
      cZeros+= "0";

    return cZeros + cS;
    }


  //-------------------------------------------------------------------------------------------------
  public static String RealStr( double dbVal, int iLen, int iDecDigits )
    {
    // Builds a format such as "%8.2f", with the width omitted when iLen is 0. In a dot locale
    // RealStr(3.14159, 8, 2) formats to "    3.14". String.format follows the default locale,
    // which may use a comma as the decimal separator, and the result then passes through
    // SDK_util.Comma_Dot.
    return SDK_util.Comma_Dot(String.format( "%" + ( ( iLen != 0 ) ? ( "" + iLen ) : "" ) + "." + iDecDigits + "f", dbVal ));
    }


  //-------------------------------------------------------------------------------------------------
  public static boolean StrFound( List<String> clStrings, String cSubStr )
    {
    // clStrings must not be null. The scan stops at the first element that eq reports equal to
    // cSubStr.
    for ( String cS : clStrings )
      if ( eq( cSubStr, cS ) )
        return true;  // found

    return false;  // found nothing
    }


  //-------------------------------------------------------------------------------------------------
  protected static void DebugDB( long iDbgContext, String cMessg )
    {
    // A context of 0 means there is no debug target, so the native call is skipped. Each of the
    // four Debug wrappers uses this same gate.
    if ( iDbgContext != 0 )
      JCallback64.DebugDB( iDbgContext, cMessg );
    }


  //-------------------------------------------------------------------------------------------------
  protected static void DebugExotic( long iDbgContext, String cMessg )
    {
    if ( iDbgContext != 0 )
      JCallback64.DebugExotic( iDbgContext, cMessg );  // show all
    }


  //-------------------------------------------------------------------------------------------------
  protected static void DebugBlock( long iDbgContext, String cBlockTag, String cItemTag, String cSubdataOrText )
    {
    if ( iDbgContext != 0 )
      JCallback64.DebugBlock( iDbgContext, cBlockTag, cItemTag, cSubdataOrText );
    }


  //-------------------------------------------------------------------------------------------------
  protected static void DebugEndBlock( long iDbgContext, String cBlockTag )
    {
    if ( iDbgContext != 0 )
      JCallback64.DebugEndBlock( iDbgContext, cBlockTag );
    }


  //-------------------------------------------------------------------------------------------------
  public static short OpenSession( long iContext, SessionH ph, int iTermAddr, String cServerURL )
    {
    // The native call writes the new handle into vData. It is copied to ph only when the error
    // code is 0 and ph is given, so on failure ph keeps its previous value.
    VAR_long vData= new VAR_long();

    short iErrCode= JCallback64.OpenSession( iContext, vData, iTermAddr, cServerURL );

    if ( iErrCode == 0 && ph != null )
      ph.value= vData.value;

    return iErrCode;
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static short SessionStep( long iContext, SessionH h, VAR_short ErrorCode, TEngineProgressInfo clProgressInfo )
    {
    // h must be non-null; the value that OpenSession stored in it identifies the session to the
    // native layer.
    return JCallback64.SessionStep( iContext, h.value, ErrorCode, clProgressInfo );
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static short ReadSyncMLBuffer( long iContext, SessionH h, byte[] acHTTPBuffer, VAR_long iSize )
    {
    // The array's full length is passed as the capacity, so the whole of acHTTPBuffer is offered
    // to the native read. acHTTPBuffer must not be null.
    return JCallback64.ReadSyncMLBuffer( iContext, h.value, acHTTPBuffer, acHTTPBuffer.length, iSize );
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static short WriteSyncMLBuffer( long iContext, SessionH h, byte[] acHTTPBuffer, long iSizeOfHTTPBuffer )
    {
    // Unlike the read, the byte count comes from the caller and is forwarded without being
    // compared with acHTTPBuffer.length.
    return JCallback64.WriteSyncMLBuffer( iContext, h.value, acHTTPBuffer, iSizeOfHTTPBuffer );
    }

  //-----------------------------------------------------------------------------------------------------------------
  public static short CloseSession( long iContext, SessionH h )
    {
    return JCallback64.CloseSession( iContext, h.value );
    }


  //-------------------------------------------------------------------------------------------------
  // returns: 0 for an empty or invalid string
  public static short atos( String cS )
    {
    if ( empty( cS ) )
      return 0;

    // An out-of-range value also ends in NumberFormatException, so atos("40000") returns 0. Blanks
    // are not trimmed, so " 5" returns 0 too.
    try          { return Short.parseShort(cS); }
    catch (NumberFormatException clE) { return 0; }
    }

  //-------------------------------------------------------------------------------------------------
  // returns: 0 for an empty or invalid string
  public static int atoi( String cS )
    {
    if ( empty( cS ) )
      return 0;

    // Follows the same rules for int: "2147483648" and "12a" both give 0, which callers cannot
    // tell apart from a parsed "0".
    try          { return Integer.parseInt(cS); }
    catch (NumberFormatException clE) { return 0; }
    }

  //-------------------------------------------------------------------------------------------------
  public static int atoc( String cS )
    {
    return atoi( cS );
    }

  //-------------------------------------------------------------------------------------------------
  public static int atov( String cS )
    {
    return atoi( cS );
    }


  //-------------------------------------------------------------------------------------------------
  public static long atol( String cS )
    {
    if ( empty( cS ) )
      return 0;

    // Uses the long range; overflow and non-numeric text both give 0.
    try          { return Long.parseLong(cS); }
    catch (NumberFormatException clE) { return 0; }
    }

  //-------------------------------------------------------------------------------------------------
  public static double atod( String cS )
    {
    // The error flag is discarded here, so failures simply read as 0.0.
    BOOL bErr= Bool();
    return atod( cS, bErr );
    }

  //-------------------------------------------------------------------------------------------------
  public static double atod( String cS, BOOL bErr )
    {
    // bErr is written on every path: true for empty input or a parse failure, and false after a
    // successful parse.
    bErr.flag= empty( cS );

    if ( bErr.flag )
      return 0.0; // empty string is error

    // Every comma becomes a dot, so "3,5" parses to 3.5, while "1,234.5" turns into "1.234.5" and
    // fails.
    try          { return Double.parseDouble( cS.replace(",",".") ); } // change ',' to '.'
    catch (NumberFormatException clE)
      {
      bErr.flag= true;
      return 0.0; // error: may happen if converted a not "real" (float) string into a float
      }
    }


  //-------------------------------------------------------------------------------------------------
  public static int toHex( String cSHexDecimal )
    {
    if ( empty( cSHexDecimal ) )
      return 0;

    // Parses in radix 16 without a prefix, so "FF" gives 255 and "0x1F" fails and gives 0. Values
    // above Integer.MAX_VALUE, such as "80000000", also fail, though a leading '-' is accepted.
    try          { return Integer.parseInt( cSHexDecimal, 16 ); }
    catch (NumberFormatException clE) {  return 0; }
    }


  //-------------------------------------------------------------------------------------------------
  public static long Now()
    {
    // Returns wall-clock milliseconds since the epoch, the same unit Sleep_Ticks waits in.
    return System.currentTimeMillis();
    }


  //-------------------------------------------------------------------------------------------------
  private static SimpleDateFormat g_clSDF_ExternLocCal= new SimpleDateFormat( "HH:mm:ss.SSS" );
  public static String Now_t()
  {
    // Formats the hours, minutes, seconds and milliseconds of the current local time, for example
    // "14:05:09.042". All callers share the one formatter instance.
    Calendar clNowCal= Calendar.getInstance();

    return g_clSDF_ExternLocCal.format( clNowCal.getTime() );
  }


  //-------------------------------------------------------------------------------------------------
  public static String TimeS( double dbSec )
  {
    int   iDigits;
    String cExternNo="";

    // Tries 3, 2, 1 and then 0 decimals and keeps the first text of at most 7 chars. 12.3456 gives
    // "12.346s", and 12345.678 needs 1 decimal to give "12345.7s". If even the 0-decimal text is
    // longer, the loop ends and that text is used.
    for ( iDigits= 3; iDigits >= 0; iDigits-- )
    {
      cExternNo= RealStr( dbSec, 0, iDigits );
      if ( Len( cExternNo ) > 7 )
        continue;
      break;
    }

    return  cExternNo+"s";
  }


  //-------------------------------------------------------------------------------------------------
  public static long ThreadID()
    {
    return Thread.currentThread().getId();
    }


  //-------------------------------------------------------------------------------------------------
  public static void Sleep_S( int iWaitSec )
    {
    // The 1000L literal makes the multiplication long, so a large second count does not overflow
    // int before the sleep.
    Sleep_Ticks( iWaitSec * 1000L );
    }

  // iWaitTicks: 1000->1s
  public static void Sleep_Ticks( long iWaitTicks )
    {
    try
      {
      // An interrupt ends the sleep early and is swallowed. Thread.sleep clears the interrupt
      // status when it throws, so callers cannot see the interrupt afterwards.
      Thread.sleep( iWaitTicks );
      }
    catch (InterruptedException e)
      {
      }
    }



  //-------------------------------------------------------------------------------------------------
  // Tag with class param
  public static String TAG_Cl( Object clCl )
    {
    return TAG_Cl( clCl, null );
    }

  // Tag with class param and suffix
  public static String TAG_Cl( Object clCl, String cSuffix )
    {
    // A Class argument is used as is and any other object by its runtime class, so TAG_Cl(this)
    // inside Foo and TAG_Cl(Foo.class) name the same class. A null argument yields "???".
    Class clClass= null;
    if ( clCl != null )
      {
      if ( clCl instanceof Class )
        clClass= (Class) clCl;
      else
        clClass= clCl.getClass();
      }

    return Combine( ( ( clClass != null ) ? clClass.getSimpleName() : "???" ), ".", cSuffix );
    }


  //-------------------------------------------------------------------------------------------------
  public static void Log_t( String cTag, String cThread, String cMsg )
    {
    String cT= SDK_util.now_th( cThread );

    // Without a thread name, the message is appended to the time prefix and cMsg is cleared, so
    // log_cl receives all the text in its second argument.
    if ( empty( cThread ) )
      {
      cT+= ( " " + cMsg );
      cMsg= "";
      }

    log_cl.Log_t( cTag, cT, cMsg );
    }


  //-------------------------------------------------------------------------------------------------
  public static void Log_t( String cThread, String cMsg )
    { Log_t( "BelbeLor", cThread, cMsg ); }
  //-------------------------------------------------------------------------------------------------
  public static void Log_ct( Object clCl, String cSuffix, String cMsg )
    { Log_t( SDK_lang.TAG_Cl( clCl, cSuffix ), cMsg ); }
  //-------------------------------------------------------------------------------------------------
  public static void LogTo( String cMessg )
    { log_cl.LogTo( cMessg ); }
  //-------------------------------------------------------------------------------------------------
  public static String Time8601( long iMilliSec )
    { return log_cl.Time8601( iMilliSec ); }
  //-------------------------------------------------------------------------------------------------
  public static String LDateTime( long iMilliSec )
    { return log_cl.LDateTime( iMilliSec ); }
  //-------------------------------------------------------------------------------------------------
  public static String LDateTime( String cISO8601 )
    { return log_cl.LDateTime( cISO8601 ); }
  //-------------------------------------------------------------------------------------------------
  public static void UpdLastSync( datastore gpDatastore_cl )
    { log_cl.UpdLastSync( gpDatastore_cl ); }

  //-------------------------------------------------------------------------------------------------
  public static void UpdProfTxt()
    { log_cl.UpdProfTxt(); }

  //-------------------------------------------------------------------------------------------------
  public static interface_log  log_cl= new LDefault();

  //-------------------------------------------------------------------------------------------------
  public static Semaphore Init()
    {
    // A single permit gives a binary semaphore: P takes the permit and V returns it. Semaphore
    // does not track owners, so a V without a matching P adds a second permit and lets two holders
    // in.
    return new Semaphore(1);
    }

  //-------------------------------------------------------------------------------------------------
  public static void P( Semaphore semaphore )
    {
    try
      {
      // An interrupt does not end the wait: P returns only once it holds the permit.
      semaphore.acquireUninterruptibly();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

  //-------------------------------------------------------------------------------------------------
  public static void V( Semaphore semaphore )
    {
    try
      {
      // Any thread may call V, not only the one that called P.
      semaphore.release();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }



  //-------------------------------------------------------------------------------------------------
  public static void Delete( String cFile )
    {
    // The boolean from delete() is ignored, so a missing file or a non-empty directory is left
    // without notice.
    File  f = new File( cFile );
    f.delete();
    }


  //-------------------------------------------------------------------------------------------------
  // returns: a file handle if the file exists; else it returns null (or simply if cFileName is null or empty).
  private static File F_OK( String cFile )
    {
    // Empty names, nonexistent paths and any exception from File or exists() all end in null.
    if ( empty( cFile ) )
      return null;

    boolean bExists= false;
    File f= null;

    try
      {
      f = new File( cFile );
      bExists= f.exists();
      }
    catch(Exception e)
      {
      }

    return bExists ? f : null;
    }


  //-------------------------------------------------------------------------------------------------
  public static long FileSizeT( String cPrefix, String cFile )
  {
    // -1 marks a missing file. File.length() returns 0 for an existing empty file, so the two
    // cases stay distinct.
    long iSize= -1;

    File f= F_OK( cFile );

    if ( f != null )
      iSize= f.length();

    // Logs only when cPrefix is non-null, which includes an empty prefix.
    if ( cPrefix != null )
      Log_t( "FileSizeT", Bo( f != null )+" / "+iSize+" "+Apo( cPrefix, cFile ) );

    return iSize;
  }


  //-------------------------------------------------------------------------------------------------
  // delete file of the specified path
  public static boolean DeleteFile( String cFile )
    {
    boolean bDeleted= false;

    // Only an existing path reaches delete(), so a missing file yields false.
    File f = F_OK( cFile );

    if ( f != null )
      try
        {
        f.delete();
        bDeleted= true;
        }
      catch(Exception e)
        {
        Log_t( "DeleteFile", Apo( "err", e.getMessage() ) );
        }

    return bDeleted;
    }


  //-------------------------------------------------------------------------------------------------
  // cPath: != null and != ""
  public static boolean PathFound( String cPath )
    {
    // Returns false for plain files and for missing paths alike.
    File  f = new File( cPath );
    return f.isDirectory();
    }


  //-------------------------------------------------------------------------------------------------
  public static void DeleteSubPaths( long iDbgContext, String cPath, boolean bForceDeleteFile, boolean bDoDebug )
  {
    File f= new File( cPath );

    if ( ! f.exists() )
      return;

    // list() returns null both for a non-directory and on an I/O error, and both end the call.
    String[] cSubs= f.list();

    if ( cSubs == null )
      return;  // not a directory

    for ( String cSub : cSubs )
    {
      try
      {
        String cSubPath= SDK_util.ConcatPaths( cPath, cSub );
        boolean bIsDir= PathFound( cSubPath );

        // The recursion runs before the entry's own delete, so a directory is emptied first;
        // File.delete refuses non-empty directories.
        if ( bIsDir )
          DeleteSubPaths( iDbgContext, cSubPath, bForceDeleteFile, bDoDebug );

        boolean bDeleted= false;

        // Directories are always tried, plain files only when bForceDeleteFile is true. With it
        // false, the files remain, and so does every directory that still holds them.
        if ( bIsDir || bForceDeleteFile )
        {
          DeleteFile( cSubPath );
          bDeleted= SDK_util.FileFound( cSubPath );
        }

        if ( bDoDebug )
          DebugExotic( iDbgContext, SDK_util.DTxt( "", "DeleteSubPaths", Bo(bDeleted)+" "+Apo( cSubPath )+( bIsDir ? " *DIR*" : "" ) ) );
      }
      catch (Exception clE)
      {
        // Each entry has its own try, so a failing entry is reported through DebugStack and the
        // loop goes on with the rest.
        new debug_calls().DebugStack( iDbgContext, "", "DeleteSubPaths", null, clE, false );
      }
    }
  }


  //-------------------------------------------------------------------------------------------------
  // cPath: != null && != ""
  public static void DeletePath( String cPath )
    {
    // Forces file deletion and passes context 0, which turns off debug output, before the root
    // itself is removed.
    DeleteSubPaths( 0, cPath, true, false );
    DeleteFile( cPath );  // removes 'cPath' itself (directory or file)
    }
  public  static boolean CreateFile( String cFile )
    {
    boolean bCreated= false;

    try
      {
      // An empty name returns false, and a file that already exists counts as created.
      if ( empty( cFile ) )
        return false;

      bCreated= SDK_util.FileFound( cFile );

      if ( ! bCreated )
        {
        File f= new File( cFile );
        // createNewFile throws IOException when the parent directory is missing, and the catch
        // turns that into false.
        f.createNewFile();
        bCreated= f.isFile();
        }
      }
    catch (Exception clE)
      {
      }

    return bCreated;
    }
  //-------------------------------------------------------------------------------------------------
  public static boolean CreatePath( String cPath )
    {
    boolean bCreated= false;

    try
      {
      if ( empty( cPath ) )
        return false;

      File f = new File( cPath );

      bCreated= f.isDirectory();

      if ( ! bCreated )
        {
        // mkdir creates only the last level, so a missing parent leaves bCreated false.
        // isDirectory rechecks the result instead of relying on mkdir's return value.
        f.mkdir();
        bCreated= f.isDirectory();
        }
      }
    catch (Exception clE)
      {
      }

    return bCreated;
    }

  //-------------------------------------------------------------------------
  public static boolean CopyFile( String cSrcFile, String cDestFile, boolean bOverWrite )
    {
    if ( empty( cSrcFile ) || empty( cDestFile ) )
      return false;

    // With bOverWrite false, an existing destination counts as success and no bytes are copied.
    if ( ! bOverWrite && SDK_util.FileFound( cDestFile ) )
      return true;

    try
      {
      final int BUFF_SIZE= 4096;

      byte[] buffer= new byte[ BUFF_SIZE ];

      InputStream  srcF  = new FileInputStream ( cSrcFile  );
      // FileOutputStream truncates an existing destination before the copy starts.
      OutputStream destF = new FileOutputStream( cDestFile );

      while ( true )
        {
        // Copies in 4096-byte chunks until read returns -1 at end of file. A read may return fewer
        // bytes than the buffer holds, so only nRead bytes are written.
        int nRead= srcF.read( buffer, 0, BUFF_SIZE );  // throws: IOException
        if ( nRead == -1 )
          break;
        destF.write(buffer, 0, nRead);  // throws: IOException
        }

      srcF.close();
      destF.close();

      return true;
      }
    catch (Exception e)
      {
      }

    return false;// failed to copy file
    }

  //-------------------------------------------------------------------------------------------------
  public static boolean Rename( String cOldPathName, String cNewPathName )
    {
    try
      {
      if ( empty( cOldPathName ) || empty( cNewPathName ) )
        return false;

      File oldFile= new File( cOldPathName );
      File newFile= new File( cNewPathName );

      if ( !oldFile.exists() )
        return false;

      // The target is removed first because File.renameTo may fail when the destination exists,
      // depending on the platform. The result of renameTo is returned as is.
      newFile.delete();

      return oldFile.renameTo( newFile );
      }
    catch (Exception clE)
      {
      }

    return false;
    }

  //-------------------------------------------------------------------------------------------------
  public static void CopyDir( String cSrcPath, String cDestPath, boolean bOverWrite, boolean bToKeep )
    {
    if ( empty( cSrcPath ) || empty( cDestPath ) )
      return;

    if ( ! SDK_util.FileFound( cSrcPath ) )
      return;  // directory not found

    String[] cFiles = new File( cSrcPath ).list();

    // Only the top level of cSrcPath is listed. An empty or unlistable source returns before
    // cDestPath is created.
    if ( Len(cFiles) == 0 )
      return;

    CreatePath( cDestPath );

    for ( String cF : cFiles )
      {
      // Each name passes through SDK_util.ToKeep with bToKeep before it is joined to cDestPath.
      // The copy itself goes through SDK_util.CopyFile with bOverWrite.
      String cDestName= SDK_util.ToKeep( cF, bToKeep );

      SDK_util.CopyFile(  SDK_util.ConcatPaths( cSrcPath, cF ),
                          SDK_util.ConcatPaths( cDestPath, cDestName ),
                          bOverWrite, true );
      }
    }


  //-------------------------------------------------------------------------
  public static void TrustAllCerts( HttpsURLConnection clConnection  ) throws NoSuchAlgorithmException, KeyManagementException {
    // Install a TLS context using the platform's default trust managers
    SSLContext sc = SSLContext.getInstance("TLS");
    // Null key managers and null trust managers make init use the platform defaults, so
    // certificate checks stay as for a default connection. Only this connection receives the new
    // factory.
    sc.init(null, null, new SecureRandom());
    clConnection.setSSLSocketFactory(sc.getSocketFactory());

    // Install the platform's default host name verifier
    HostnameVerifier hostVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    // Puts the JVM-wide default verifier on this connection, replacing any verifier set on it
    // earlier.
    clConnection.setHostnameVerifier(hostVerifier);
  }





  //-------------------------------------------------------------------------------------------------
  public  static boolean WithRsc( int hRsc )
      {
      // Any non-zero handle counts as a resource, matching the use of 0 for none in NoID and in
      // the debug contexts.
      return hRsc != 0;
      }


  } // class SDK_lang
