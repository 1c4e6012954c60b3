/*
 * Wraps the Android Keystore around two key entries: an AES key that encrypts local database
 * values in CBC mode with PKCS7 padding, and a 2048-bit RSA key pair whose public key is exported
 * as Base64 and whose private key decrypts PKCS#1 data. The constructor creates each entry only
 * when its alias is missing, so the encrypt and decrypt methods rely on an instance having been
 * built first. Local encryption returns ciphertext and IV as Base64 byte arrays in a cryptoData,
 * and local decryption reverses this with the stored IV. Failures are caught and logged rather
 * than thrown, and most are also sent to an error logging service through an Intent. Callers
 * therefore get null, an empty string, a partial list or an unfilled cryptoData instead of an
 * exception.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class CryptoClass {
    /**
     * Provider name of the Android Keystore, used for the KeyStore instances and both key
     * generators so that the keys are created and kept by the keystore.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String ANDROID_ALIAS_LOCALDB = "poweralarm";
    private static final String ANDROID_ALIAS_REMOTE = "poweralarm_remote1";
    /**
     * Resolves to "AES/CBC/PKCS7Padding"; it must match the block mode and padding the AES key is
     * generated with below, or the keystore rejects the key in Cipher.init.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/"
            + KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * Loaded by the constructor and replaced by a freshly loaded instance on each
     * decryptBytesLocalDb call.
     */
    private KeyStore keyStoreLocalDb=null;
    /**
     * Filled lazily by the first encryptBytesLocalDb call and reused afterwards; decryption
     * fetches its own key instead.
     */
    private Key keyLocalDb =null;
    private KeyStore keyStoreRemote=null;
    private Key keyLocalRemote =null;
    private KeyGenerator keyGeneratorLocalDb;
    private KeyGenerator keyGeneratorRemote;
    private Context context;
    private boolean availableCryptoLocalDb=true;
    private boolean availableCryptoRemote=false;

    /**
     * The context is kept only so logError can start the logging service. Each init step catches
     * its own exceptions, so a failed AES setup does not stop the RSA setup from running.
     */
    CryptoClass(Context ContextTemp){
        Log.d(getClass().getName(), "CryptoClass init");
        context=ContextTemp;
        initKeyStoreLocalDB ();
        initKeyStoreRemote ();
    }
    private void initKeyStoreLocalDB(){
        try
        {
            keyStoreLocalDb = KeyStore.getInstance(ANDROID_KEY_STORE);

            // The Android Keystore has no backing stream, so it is loaded with null; without a
            // load, containsAlias would throw KeyStoreException.
            keyStoreLocalDb.load(null);

            // The key persists under its alias across app starts, so it is generated only once;
            // replacing it would make all earlier ciphertext undecryptable.
            if(!keyStoreLocalDb.containsAlias(ANDROID_ALIAS_LOCALDB))   // generate AES key if not exist
            {
                Log.d(getClass().getName(), "KeyStore hat NICHT:"+ANDROID_ALIAS_LOCALDB);
                if(keyGeneratorLocalDb==null){
                    keyGeneratorLocalDb = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);

                    KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(ANDROID_ALIAS_LOCALDB,KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(true)
                            .build();

                    keyGeneratorLocalDb.init(keyGenParameterSpec);
                    // The returned key is discarded; it is stored under the alias and fetched
                    // later with getKey.
                    keyGeneratorLocalDb.generateKey();
                }
            }

        }
        catch (Exception e)
        {
            Log.e(getClass().getName(), "KeyStoreLocalDb:"+e.getMessage());
            logError("KeyStoreLocalDb:"+e.getMessage());
        }
    }
    private void initKeyStoreRemote(){
        try
        {
            keyStoreRemote = KeyStore.getInstance(ANDROID_KEY_STORE);

            keyStoreRemote.load(null);

            if(!keyStoreRemote.containsAlias(ANDROID_ALIAS_REMOTE))   // generate RSA key if not exist
            {
                Log.d(getClass().getName(), "KeyStoreRemote hat NICHT:"+ANDROID_ALIAS_REMOTE);
                Calendar start = new GregorianCalendar();
                Calendar end = new GregorianCalendar();
                // The self-signed certificate that carries the public key is valid from now until
                // 30 years later.
                end.add(Calendar.YEAR, 30);
                if(keyGeneratorRemote==null)
                {
                    // The authorized paddings include PKCS#1, which decryptWithPrivateKey uses.
                    // Randomized encryption is switched off, which the keystore requires before it
                    // allows padding NONE for this key.
                    KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(ANDROID_ALIAS_REMOTE,KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1,KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE,KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,KeyProperties.ENCRYPTION_PADDING_PKCS7,KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setKeySize(2048)
                            .setDigests(KeyProperties.DIGEST_SHA256,KeyProperties.DIGEST_SHA384,KeyProperties.DIGEST_SHA512)
                            .setCertificateNotAfter(end.getTime())
                            .setCertificateNotBefore(start.getTime())
                            .setCertificateSubject(new X500Principal("CN=PowerAlarm-App,O=Example Org"))
                            .setUserAuthenticationRequired (false)
                            .setRandomizedEncryptionRequired(false)
                            .build();
                    // Generating through the AndroidKeyStore provider stores the pair under the
                    // alias. The returned pair is discarded: the private key is later read with
                    // getKey and the public key from the certificate.
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance ("RSA", "AndroidKeyStore");
                    kpg.initialize(keyGenParameterSpec);
                    kpg.generateKeyPair();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(getClass().getName(), "KeyStoreRemote:"+e.getMessage());
            logError("KeyStoreRemote:"+e.getMessage());
        }
    }
    /**
     * Reads the public key from the certificate stored under the remote alias and Base64-encodes
     * its X.509 encoding. Base64.DEFAULT inserts line breaks every 76 characters and ends with a
     * newline. If the keystore failed to load, keyStoreRemote is null; the resulting exception is
     * caught and "" is returned.
     */
    public String getRemotePublicKeyBase64(){
        PublicKey publicKeyEE;
        String publicKeyEEBase64="";
        try
        {
            java.security.cert.Certificate C =keyStoreRemote.getCertificate(ANDROID_ALIAS_REMOTE);
            publicKeyEE = (PublicKey)C.getPublicKey();
            publicKeyEEBase64=Base64.encodeToString( publicKeyEE.getEncoded(), Base64.DEFAULT);
        } catch (Exception e)
        {
            publicKeyEEBase64="";
            Log.e(getClass().getName(), "getRemotePublicKey:"+e.getMessage(), e);
            logError("getRemotePublicKey Error:"+e.getMessage());
        }
        return publicKeyEEBase64;
    }
    /**
     * Although checked exceptions are declared, every exception is caught inside; on failure the
     * returned cryptoData keeps whatever fields were not yet set. Example: 20 plaintext bytes pad
     * to 32 ciphertext bytes, which Base64 without padding turns into 43 bytes, and the 16-byte IV
     * becomes 22 bytes.
     */
    public cryptoData encryptBytesLocalDb(final byte[] bytesToEncrypt) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cryptoData encryptedData=new cryptoData();
        try {
            if(keyLocalDb ==null){
                keyLocalDb = keyStoreLocalDb.getKey(ANDROID_ALIAS_LOCALDB, null);
                Log.d(getClass().getName(),"encryptBytesLocalDb keyLocalDb==null");
            }
            final Cipher c = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the keystore picks a random one; a new Cipher per call keeps
            // each encryption on its own IV.
            c.init(Cipher.ENCRYPT_MODE, keyLocalDb );
            final byte[] encodedBytes = c.doFinal(bytesToEncrypt);
            // The IV is read only after init and is stored next to the data, because decryption
            // cannot recover it otherwise.
            final byte[] iv1=c.getIV();
            encryptedData.setDataBase64(Base64encode(encodedBytes));
            encryptedData.setIvBase64(Base64encode(iv1));
        } catch (Exception e) {
            Log.e(getClass().getName(), "encryptBytesLocalDb:"+e.getMessage(), e);
            logError("encryptBytesLocalDb Error:"+e.getMessage());
        }
        return  encryptedData;
    }
    /**
     * Reads the stream in 4096-byte chunks until read returns -1 and closes the stream in every
     * case. If reading fails and closing fails as well, the close error is attached as suppressed
     * to the read error, so the first cause is the one thrown.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 4 * 0x400; // 4KB
        byte[] buf = new byte[bufLen];
        int readLen;
        IOException exception = null;

        try {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
                    outputStream.write(buf, 0, readLen);

                return outputStream.toByteArray();
            }
        } catch (IOException e) {
            exception = e;
            throw e;
        } finally {
            // On the success path a failing close propagates as the method's IOException.
            if (exception == null) inputStream.close();
            else try {
                inputStream.close();
            } catch (IOException e) {
                exception.addSuppressed(e);
            }
        }
    }
    /**
     * Returns null without logging when either Base64 field is null. Otherwise it reloads the
     * keystore, fetches the AES key fresh, decodes the IV and data with the same flags used for
     * encoding, and decrypts. info is a caller label that appears only in the messages sent to the
     * logging service. Any failure returns null.
     */
    public byte[] decryptBytesLocalDb(final cryptoData encryptedData,String info) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        byte[] encodedBytes=null;
        if(encryptedData.getDataBase64()!=null&&encryptedData.getIvBase64() !=null){
            try {
                keyStoreLocalDb= KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStoreLocalDb.load(null);
                final Key key = keyStoreLocalDb.getKey (ANDROID_ALIAS_LOCALDB, null);
                final Cipher c = Cipher.getInstance(TRANSFORMATION);
                // In CBC a wrong IV garbles only the first 16-byte block, so decryption can
                // succeed and still return wrong bytes; a wrong key or corrupted data usually ends
                // in BadPaddingException.
                final IvParameterSpec initializationVectorSpec = new IvParameterSpec(Base64decode(encryptedData.getIvBase64()));
                c.init(Cipher.DECRYPT_MODE, key, initializationVectorSpec);
                encodedBytes= c.doFinal(Base64decode(encryptedData.getDataBase64()));
            }
            catch (UnrecoverableEntryException e) {
                Log.e(getClass().getName(), "decryptBytes1 :"+e.getMessage(), e);
                // These lengths are of the Base64 byte arrays, not of the decoded bytes.
                Log.e(getClass().getName(), "decryptBytes1 encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes1 encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes UnrecoverableEntryException:"+info+" Error:"+e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes NoSuchAlgorithmException:"+info+" Error:"+e.getMessage());
            } catch (KeyStoreException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes KeyStoreException:"+info+" Error:"+e.getMessage());
            } catch (NoSuchPaddingException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes NoSuchPaddingException:"+info+" Error:"+e.getMessage());
            } catch (InvalidKeyException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes InvalidKeyException:"+info+" Error:"+e.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes IOException:"+info+" Error:"+e.getMessage());
            } catch (BadPaddingException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes BadPaddingException:"+info+" Error:"+e.getMessage());
            } catch (IllegalBlockSizeException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes IllegalBlockSizeException:"+info+" Error:"+e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(getClass().getName(), "decryptBytes :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getData().length:"+encryptedData.getDataBase64().length);
                Log.e(getClass().getName(), "decryptBytes encryptedData.getIv().length:"+encryptedData.getIvBase64().length);
                logError("decryptBytes InvalidAlgorithmParameterException:"+info+" Error:"+e.getMessage());
            } catch (Exception e) {
                Log.e(getClass().getName(), "decryptBytesLocalDb:"+e.getMessage(), e);
                logError("decryptBytesLocalDb:"+info+" Error:"+e.getMessage());
            }
        }
        return encodedBytes;
    }
    /**
     * Expects Base64 text bytes. The decoded ciphertext is one RSA block for the 2048-bit key (256
     * bytes), and the plaintext is at most 245 bytes because PKCS#1 v1.5 padding takes 11 bytes. A
     * null input returns null; any failure is logged and returns null.
     */
    public byte[] decryptWithPrivateKey(byte[] data) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        byte[] encodedBytes=null;
        if(data!=null){
            try {
                KeyStore keyStore;
                Cipher input;
                String provider = "AndroidKeyStore";
                keyStore = KeyStore.getInstance(provider);
                keyStore.load(null);
                // Loads its own keystore instance instead of using keyStoreRemote, so the method
                // does not depend on the fields the constructor set.
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(ANDROID_ALIAS_REMOTE, null);

                input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                input.init(Cipher.DECRYPT_MODE, privateKey);
                encodedBytes=input.doFinal(Base64decode(data));
                Log.d(getClass().getName(), "=> plain length:"+encodedBytes.length);
            }
            catch (UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException | NoSuchPaddingException | InvalidKeyException | IOException e) {
                Log.e(getClass().getName(), "decryptWithPrivateKey :"+e.getMessage(), e);
                Log.e(getClass().getName(), "decryptWithPrivateKey encryptedData.getData().length:"+data.length);
                logError("decryptWithPrivateKey:"+e.getMessage());
            } catch (Exception e) {
                Log.e(getClass().getName(), "decryptWithPrivateKey:"+e.getMessage(), e);
                logError("decryptWithPrivateKey:"+e.getMessage());
            }
        }
        return encodedBytes;
    }
    /**
     * Encrypts each part separately with one Cipher; doFinal returns the cipher to its initialized
     * state, so it can be reused for the next part. Parts become bytes through the platform
     * default charset. With a 2048-bit key, a part longer than 245 bytes throws
     * IllegalBlockSizeException, and the list then holds only the parts done before it. Each
     * result is 256 bytes, or 344 Base64 characters without line breaks. Errors go only to Logcat,
     * not to the logging service.
     */
    public ArrayList<String> encryptWithPublicKey(String[] MessagesParts , PublicKey publicKey ) {
        ArrayList<String> encodedMessages=new ArrayList<>();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            for (int i=0; i< MessagesParts.length;i++){
                    String test2=Base64.encodeToString((cipher.doFinal(MessagesParts[i].getBytes())), Base64.NO_WRAP);
                    Log.e(getClass().getName(), "encryptWithPublicKey test2:"+ test2);
                    encodedMessages.add(test2);
            }

        } catch (NoSuchAlgorithmException e) {
            Log.e(getClass().getName(), "encryptWithPublicKey:"+e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(getClass().getName(), "encryptWithPublicKey:"+e.getMessage(), e);
        } catch (InvalidKeyException e) {
            Log.e(getClass().getName(), "encryptWithPublicKey:"+e.getMessage(), e);
        } catch (BadPaddingException e) {
            Log.e(getClass().getName(), "encryptWithPublicKey:"+e.getMessage(), e);
        } catch (IllegalBlockSizeException e) {
            Log.e(getClass().getName(), "encryptWithPublicKey:"+e.getMessage(), e);
        } catch (Exception e) {
            Log.e(getClass().getName(), "encryptWithPublicKey:"+e.getMessage(), e);
        }
        return encodedMessages;
    }
    /**
     * NO_PADDING leaves out trailing '=' and NO_WRAP leaves out line breaks; returns null on
     * failure.
     */
    private byte[] Base64encode(byte[] dataBase64){
        byte[] dataBase64coded=null;
        try {
            dataBase64coded=  Base64.encode(dataBase64,Base64.NO_PADDING | Base64.NO_WRAP);
        }catch (Exception e) {
            Log.e(getClass().getName(), "Base64encode Error: "+e.getMessage(), e);
            logError("Base64encode Error: "+e.getMessage());
        }
        return dataBase64coded;
    }
    private byte[] Base64decode(byte[] dataBase64) {
        byte[] databinary=null;
        try {
            // Android's decoder throws IllegalArgumentException on malformed input; it is caught
            // here and null is returned to the caller.
            databinary=Base64.decode(dataBase64, Base64.NO_PADDING | Base64.NO_WRAP);
        }catch (Exception e) {
            Log.e(getClass().getName(), "Base64decode Error: "+e.getMessage(), e);
            logError("Base64decode Error: "+e.getMessage());
        }
        return databinary;
    }
    /**
     * Sends the message and the class name to ErrorLoggingService as Intent extras; null messages
     * are dropped. startService can throw, for example when the app may not start services from
     * the background; that case is only written to Logcat.
     */
    private void logError(String LogObject){
        if(LogObject!=null) {
            try {
                Intent intent = new Intent(context, ErrorLoggingService.class);
                intent.setAction("ACTION_INSERT_DATA");
                intent.putExtra("DATA_INSERT_DATA", LogObject);
                intent.putExtra("DATA_CLASSNAME", getClass().getName());
                context.startService(intent);
            } catch (Exception e) {
                // The given text stands in for a missing message.
                Log.e(getClass().getName(), Objects.toString(e.getMessage(), "logerror==null"));
            }
        }
    }
    public boolean isAvaiableCryptoLocalDb() {
        return availableCryptoLocalDb;
    }
}
