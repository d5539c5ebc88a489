/*
 * Wraps the platform "AndroidKeyStore" for one task at a time: RSA encryption with a stored key
 * pair, AES encryption with a key given as B64 text, and key creation. The constructor starts a
 * timer under the tag and done ends it, so callers pair each construction with one done. RSA keys
 * are found two ways. On an90_plus they are read straight from the keystore by alias; otherwise
 * they come through getEntry, which also sets useA so that getCipher_RSA picks OAEP for the
 * SyAliasA key and PKCS#1 for SyAlias. Encryption creates and checks a key pair after a first
 * failure; decryption never does.
 */
package com.belbelor.android;

import com.belbelor.B64;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.debug_calls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class ks_local extends SDK_util
{

    /**
     * Never null after assign, so the many DBG.fDBG checks need no null test.
     */
    private debug_calls DBG;
    /**
     * AES key as B64 text, decoded to bytes in encrypt_AES and decrypt_AES. It is null from the
     * one-argument constructor, which makes both return null.
     */
    private String      kAES;

    /**
     * Known plaintext for the round trip in enc_dec that proves a new key pair works.
     */
    private static final String PAT           = "xyz";
    private static final String SyAlias       = "belbelor";
    private static final String SyAliasA      = "belbelorA";
    private static final String RSA_Algorithm = "RSA/ECB/PKCS1Padding";
    private static final String RSA_AlgoA     = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String AES_Algorithm = "AES/ECB/PKCS7Padding";

    /**
     * Set by every getEntry call and read by getCipher_RSA, so the padding follows the alias last
     * looked up. On an90_plus paths getEntry is not called and the flag keeps its last value,
     * false by default.
     */
    private boolean useA;
    private String tag;

    public ks_local( String t, debug_calls dbg )
    {
        assign( t, null, dbg );
    }

    public ks_local( String t, String key, debug_calls dbg )
    {
        assign( t, key, dbg );
    }

    private void assign( String t, String key, debug_calls dbg )
    {
        tag = t;
        Time_BEGIN_( tag );
        kAES = key;
        DBG = ( dbg == null ) ? new debug_calls( false, false ) : dbg;
    }

    public void done()
    {
        Time_END_( tag );
    }

    public void done( int cnt )
    {
        Time_END_n_( tag, cnt );
    }

    //	keystore ... -----------------------------------------------------------------------

    private KeyStore getKeyStore() { KeyStore K = null; try { K = KeyStore.getInstance( "AndroidKeyStore" ); K.load( null ); } catch ( Exception x ) { if ( DBG.fDBG ) DBG.DebugStack( "getKeyStore", x ); } return K; }

    //	cipher/keystore ... -----------------------------------------------------------------------

    private KeyStore.Entry getEntry( KeyStore K, String Alias ) throws Exception
    {
        // Records the alias before the lookup, even when K is null, so useA follows the last alias
        // tried.
        useA = eq( Alias, SyAliasA );
        return ( K != null ) ? K.getEntry( Alias, null ) : null;
    }

    /**
     * Loads the keystore afresh and reads one entry. With no alias it tries SyAlias, then
     * SyAliasA, leaving useA true only when the SyAliasA lookup was the last one made. Failures
     * are logged and give null.
     */
    private KeyStore.Entry getEntry( String Alias ) { KeyStore.Entry e = null; try { KeyStore K = getKeyStore(); if ( !empty( Alias ) ) { e = getEntry( K, Alias ); } else { e = getEntry( K, SyAlias ); if ( e == null ) e = getEntry( K, SyAliasA ); } } catch ( Exception x ) { if ( DBG.fDBG ) DBG.DebugStack( "getEntry", x ); } return e; }

    private Cipher getCipher_RSA() throws Exception      { return Cipher.getInstance( useA ? RSA_AlgoA : RSA_Algorithm ); }
    /**
     * Uses the default provider on an90_plus and the "BC" provider below it, with the same
     * PKCS7Padding transformation either way.
     */
    private Cipher getCipher_AES() throws Exception      { return custom.an90_plus() ? Cipher.getInstance( AES_Algorithm ) : Cipher.getInstance( AES_Algorithm, "BC" ); }

    //	dbg -----------------------------------------------------------------------

    public void dispAliases()
    {
        int cnt = 0;
        try
        {
            KeyStore KE = getKeyStore();
            if ( KE != null )
            {
                Enumeration<String> aliases = KE.aliases();

                for ( final String alias : Collections.list( aliases ) )
                {
                    if ( DBG.fDBG ) DBG.DebugExotic( "dispAliases", ic_( ++cnt ) + Apo( alias ) );
                }
            }
            // Logs the count even when the keystore could not be opened, then as 0 with a null
            // store.
            if ( DBG.fDBG ) DBG.DebugExotic( "dispAliases", len_( cnt ) + " / " + KE );
        }
        catch ( Exception x )
        {
            if ( DBG.fDBG )
                DBG.DebugStack( "dispAliases", x );
        }
    }

    //	check ... -----------------------------------------------------------------------

    private boolean enc_dec( String Alias ) { String E = encrypt_RSA( Alias, PAT ); String D = decrypt_RSA( Alias, E ); boolean fOK = eq( PAT, D ); Log_t( "enc_dec", ok_( fOK ) + " " + Apo( Alias ) + " / " + Apo( "PAT", D ) ); return fOK; }

    //	...  -----------------------------------------------------------------------

    private void createKey_RSA()
    {
        // fKeys records whether a key pair was already there; fOK records whether a new one was
        // made and passed the enc_dec round trip of PAT.
        boolean fOK = false, fKeys = false;
        try
        { // ensure RSA
            KeyStore KE = getKeyStore();
            // With no keystore nothing is tried or logged.
            if ( KE == null )
                return;

            // On an90_plus only SyAlias counts, since the lookups there default to SyAlias; below
            // it a SyAliasA key is enough.
            fKeys = KE.containsAlias( SyAlias ) || ( !custom.an90_plus() && KE.containsAlias( SyAliasA ) );
            if ( !fKeys )
            {
                // Between sdk23_plus and an90_plus the SyAliasA pair is tried first and kept if it
                // encrypts and decrypts PAT; that success returns before the final log line.
                if ( custom.sdk23_plus() && !custom.an90_plus() )
                {
                    fOK = util_base.v4.createKey_RSA( SyAliasA );
                    // enc_dec calls the two-argument encrypt_RSA, not encrypt_RSA_local, so a
                    // failing check cannot recurse into createKey_RSA.
                    if ( fOK )
                        fOK = enc_dec( SyAliasA );
                    if ( fOK )
                        return;
                }

                // Otherwise, or when that attempt failed, the SyAlias pair is made through
                // extension_sdk19 and checked the same way.
                fOK = extension_sdk19.createKey_RSA( SyAlias );
                if ( fOK )
                    fOK = enc_dec( SyAlias );
            }
        }
        catch ( Exception x )
        {
            if ( DBG.fDBG )
                DBG.DebugStack( "createKey_RSA", ok_( fOK ), x );
        }

        Log_t( "createKey_RSA", ok_( fOK ) + " / " + Bo( "already", fKeys ) );
    }

    public String createKey_AES( int sz ) { String s = null; try { SecureRandom R = new SecureRandom(); KeyGenerator kgen = KeyGenerator.getInstance( "AES"); kgen.init( R ); kgen.init( sz ); SecretKey skey = kgen.generateKey(); byte[] raw = skey.getEncoded(); s = B64.encode( raw, false ); } catch ( Exception x ) { if ( DBG.fDBG ) DBG.DebugStack( "createKey_AES", x ); } return s; }

    //	crypt ... -----------------------------------------------------------------------

    private String encrypt( Cipher cipher, String dat )
    {
        // Encrypts the UTF-8 bytes of dat. Closing the CipherOutputStream runs the cipher's final
        // step, which writes the padded last block, so it must come before toByteArray. The bytes
        // come back as B64 text, or null for empty input or any failure.
        if ( empty( dat ) ) return null; String s = null; try { ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); CipherOutputStream cipherOutputStream = new CipherOutputStream( byteArrayOutputStream, cipher ); cipherOutputStream.write( As_UTF8( dat ) ); cipherOutputStream.close(); s = B64.encode( byteArrayOutputStream.toByteArray(), false ); } catch ( Exception x ) { if ( DBG.fDBG ) DBG.DebugStack( "encrypt", x ); } return s;}

    /**
     * Encrypts with the public key from the certificate of Alias, defaulting to SyAlias on
     * an90_plus and to getEntry's fallback order below it. Gives null when no key or certificate
     * is found and empty text when an exception is thrown; callers test with empty, which covers
     * both.
     */
    private String encrypt_RSA( String Alias, String dat )
    {
        if ( empty( dat ) )
            return null;
        String s;
        try
        {
            Certificate certificate;
            if ( custom.an90_plus() )
            {
                if ( empty( Alias ) )
                    Alias = SyAlias;
                KeyStore keyStore = getKeyStore();
                if ( keyStore == null )
                    return null;
                if ( !keyStore.containsAlias( Alias ) )
                    return null;
                certificate = keyStore.getCertificate( Alias );
            }
            else
            {
                KeyStore.Entry entry = getEntry( Alias );
                if ( entry == null )
                    return null;
                // Assumes a private-key entry; any other entry type throws and is caught.
                certificate = ( ( KeyStore.PrivateKeyEntry ) entry ).getCertificate();
            }
            if ( certificate == null )
                return null;
            PublicKey publicKey = certificate.getPublicKey();
            // On the pre-an90_plus path getEntry has just set useA, so the padding fits the alias
            // found.
            Cipher cipher = getCipher_RSA();
            cipher.init( Cipher.ENCRYPT_MODE, publicKey );
            s = encrypt( cipher, dat );
        }
        catch ( Exception x )
        {
            if ( DBG.fDBG )
                DBG.DebugStack( "encrypt_RSA", x );
            s = "";
        }

        return s;
    }

    public String encrypt_RSA( String dat )
    {
        return encrypt_RSA_local( null, dat );
    }

    private String encrypt_RSA_local( String Alias, String dat )
    {
        String s = encrypt_RSA( Alias, dat );
        // An empty result with a reachable keystore is taken to mean no key pair yet, so one is
        // created and checked and the encryption is tried once more.
        if ( empty( s ) && getKeyStore() != null )
        {
            createKey_RSA();
            s = encrypt_RSA( Alias, dat );
        }
        return s;
    }

    public String encrypt_AES( String dat )
    {
        // Decodes kAES from B64 into raw key bytes and logs their count; a 256-bit key from
        // createKey_AES gives 32. Returns null for an empty key or text, or on any failure.
        if (empty( kAES ) || empty( dat ) ) return null; String s = null; try { byte[] k = B64.decodeB( kAES ); SecretKeySpec keySpec = new SecretKeySpec( k, "AES" ); if ( DBG.fDBG ) DBG.DebugExotic( "encrypt_AES", Ass( "len k", Len( k ) ) ); Cipher cipher = getCipher_AES(); cipher.init( Cipher.ENCRYPT_MODE, keySpec ); s = encrypt( cipher, dat ); } catch ( Exception e ) { if ( DBG.fDBG ) DBG.DebugStack( "encrypt_AES", e ); } return s;
    }

    private String decrypt( Cipher cipher, String dat )
    {
        // Decodes the B64 text and streams it through the cipher one byte at a time into a list.
        // The list is copied into an array and read as UTF-8. Returns null for empty input or when
        // any step throws.
        if ( empty( dat ) ) return null; String s = null; try { CipherInputStream inputStream = new CipherInputStream( new ByteArrayInputStream( B64.decodeB( dat ) ), cipher); ArrayList<Byte> values = new ArrayList<>(); int nextByte; while ( (nextByte = inputStream.read()) != -1 ) values.add( ( byte ) nextByte ); byte[] bytes = new byte[values.size()]; int ln  = Len( bytes ); int i = 0; while ( i < ln ) { bytes[i] = values.get( i ); i += 1; } s = new String( bytes, 0, ln, "UTF-8" ); inputStream.close(); } catch ( Exception x ) { if ( DBG.fDBG ) DBG.DebugStack( "decrypt", x ); } return s; }

    public String decrypt_RSA( String dat )
    {
        return decrypt_RSA( null, dat );
    }

    /**
     * Unlike encryption, nothing is created on failure: a missing keystore or entry, or any thrown
     * exception, leaves the result null.
     */
    private String decrypt_RSA( String Alias, String dat )
    {
        if ( empty( dat ) )
            return null;
        String s = null;
        try
        {
            PrivateKey privateKey;
            if ( custom.an90_plus() )
            {
                if ( empty( Alias ) )
                    Alias = SyAlias;
                KeyStore keyStore = getKeyStore();
                if ( keyStore == null )
                    return null;
                // getKey reads the key of Alias with no password, and the cast expects a private
                // key there.
                privateKey = ( PrivateKey ) keyStore.getKey( Alias, null );
            }
            else
            {
                KeyStore.Entry entry = getEntry( Alias );
                if ( entry == null )
                    return null;
                privateKey = ( ( KeyStore.PrivateKeyEntry ) entry ).getPrivateKey();
            }
            Cipher cipher = getCipher_RSA();
            cipher.init( Cipher.DECRYPT_MODE, privateKey );
            s = decrypt( cipher, dat );
        }
        catch ( Exception x )
        {
            if ( DBG.fDBG )
                DBG.DebugStack( "decrypt_RSA", x );
        }
        return s;
    }

    public String decrypt_AES( String dat )
    {
        // Mirror of encrypt_AES in DECRYPT_MODE; dat must be the B64 text that encrypt_AES
        // returns.
        if (empty( kAES ) || empty( dat ) ) return null; String s = null; try { byte[] k = B64.decodeB( kAES ); SecretKeySpec keySpec = new SecretKeySpec( k, "AES" ); if ( DBG.fDBG ) DBG.DebugExotic( "decrypt_AES", Ass( "len k", Len( k ) ) ); Cipher cipher = getCipher_AES(); cipher.init( Cipher.DECRYPT_MODE, keySpec ); s = decrypt( cipher, dat ); } catch ( Exception e ) { if ( DBG.fDBG ) DBG.DebugStack( "decrypt_AES", e ); } return s;
    }

}
