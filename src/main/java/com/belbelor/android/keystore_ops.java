/*
 * Static entry points for RSA and AES text encryption; nothing is encrypted or decrypted when
 * custom.has_RSA() is false. Each operation opens a ks_local and closes it with done. RSA text is
 * cut into blocks of BlkSIZE chars whose ciphertexts are joined with dots, and decrypt_RSA splits
 * on those dots again. get_kAES keeps the AES key RSA-encrypted under "aes.txt" through VA_Write,
 * empties the VA_PWrite copy once the key is settled, and creates a 256-bit key when no stored
 * copy yields one.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.debug_calls;
import com.belbelor.tokens;

public class keystore_ops extends SDK_util
{

    private static final String TAG_C = "keystore_ops";
    private static String TAG_S( String func ) { return TAG_C + "." + func; }

    // A 2048-bit RSA block holds 245 bytes with PKCS#1 and 190 with OAEP (SHA-256), and a char
    // takes at most 3 bytes in UTF-8.
    private static final int BlkSIZE = 60;

    //	String -----------------------------------------------------------------------

    private static String decrypt_RSA_key( debug_calls DBG )
    {
        // Blank when RSA is off; otherwise the VA_PRead copy of "rsa.txt" after decrypt_RSA, which
        // gives null or empty when it fails.
        return custom.has_RSA() ? decrypt_RSA( VA_PRead( "rsa.txt" ), DBG ) : "";
    }

    private static String decrypt_AES_keyP( debug_calls DBG )
    {
        // Reads the same name as decrypt_AES_key, but from the VA_PRead store.
        return custom.has_RSA() ? decrypt_RSA( VA_PRead( "aes.txt" ), DBG ) : "";
    }

    private static String decrypt_AES_key( debug_calls DBG )
    {
        return custom.has_RSA() ? decrypt_RSA( VA_Read( "aes.txt" ), DBG ) : "";
    }

    public static String get_kRSA( debug_calls DBG )
    {
        return decrypt_RSA_key( DBG );
    }

    public static String get_kAES( debug_calls DBG )
    {
        if ( !custom.has_RSA() )
            return null;

        // First choice is the RSA-encrypted key in the VA_Read store; once it decrypts, the
        // VA_PWrite copy is emptied.
        String k = decrypt_AES_key( DBG );
        if ( !empty( k ) )
        {
            VA_PWrite( "aes.txt", "" );
            return k;
        }

        // Second choice is the VA_PRead copy. If that fails too, a non-empty VA_Read value that
        // did not decrypt is returned as it stands, and a fresh 256-bit key is made only when that
        // value is empty as well.
        k = decrypt_AES_keyP( DBG );
        if ( empty( k ) )
        {
            k = VA_Read( "aes.txt" );
            if ( !empty( k ) )
                return k;

            ks_local ks = new ks_local( "get_kAES", DBG );
            k = ks.createKey_AES( 256 );
            ks.done();
        }

        // The key chosen in this branch is saved RSA-encrypted to the VA_Write store and the
        // VA_PWrite copy is emptied, so a later call can take the first path.
        VA_Write( "aes.txt", encrypt_RSA( k, DBG ) );
        VA_PWrite( "aes.txt", "" );
        return k;
    }

    public static String encrypt_RSA( String dat, debug_calls DBG )
    {
        if ( !custom.has_RSA() || empty( dat ) )
            return null;

        int ln  = Len( dat );
        // Ceiling division: 130 chars give (130 + 59) / 60 = 3 blocks, covering 0-60, 60-120 and
        // 120-130.
        int cnt = ( ln + BlkSIZE - 1 ) / BlkSIZE;

        ks_local ks = new ks_local( "encrypt_RSA", DBG );

        String s = "";
        for ( int j = 0; j < cnt; j++ )
        {
            // Only the last block may be shorter, ending at the text length, and no dot follows
            // it, so a one-block text has no dot at all.
            boolean last = ( j + 1 ) == cnt;
            int b = j * BlkSIZE;
            int e = last ? ln : ( b + BlkSIZE );

            try
            {
                    String c = ks.encrypt_RSA( SubStr( dat, b, e ) );
                    if ( empty( c ) ) { s = ""; break; } // a failed block, not the text "null"
                    s += c;
                    if ( !last )
                        s += ".";
            }
            catch ( Exception x )
            {
                if ( DBG != null && DBG.fDBG )
                    DBG.DebugStack( "encrypt_RSA", x );
                break;
            }
        }

        // Hands the planned block count to the timing, even when the loop stopped early.
        ks.done( cnt );
        return s;
    }

    public static String try_encrypt_RSA( String dat, debug_calls DBG )
    {
        String e = encrypt_RSA( dat, DBG );
        // Falls back to the plain input when encryption yields null or empty, so the result may be
        // either form.
        return !empty( e ) ? e : dat;
    }

    public static String encrypt_AES( String k, String dat, debug_calls DBG )
    {
        final String TAG = TAG_S( "encrypt_AES" );

        if ( !custom.has_RSA() )
            return null;

        ks_local ks = new ks_local( TAG, k, DBG );
        String e = ks.encrypt_AES( dat );
        ks.done();
        return e;
    }

    private static String decrypt_RSA( String dat, debug_calls DBG )
    {
        final String TAG = TAG_S( "decrypt_RSA" );

        if ( !custom.has_RSA() )
            return null;

        if ( empty( dat ) )
            return null;

        int cnt = 0;
        ks_local ks = new ks_local( TAG, DBG );

        // Each dot-separated token is one block from encrypt_RSA. Plain blocks are joined back
        // without separators, and any block that fails makes the whole result empty.
        tokens T = new tokens( dat, "." );
        String s = "";
        while ( T.NextToken() )
        {
            String d = ks.decrypt_RSA( T.token );
            cnt++;
            if ( d == null ) { s = ""; break; }
            s += d;
        }

        // cnt counts the tokens tried, including a failing one.
        ks.done( cnt );
        return s;
    }

    public static String try_decrypt_RSA( String dat, debug_calls DBG )
    {
        String d = decrypt_RSA( dat, DBG );
        // Returns the input unchanged when it does not decrypt, which lets plain text pass
        // through.
        return !empty( d ) ? d : dat;
    }

    private static String decrypt_AES( String k, String dat, debug_calls DBG )
    {
        final String TAG = TAG_S( "decrypt_AES" );

        if ( !custom.has_RSA() )
            return null;

        // k is the B64 text of the key; ks_local returns null when it or dat is empty.
        ks_local ks = new ks_local( TAG, k, DBG );
        String d = ks.decrypt_AES( dat );
        ks.done();
        return d;
    }

    public static String decrypt_AES( String dat, debug_calls DBG )
    {
        // Goes through get_kAES, so this call can create and save a new key when none is stored.
        return !custom.has_RSA() ? null : decrypt_AES( get_kAES( DBG ), dat, DBG );
    }

    //	Debug -----------------------------------------------------------------------

    public static void dispAliases( debug_calls DBG )
    {
        if ( !custom.has_RSA() )
        {
            if ( DBG != null && DBG.fDBG )
                DBG.DebugExotic( "dispAliases", "no keystore available" );
            return;
        }
        ks_local ks = new ks_local( "dispAliases", DBG );
        ks.dispAliases();
        ks.done();
    }

}
