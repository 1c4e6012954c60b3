/*
 * Robolectric tests of CryptoClass's two paths: sealing a local database record with a key kept in
 * the Android keystore, and encrypting message parts for a published RSA public key. Before each
 * test, setUp installs the test keystore provider, so the CryptoClass instances built in the test
 * find a keystore.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import de.zalreza.poweralarm.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CryptoClassTest {
    private Context context;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void localDatabaseRecordComesBackWithTheStoredKey() throws Exception {
        byte[] record = "{\"uid\":\"e-17\",\"text\":\"Brand Wohnhaus\"}".getBytes(StandardCharsets.UTF_8);
        cryptoData stored = new CryptoClass(context).encryptBytesLocalDb(record);

        // A word of the plaintext must not appear in the stored data.
        assertFalse(new String(stored.getDataBase64(), StandardCharsets.UTF_8).contains("Brand"));
        // A later instance, as after a restart, finds the key under its alias again.
        assertArrayEquals(record, new CryptoClass(context).decryptBytesLocalDb(stored, "test"));
    }

    @Test
    public void messagePartForThePublishedKeyDecryptsWithThePrivateKey() throws Exception {
        CryptoClass receiver = new CryptoClass(context);
        // The sender builds the member's key from the published text, as BackendService does.
        PublicKey published = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.decode(receiver.getRemotePublicKeyBase64().getBytes(), Base64.NO_WRAP)));
        // A separate instance encrypts, so only the key pair links the sender to the receiver, not
        // shared object state.
        ArrayList<String> parts = new CryptoClass(context).encryptWithPublicKey(new String[]{"Treffpunkt Wache", "in 10 Minuten"}, published);

        // Each input string becomes one part, in order; checking the second part proves the order
        // is kept.
        assertEquals(2, parts.size());
        assertArrayEquals("in 10 Minuten".getBytes(), receiver.decryptWithPrivateKey(parts.get(1).getBytes()));
    }
}
