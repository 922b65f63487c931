package com.nd.android.pandareader.payment.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The small payment by SMS: the SMS goes through the SmsManager, a missing reply and an
 * unconfirmed code both end unpaid with their message.
 */
@RunWith(RobolectricTestRunner.class)
public class LittlePayActivityTest {

    private static ActivityController<LittlePayActivity> start(String verifyUrl) {
        Intent intent = new Intent().putExtra("phone", "10658").putExtra("content", "PAY 77")
                .putExtra("split", "CODE:").putExtra("verify_url", verifyUrl);
        return Robolectric.buildActivity(LittlePayActivity.class, intent).setup();
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void withoutAReplyIn20SecondsThePaymentFails() throws Exception {
        LittlePayActivity pay = start("http://pay.example/verify").get();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658", sent.getDestinationAddress());
        assertEquals("PAY 77", sent.getText());

        // The SMS is out: the wait for the reply starts.
        sent.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(pay.getString(R.string.pay_dialog_timeout), dialogMessage());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aCodeTheServerDoesNotConfirmLeavesItUnpaid() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] asked = new String[1];
        server.createContext("/verify", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestURI().getQuery();
                byte[] body = ("<root><resultState><code>1</code><description>Payment not confirmed</description>"
                        + "</resultState></root>").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            LittlePayActivity pay = start("http://127.0.0.1:" + server.getAddress().getPort() + "/verify?mt=4").get();
            // The reply carried the code after the marker.
            LittlePayActivity.handleReplyContent("10658", " 4711", null);
            pay.onPaySuccess();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(asked[0].contains("code=4711"));
            assertEquals("Payment not confirmed", dialogMessage());
            assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        } finally {
            server.stop(0);
        }
    }
}
