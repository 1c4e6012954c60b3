/*
 * Drives the messenger end to end between the app running under Robolectric and a second
 * registered account. That account talks to the same backend as a plain WebSocket client with its
 * own RSA key pair. setUp starts the host, registers the second client first and then the app, and
 * waits for the app's group list; each test then opens the first group's detail screen. Outgoing
 * text is typed and sent by a synthetic tap, and the second client decrypts what arrives. Incoming
 * text is encrypted by the second client for each member key and must appear in the detail table.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

/**
 * The messenger between this app (Anna's device) and a second registered device (Ben's), which the
 * server sees as one more WebSocket client with its own RSA key pair: one app process per test.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    /**
     * Created afresh in each setUp and closed in tearDown; it stays null if its constructor
     * throws, which tearDown checks.
     */
    private SecondDevice ben;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        // The second client connects and registers before the app does, so its device and public
        // key already exist when the app registers and loads its data.
        ben = new SecondDevice("ben.bereit@example.org", "ben-passwort22");
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // Waits up to 5 s for the app to hold at least one messenger group, since openGroup clicks
        // the first row of that list.
        assertTrue(AppHost.runUntil(5000, () -> !PowerAlarm.messenger_gruppen.isEmpty()));
    }

    @After
    public void tearDown() throws Exception {
        // closeBlocking waits for the WebSocket close handshake, so the socket is gone before
        // AppHost stops the backend.
        if (ben != null) ben.closeBlocking();
        AppHost.stop();
    }

    @Test
    public void aSentMessageReachesEachMemberSplitAndEncryptedForItsKey() throws Exception {
        MessengerDetailActivity detail = openGroup();
        String text = "Treffpunkt ".repeat(36); // 396 characters: parts of 190, 190 and 16
        EditText field = detail.findViewById(R.id.messenger_detail_editText);
        field.setText(text);
        // The test submits by touching the field's right compound drawable; no separate send
        // button is pressed.
        tapSendDrawable(field);

        // Ben's device gets his own cipherparts, one per 190 characters, each for his key alone.
        JSONObject msg = ben.nextMessage();
        // ciphermessage is itself a JSON string, and its cipherparts array holds only the parts
        // meant for the second device.
        JSONArray parts = new JSONObject(msg.getString("ciphermessage")).getJSONArray("cipherparts");
        assertEquals(3, parts.length());
        StringBuilder plain = new StringBuilder();
        // Each part is a separate RSA block, so each is decrypted on its own and the plaintexts
        // are joined in array order; the result must equal the typed text exactly.
        for (int i = 0; i < parts.length(); i++) plain.append(ben.decrypt(parts.getString(i)));
        assertEquals(text, plain.toString());
        // The sender sees its own message: its copy, encrypted for its own key, comes back and shows.
        assertTrue(AppHost.runUntil(5000, () -> ScreenText.exact(detail.tablelayout, text) != null));
    }

    @Test
    public void aMessageFromTheSecondDeviceIsDecryptedAndShown() throws Exception {
        MessengerDetailActivity detail = openGroup();
        ben.send(31, "Fahrzeughalle ist offen");
        assertTrue(AppHost.runUntil(5000, () -> ScreenText.exact(detail.tablelayout, "Fahrzeughalle ist offen") != null));
        // Besides the text, the table must show the sender's display name.
        assertNotNull(ScreenText.exact(detail.tablelayout, "Ben Bereit"));
    }

    /**
     * Builds the group list through its full lifecycle, taps its first row and returns the detail
     * activity that AppHost.openNext reports as started. The incoming-message test sends to group
     * 31, so that row must be group 31 for its text to show here.
     */
    private MessengerDetailActivity openGroup() {
        MessengerActivity list = Robolectric.buildActivity(MessengerActivity.class,
                new Intent(AppHost.app, MessengerActivity.class)).setup().get();
        list.tablelayout.getChildAt(0).performClick();
        MessengerDetailActivity detail = AppHost.openNext(MessengerDetailActivity.class);
        assertNotNull(detail);
        return detail;
    }

    /** A finger on the edit field's right-hand drawable, down and up. */
    private static void tapSendDrawable(EditText field) {
        // x is one pixel short of the field's right edge minus its right padding, the spot a
        // right-hand compound drawable covers; y stays at 1.
        float x = field.getRight() - field.getPaddingRight() - 1;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and position, so the field sees a zero-length tap;
            // each event goes back to the MotionEvent pool after dispatch.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, 1, 0);
            field.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The second device: a WebSocket client of the backend with its own RSA-2048 key pair. */
    private static final class SecondDevice extends WebSocketClient {
        /**
         * A fresh RSA-2048 pair for each instance: the public half goes out with every request,
         * and the private half decrypts the parts addressed to this device.
         */
        final KeyPair keys;
        /**
         * onMessage fills this on the WebSocket thread; request and nextMessage drain it on the
         * test thread.
         */
        final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        String uid;

        SecondDevice(String mail, String password) throws Exception {
            super(new URI(AppHost.backend.getWebSocketUrl()));
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            keys = gen.generateKeyPair();
            assertTrue(connectBlocking());
            uid = "";
            JSONObject reply = request(new JSONObject().put("action", "register").put("mail", mail).put("password", password));
            // The register reply lists the new device first, and its uid identifies this client in
            // every later request.
            uid = reply.getJSONArray("device").getJSONObject(0).getString("uid");
        }

        /**
         * Sends one action wrapped with this device's uid and its Base64 X.509 public key, then
         * blocks until a reply frame arrives.
         */
        JSONObject request(JSONObject action) throws Exception {
            JSONObject device = new JSONObject().put("uid", uid)
                    .put("publickey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            send(new JSONObject().put("device", device).put("actions", new JSONArray().put(action)).toString());
            while (true) {
                // Waits up to 30 s for each frame, and a timeout yields null, which fails the
                // test. Frames without kdnr, such as pushed messages, are taken off the queue and
                // dropped here, so nextMessage never sees them.
                JSONObject frame = frames.poll(30, java.util.concurrent.TimeUnit.SECONDS);
                assertNotNull(frame);
                if (frame.has("kdnr")) return frame;
            }
        }

        JSONObject nextMessage() throws Exception {
            // Gives the app up to 10 s. Each round lets AppHost run for up to 50 ms or until a
            // frame is queued, then takes one frame. Frames without a messages array are
            // discarded.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                AppHost.runUntil(50, () -> !frames.isEmpty());
                JSONObject frame = frames.poll();
                if (frame != null && frame.has("messages")) return frame.getJSONArray("messages").getJSONObject(0);
            }
            throw new AssertionError("no message reached the second device");
        }

        String decrypt(String part) throws Exception {
            // Uses the same padding as the sender. With PKCS#1 v1.5 each part is one whole RSA
            // block, which is Base64-decoded and read as UTF-8.
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(rsa.doFinal(Base64.getDecoder().decode(part)), StandardCharsets.UTF_8);
        }

        /** Sends a text to every member of the group, encrypted for the key each member's device published. */
        void send(int gruppenid, String text) throws Exception {
            // Gets one entry per member: the member's deviceid, its index k as id, and a single
            // cipherpart.
            JSONArray members = new JSONArray();
            JSONObject data = request(new JSONObject().put("action", "get_data"));
            for (int i = 0; i < data.getJSONArray("devices").length(); i++) {
                JSONArray groups = data.getJSONArray("devices").getJSONObject(i).optJSONArray("messenger_groups");
                for (int g = 0; groups != null && g < groups.length(); g++) {
                    if (groups.getJSONObject(g).getInt("id") != gruppenid) continue;
                    JSONArray m = groups.getJSONObject(g).getJSONArray("members");
                    for (int k = 0; k < m.length(); k++) {
                        // The MIME decoder also accepts keys stored with line breaks, which the
                        // basic decoder rejects.
                        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                                Base64.getMimeDecoder().decode(m.getJSONObject(k).getString("publickey"))));
                        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        rsa.init(Cipher.ENCRYPT_MODE, key);
                        // The whole text becomes one block, so for a 2048-bit key it must fit in
                        // 245 bytes of UTF-8; "Fahrzeughalle ist offen" takes 23.
                        String part = Base64.getEncoder().encodeToString(rsa.doFinal(text.getBytes(StandardCharsets.UTF_8)));
                        members.put(new JSONObject().put("deviceid", m.getJSONObject(k).getString("deviceid"))
                                .put("id", k).put("cipherparts", new JSONArray().put(part)));
                    }
                }
            }
            // The group id travels as a string; the reply is awaited but not inspected.
            request(new JSONObject().put("action", "messenger_message")
                    .put("payload", new JSONObject().put("gruppenid", String.valueOf(gruppenid)).put("members", members)));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) {
            // Every frame must be JSON; a malformed one throws on the WebSocket thread and never
            // reaches the queue.
            try { frames.add(new JSONObject(message)); } catch (Exception e) { throw new IllegalStateException(e); }
        }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
    }
}
