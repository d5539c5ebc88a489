/*
 * Issues, stores and checks a temporary license code made of G, six hex digits of a day number,
 * eight hex digits of a version and a check letter, shown in groups of four. SetTmpLicense drives
 * the flow. It opens the /licensing key on uiapp.du and asks the HTTPS licensing endpoint through
 * AskTmpN, which calls AskTmpLicense once per device id and merges the answers. It then writes the
 * result through UpdFu and derives license.daysLeft and license.status. GetTmpLicense and
 * ApplyForTmpLicense start from an existing or a new code, and LicenseStatus and GetLicenseTxt
 * turn the shared license and profile state into display text.
 */
package com.belbelor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class tmp_license extends SDK_util {

    private final static String URL_AskTemp="https://license.example/fu.php";
    
    // Code functions
    
    private final static int Mx=16;
    
    private static String CodeCmp(String S)
    {
      // Removing every dash lets a formatted code be checked as its 16 raw characters.
      return ReplaceAll(S,"-","");
    }
    
    
    /**
     * Takes exactly the first Mx characters and puts a dash after every fourth one except the
     * last, giving XXXX-XXXX-XXXX-XXXX.
     */
    private static String CodeExp(String S)
    {
      String T="";
      for(int i=0; i<Mx; i++){
        T+=CharAt(S,i);
        if( i%4==3 && i<Mx-1 ){ T+="-"; };
      };
      return T;
    }
    
    

    private static String VS(int I,int N)
    {
      String S="";
      int M=16;
      for(int i=0; i<N; i++){
        int R=I%M;
        I/=M;
        if( R<10 ) R+='0';
        else       R+='A'-10;
        S+=(char)R;
      };
      return S;
    }
    
    

    /**
     * Inverse of VS: the last of the N characters is the most significant, so VI("A10",0,3) yields
     * 1*16+10=26.
     */
    private static int VI(String S,int off,int N)
    {
      int I=0;
      for(int i=0; i<N; i++){
        I=I*16+Hex(CharAt(S,off+N-i-1));
      };
      return I;
    }
    
    

    /**
     * Sums the character codes of the first Mx-1 characters and maps the sum modulo 13 to one of
     * the even letters A, C, ... Y.
     */
    private static char Chk(String S)
    {
      int I=0;
      for(int i=0; i<Mx-1; i++) I+=CharAt(S,i);
      return (char)('A'+I%13*2);
    }
    

    /**
     * Builds the 15-character body from fu.d in 6 digits and fu.v in 8, appends the check letter
     * and adds dashes; GetTmpLicense decodes at the same offsets 1 and 7.
     */
    public static String TmpCode(fuInfo fu)
    {
      String S="G"+VS(fu.d,6)+VS(fu.v,8);
      S+=Chk(S);
      return CodeExp(S);
    }
    


    /**
     * Percent-encodes only spaces, plus signs and slashes before values go into the query string.
     */
    private static String Esc(String S)
    {
      S=ReplaceAll(S," ","%20");
      S=ReplaceAll(S,"+","%2b");
      S=ReplaceAll(S,"/","%2f");
      return S;
    }


    // returning 'cur_fu' with zeroes if no fixed update available


    private static short AskTmpLicense(boolean fAdd,fuInfo fu,fuInfo cur_fu,String dID)
    {

      // Posts the device id bytes to the licensing endpoint, with hardware, firmware and, if fAdd
      // is set, fu's version and date as query parameters, then parses the reply into cur_fu.
      boolean fOK=false;

      short status=0;
      
      // An id of "unavailable" is made distinct by appending the firmware string without its
      // "Android/" prefix.
      if(eq(dID,"unavailable")) dID=dID+"_"+ReplaceAll(custom.vFirmware(),"Android/","");
      
      try{
        
        uiapp.fUseSSL=true;
        
        String req="https://license.example/fu.php?device="+Esc(dID);
        req+="&hw="+Esc(custom.vHardware());
        req+="&sw="+Esc(custom.vFirmware());
        if(fAdd){
          req+="&version="+fu.v;
          req+="&date="+fu.d;
        };

        byte[] bb=As_UTF8(custom.devID());

        String S=null;

        if(setup.isWP){

          for(int i=0; i<Len(bb); i++) setup.syncBuff[i]=bb[i];
          uiapp.fSyncSize.value=Len(bb);

          status=uiapp.DoPost(req,"application/x-example-license");

          if(status==0) status=uiapp.GetPostResponse();

          fOK=  status==0;
          S=As_StringU(setup.syncBuff,uiapp.fSyncSize.value,false);

        };

        URL url = new URL(req);//https://...
        uiapp.fsConn = (HttpsURLConnection)url.openConnection();

        uiapp.fsConn.setRequestProperty("content-type", "application/x-example-license");

        uiapp.fsConn.setDoOutput(true);
        uiapp.fsConn.setRequestMethod("POST");

        uiapp.fsConn.connect();

        // From here on a failed exchange leaves cur_fu.d at 0.
        cur_fu.d=0;

        DataOutputStream out = new DataOutputStream(uiapp.fsConn.getOutputStream());
        out.write(bb,0,bb.length);
        out.flush();
        out.close();

        // fCritical is raised only around the blocking response-code call.
        uiapp.fCritical=true;
        int resp=uiapp.fsConn.getResponseCode();
        uiapp.fCritical=false;

        byte[] ba=new byte[200];

        fOK=resp==HttpsURLConnection.HTTP_OK;

        if(fOK) {   // read only after HTTP_OK :-(

          // read results
          DataInputStream in = new DataInputStream(uiapp.fsConn.getInputStream());
          int n;

          while(true)
          {
            n=in.read(ba,0,ba.length);
            if( n==-1 ) break;
            S=As_StringU(ba,n,false);
          };
          in.close();

        };

        uiapp.fsConn.disconnect();

        if( fOK ){
          
          // The text between <result> tags is split on spaces, with field 1 as the version and
          // field 2 as the date.
          int i1=S.indexOf("<result>");
          int i2=S.indexOf("</result>");
          S=SubStr(S,i1+Len("<result>"),i2);

          String[] B=Split(S," ");
          cur_fu.d=0; cur_fu.v=0;
          if(Len(B)<2) return 20018;

          String V=B[1];
          S=B[2];
          // A zero date only sets 20018 and the version is still read; a zero version returns
          // 20018 at once.
          if(!is_0(S)){ cur_fu.d=atoi(S); if(cur_fu.d==0) status=20018; };
          if(!is_0(V)){ cur_fu.v=atoi(V); if(cur_fu.v==0) return 20018; };
        };
      }
      catch(Exception e){
        // status is kept as far as it got
      };

      // A run that threw or missed HTTP OK with no earlier status reports 20050.
      if(status==0 && !fOK) status=20050;

      return status;
    }
    

    /**
     * Queries up to three times. It asks for dID with a _PRO suffix into cur_fu when requested,
     * then for the device id into req_fu, then for a distinct IMEI, merging that answer into
     * req_fu. A status of 0 or 20018 ends the loop; other statuses are retried.
     */
    private static short AskTmpN(boolean fAdd,boolean fAskPRO,fuInfo req_fu,fuInfo cur_fu)
    {
      boolean fImei=!empty(custom.imei);
      // ei holds only when an IMEI is known and differs from the device id, so the second query is
      // never a repeat of the first.
      boolean ei=fImei && !eq(custom.imei,custom.devID());
      
      String dID=fImei ? custom.imei : custom.devID();
      
      Log_t("AskTmpN",Apo("dID",dID));
      
      fuInfo zz_fu=new fuInfo();
      fuInfo c1_fu=new fuInfo();
      fuInfo c2_fu=new fuInfo();

      // retransfer the requested update date and version unchanged on each request

      zz_fu.d=req_fu.d;
      zz_fu.v=req_fu.v;

      short s1=0; short s2=0; short s3=0;

      for(int i=0; i<3; i++){

        if(fAskPRO && !empty(dID)){
          // cur_fu is passed as both the sent values and the result holder.
          s3=AskTmpLicense(fAdd,cur_fu,cur_fu,dID+"_PRO");
          cur_fu.atDB=cur_fu.d>0;
          cur_fu.eq=true;
        };

        // zz_fu supplies the sent values because each call overwrites req_fu with the reply.
        s1=AskTmpLicense(fAdd,zz_fu,req_fu,custom.devID());
        c1_fu.d=req_fu.d;
        c1_fu.v=req_fu.v;
        req_fu.atDB=req_fu.d>0;
        req_fu.eq=true;


        if( ei ){

          s2=AskTmpLicense(fAdd,zz_fu,req_fu,custom.imei);
          c2_fu.d=req_fu.d;
          c2_fu.v=req_fu.v;
          req_fu.atDB&=req_fu.d>0;
          req_fu.eq=c1_fu.d==c2_fu.d;
          // Keeps the earlier non-zero date and the larger version. For dates, c1=100 and c2=90
          // keep 90, and c1=100 and c2=0 keep 100. For versions, c1=5 and c2=3 give 5.
          if(c1_fu.d>0 && (c2_fu.d==0 || c2_fu.d>c1_fu.d))
            req_fu.d=c1_fu.d;
          if(c2_fu.v<c1_fu.v)
            req_fu.v=c1_fu.v;

        };

        // The first non-zero status among the device id, IMEI and PRO queries, in that order,
        // decides the result.
        if(s1==0) s1=s2;
        if(s1==0) s1=s3;
        if(s1==0 || s1==20018) break;

      };

      return s1;

    }
    
        
    // returning '0' on success or status if error
    
    private static short UpdFu(boolean fReset,fuInfo fu)
    {
      // Needs the /licensing key open, as SetTmpLicense arranges. Writes fu's date and version and
      // reads them back into fu, returning the first failing status. fu.same tells whether the
      // read-back values equal those on entry.
      int fd0=fu.d,fv0=fu.v;

      if(fReset){
        fu.d=0;
        fu.v=0;
      }
      else{
        if( fu.d==0 || fu.v==0 ) return 20018;
      };

      engine_glue du=uiapp.du;
      
      short s1=0;

      short s=du.SetInt32("fud",fu.d); if(s1==0) s1=s;
      s=du.SetInt32("fuv",fu.v); if(s1==0) s1=s;
      s=du.SetInt32("fuv",1398362969); if(s1==0) s1=s;  // fixed marker value

      if(s1==0){

        fu.d=du.GetInt32("fud");
        if(s1==0) s1=du.fEE;
        fu.v=du.GetInt32("fuv");
        if(s1==0) s1=du.fEE;

      }

      fu.same = fd0==fu.d && fv0==fu.v;
      
      return s1;
    }
      
    /**
     * The license runs 30 days from day number fu.d: with fu.d = today-10 the result is 20, and a
     * date 30 or more days back gives 0.
     */
    private static void Calc_DaysLeft(fuInfo fu)
    {
      int today = JulianDayNumber();
      license.daysLeft=Max(fu.d+30-today,0);
    }
    
    private static void ChkTmpLicenseStatus(fuInfo fu)
    {
      engine_glue du=uiapp.du;

      du.GetTmpLicenseStatus();

      Calc_DaysLeft(fu);
      // An expired code is rewritten with date 1, so later day counts stay 0, and is pushed
      // through UpdateLicense.
      if( license.daysLeft<=0 ){
        fu.d=1;
        String tmpCode=TmpCode(fu);
        license.setCode(tmpCode);
        license_ops.UpdateLicense(true);
      };
    }
    
    // inet: ask the licensing server, eval: check the temporary license status
    
    private static short SetTmpLicense(boolean inet,boolean eval,fuInfo fu)
    {
      
      // open /licensing
      
      engine_glue du=uiapp.du;
      // With inet it asks the server and stores the reply; otherwise it stores fu as decoded from
      // the current code. eval adds the expiry check. The key is closed before status and days are
      // derived, and a non-zero result also goes to license.status.
      short s=du.OpenKeyByPath("/licensing");
      if(s!=0){
        license.status=s;
        return s;
      };
      
      boolean fOK=false;

      if(inet){

        fuInfo cur_fu=new fuInfo();
        cur_fu.d=fu.d;
        cur_fu.v=fu.v;
        
        // check if a temporary license is available

        boolean fAskPRO;
        // The PRO query is skipped when the IMEI is the literal "unavailable".
        if( setup.isPRO() && !eq(custom.imei,"unavailable") ) fAskPRO=true; else fAskPRO=false;

        s=AskTmpN(false,fAskPRO,fu,cur_fu);
        chk: if( s==0 ){

          if(fAskPRO){

            // Captured before cur_fu may be copied into fu below.
            boolean fHasFu = fu.d>0 || fu.v>0;

            // if temporary fixed update date available on server, set it

            if(cur_fu.d>0){

              s=UpdFu(false,cur_fu);

              // Skips the follow-up query when storing failed or nothing is new: fu had values,
              // the server holds the PRO date, the device dates agree and the stored values came
              // back unchanged.
              if( s!=0 || ( fHasFu && cur_fu.atDB && fu.eq && cur_fu.same ) ) break chk;

            };

            // if no temporary fixed update date available on server, reset fixed update date

            if(cur_fu.d==0){
              s=UpdFu(true,cur_fu);
            };

            if(!fHasFu){
              fu.d=cur_fu.d;
              fu.v=cur_fu.v;
            };

          }
          else{

            if(fu.d>0){

              s=UpdFu(false,fu);

              if( s!=0 || ( fu.atDB && fu.eq && fu.same ) ) break chk;

            };

            // if no temporary fixed update date available on server, reset fixed update date

            if(fu.d==0){
              s=UpdFu(true,fu);
            };

          };

          // fetch another update version and set it

          if( s==0 ) s=AskTmpN(true,fAskPRO,fu,cur_fu);

          // The second query (fAdd) sends the version and date; if it fails, the stored date is
          // cleared.
          if(s!=0){

            // clean up fixed update date if there was a negative result

            du.SetInt32("fud",0);

          }
          else
            fOK=true;

        };

        // In PRO mode the caller's fu gets the PRO answer, also when break chk left the block with
        // status 0.
        if( s==0 && fAskPRO ){
          fu.d=cur_fu.d;
          fu.v=cur_fu.v;
        };
      }
      else{

        // read current temp date

        s=UpdFu(false,fu);
        // Offline, success counts only when the read-back values differ from those decoded from
        // the code.
        if(s==0 && !fu.same)
          fOK=true;
      };

      du.CloseKey();

      // Days and status are derived only after a successful online refresh or on the offline path.
      if(fOK || !inet){

        if( license.daysLeft<=0 ) Calc_DaysLeft(fu);

        if(eval)
          ChkTmpLicenseStatus(fu);

        if(s==0) s=license.status;
        if( license.daysLeft<=0 ){
          license.setCode("");
          // With no days left, 20018 on a temporary code is reported as 20014.
          if( s==20018 && IsTmp() ) s=20014;
        };

      };

      if(s!=0) license.status=s;
      return s;
    }
    
    public static short SetTmpLicense(fuInfo fu)
    {
      return SetTmpLicense(true,true,fu);
    }

    public static void ChkTmpLicense()
    {
      engine_glue du=uiapp.du;

      // Without a valid temporary code the stored date is cleared first; either way an empty code
      // is filled from resources and the engine status is read.
      boolean fChk=IsTmp();

      if(!fChk){

        short s=du.OpenKeyByPath("/licensing");
        if(s==0){
          du.SetInt32("fud",0);
          du.CloseKey();
        };
        fChk=true;
      };

      if(fChk){

        if(empty(license.Code()))
          license.setCode(license.Code_rsc());

        du.GetTmpLicenseStatus();

      };

    }
    
    
    // read the currently set temporary code
    
    public static String IsTmpCodeOK()
    {
      // Needs 16 characters after dash removal, a leading G and a matching check letter; any
      // failure returns "", which IsTmp reads as no temporary code.
      String S=CodeCmp(license.Code());
      if(Len(S)!=Mx ) return "";
      if(CharAt(S,0)!='G') return "";
      if(CharAt(S,15)!=Chk(S)) return "";
      return S;
    }
    
    
    private static boolean IsTmp()
    {
      return Len(IsTmpCodeOK())>0;
    }
    
    
    public static void GetTmpLicense(boolean fCheckUpdates)
    {
      String S=IsTmpCodeOK();
      
      if(empty(S)) return;
      
      fuInfo fu=new fuInfo();
      
      // Date digits sit in characters 1-6 and version digits in 7-14, least significant first.
      fu.d=VI(S,1,6);
      fu.v=VI(S,7,8);
      SetTmpLicense(false,fCheckUpdates,fu);
    }
    
    // triggered / fetches a temporary update
    
    public static void ApplyForTmpLicense()
    {
      fuInfo fu=new fuInfo();

      short s=SetTmpLicense(fu);

      boolean fCheck=false;
      // 20018 and 20014 still record a code, so an expired or unauthorized temporary license is
      // stored too.
      if(s==0 || s==20018 || s==20014){

        license.set("temporary license",TmpCode(fu));

        // re-trigger engine to try to get status
        
        if(uiapp.InitEngine()==20014) fCheck=true; else fCheck=false;

        
        // update profile to record code
        
        profile.UpdateProfile();
      };

      // The app stops being clickable while days remain or when the engine restart returned 20014.
      if(license.daysLeft>0 || fCheck) enabled.app_clickable=false;
    }
    
    
    // returning the days left or the license status text
    
    public static String LicenseStatus(String DocuName)
    {
      int daysLeft=license.daysLeft;

      // Error 20029 counts as no days left for this text only; license.daysLeft is untouched.
      if( setup.fError==20029 ) daysLeft=0;

      if( eq(license.Text(),"temporary license") && daysLeft<=0 && license.status==20018 ){

        // here, Code temporary, no days left, and license not authorized
        license.status=20014;
        
      };

      String S="";
      // Negative days with status 0 give no text. Otherwise 5 days gives "5 " plus s_daysleft, and
      // 1 day uses the singular text. With 0 or fewer days the result is the title for a non-zero
      // status, else s_expired.
      if( daysLeft<0 && license.status==0 ) return S;

      S = license.status!=0 ? RTitle(DocuName,setup.company) : license.s_expired;
      if(daysLeft>1) S=daysLeft+" "+license.s_daysleft;
      if(daysLeft==1) S=daysLeft+" "+license.s_day_left;

      return S;
    }

    
    // returning the license status; in L the registration info text ("" if none)
    
    public static short GetLicenseTxt(String DocuName,STR L,boolean FromDB)
    {
      
      String M1=profile.last_reg_text;
      String M2=license.Text();
      
      short S=0;
      
      boolean fL, fT;
      
      // During a session the saved registration text is returned unchanged. Otherwise it is
      // rebuilt from license.Text() and saved, and L receives it only if fL survives.
      if( during.session() ){
        fL=!empty(M1);
        fT=false;
      }
      else{
        fT=!empty(M2);
        fL=fT;
      };
      
      
      if(fT){
        
        // check if temporary license is there
        
        GetTmpLicense(true);
        
        String T="";
        
        // dropping trailing ':' tokens and one trailing e-mail address

        String[] BB=Split(M2," ");
        int N=BB.length;
        boolean fAt=false;
        for( ; N>0 && !fAt; N--){
          fAt=IndexOf(BB[N-1],"@")>=0;
          if( !fAt && !BB[N-1].startsWith(":") ) break;
        };

        // If every token was dropped, the first is kept.
        if(N==0 && BB.length>0) N=1;
        
        for(int i=0; i<N; i++){
          if(i>0) T+=" ";
          T+=BB[i];
        };
        
        String opts=hidden.opts(false,4);

        String txt="";
        
        if( hidden.playPure() ){
          if( enabled.androidResponse && empty(license.err) ) txt="";
          else
            if( enabled.androidResponse ) txt=license.err;
            else                          txt=license.s_verify;
        }
        else{
          txt=LicenseStatus(DocuName);
          // A resource default text whose status reads as error 20018 hides both the status and
          // the line.
          if( eq(license.Text(),license.Text_rsc()) && eq(txt,license.s_err20018) ){
            txt="";
            fL=false;
          };
        };
        
        if(license.daysLeft<=0) S=license.status;
        
        // $APPLY becomes the apply prompt and turns the line on, unless a later check turns it
        // off.
        if(eq(T,"$APPLY")){
          T=license.s_apply;
          fL=true;
        };
        
        T=CombineLF(T,opts);

        String R=T;

        // adding token string if requested

        if(enabled.marketTokenDisp && setup.playStore) R+=" "+enabled.marketToken;

        // append status (expire date)

        if(!empty(txt)) R+=(FromDB?"   ":"\n")+Parans(txt);

        
        if( !license.req ){
          if( !setup.playStore && empty(txt) )
          fL=false;
        };
        if( !fL ){ R=""; T=""; };

        if(empty(T)) fL=false;
        
        // An empty R is saved too, so a hidden line clears the saved text.
        profile.last_reg_text=R;
      }
      
      L.v=fL ? profile.last_reg_text : "";
      return S;
    }

    public static boolean ApplyTmpAvail()
    {
      // Needs some status text and no days left; a valid code found after GetLicense cancels the
      // offer.
      boolean fApply=!empty(LicenseStatus(""+license.status)) && license.daysLeft<=0;
      if(fApply){

        // if code entered already, bail out

        license_ops.GetLicense();
        if( !empty(IsTmpCodeOK()) ) fApply=false;

      };
      return fApply;
    }
    


    // Tools
    
    private static int Hex(char c)
    {
      // Only digits and uppercase A-F are recognised, and any other character, lowercase included,
      // counts as 0; VS writes only uppercase.
      if( c>='0' && c<='9' ) return c-'0';
      if( c>='A' && c<='F' ) return c-'A'+10;
      return 0;
    }
  
}
