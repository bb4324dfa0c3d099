/*
 * Checks EcrClient's static request builder and response reader against a TripleDesCipher and a
 * PaymentAppStandIn built from the shared test key. Requests are decrypted back to plain text;
 * responses are written to ECRRSP.TXT in Downloads and read by handleResponse into the one static
 * EcrClient.response. Also pins HexUtils' parse and pad rules, and that TripleDesCipher, used as a
 * thread's uncaught-exception handler, logs under EcrClient's tag.
 */
package app.ecr.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import standin.PaymentAppStandIn;

@RunWith(RobolectricTestRunner.class)
public class EcrClientTest {
    private final TripleDesCipher cipher = new TripleDesCipher(HexUtils.fromHex(DartSide.TEST_KEY));
    private final File responseFile = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ECRRSP.TXT");

    private final PaymentAppStandIn paymentApp = new PaymentAppStandIn(DartSide.TEST_KEY);

    @Before
    public void setKey() {
        // KEY is static, so each test sets it again rather than relying on what another test left.
        EcrClient.KEY = DartSide.TEST_KEY;
    }

    @Test
    public void buildRequestPadsAFullLineWithAWholeBlock() {
        String request = EcrClient.buildRequest("01", "1250", "000123", "T00001");
        // 24 characters, a multiple of 8 already, padded to 32
        assertEquals("C,01,1250,000123,T00001,        ", cipher.decrypt(HexUtils.fromHex(request)));
        // With a null reference, buildRequest returns null instead of an encrypted line.
        assertNull(EcrClient.buildRequest("01", "1250", null, "T0000001"));
    }

    @Test
    public void handleResponseReadsEachResponseType() throws IOException {
        // One shared object that every handleResponse refills, so this reference sees each later
        // read.
        EcrResponse response = EcrClient.response;
        paymentApp.respond("C,01,00,APPROVED,000123,1250,************1234,654321,T0000001,000000000042,");
        // An approved 'C' line with code "00" returns 1; its fields after the type run transaction
        // type, code, message, message number, amount, PAN, approval, terminal id, RRN.
        assertEquals(1, EcrClient.handleResponse());
        assertEquals("00|APPROVED|000123|1250|************1234|654321|000000000042", response.respCode() + "|"
                + response.respMessage() + "|" + response.messNo() + "|" + response.amount() + "|"
                + response.pan() + "|" + response.approval() + "|" + response.rrn);
        // The approval code must appear in no log line under EcrClient's tag.
        assertTrue(ShadowLog.getLogsForTag(EcrClient.TAG).stream().noneMatch(log -> log.msg.contains("654321")));

        paymentApp.respond("V,01,05,DECLINED,000124,1250,************1234,,T0000001,000000000043,");
        // A declined 'V' line returns 0, and its empty approval field reads as empty.
        assertEquals(0, EcrClient.handleResponse());
        assertEquals("05", response.respCode());
        assertEquals("000124", response.messNo());
        assertEquals("", response.approval());

        // An 'S' line puts its third field in statusMessage; amount stays empty because reset
        // clears every field before a read.
        paymentApp.respond("S,00,READY,IDLE,");
        assertEquals(0, EcrClient.handleResponse());
        assertEquals("00|READY|IDLE|", response.respCode() + "|" + response.respMessage() + "|"
                + response.statusMessage + "|" + response.amount());

        paymentApp.respond("E,30,FORMAT ERROR,");
        assertEquals(0, EcrClient.handleResponse());
        assertEquals("30", response.respCode());
        assertEquals("FORMAT ERROR", response.respMessage());

        // An unknown type returns 1 yet leaves respCode empty, so 1 by itself does not mean an
        // approved response was read.
        paymentApp.respond("X,00,");
        assertEquals(1, EcrClient.handleResponse());
        assertEquals("", response.respCode());
    }

    @Test
    public void noOrUnreadableResponseFileGivesNoResponse() throws IOException {
        // No file: 0, with code "99" and "No Response".
        responseFile.delete();
        assertEquals(0, EcrClient.handleResponse());
        assertEquals("99", EcrClient.response.respCode());
        assertEquals("No Response", EcrClient.response.respMessage());

        try (FileWriter out = new FileWriter(responseFile)) {
            // Six hex digits are 3 bytes, not a whole 8-byte cipher block, and also end in "99".
            out.write("ABCDEF\n");
        }
        assertEquals(0, EcrClient.handleResponse());
        assertEquals("99", EcrClient.response.respCode());
    }

    @Test
    public void hexAndPadRules() {
        // Spaces are skipped, lower case is read, and an odd count gets a trailing zero nibble: "a
        // bc" gives AB C0.
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xC0}, HexUtils.fromHex("a bc"));
        // Mode 1 pads on the left, mode 2 on the right; a string already at or past the length
        // ("1234" for 3) comes back whole.
        assertEquals("  7", HexUtils.pad("7", ' ', 3, 1));
        assertEquals("7  ", HexUtils.pad("7", ' ', 3, 2));
        assertEquals("1234", HexUtils.pad("1234", '0', 3, 1));
    }

    @Test
    public void cipherLogsUncaughtExceptions() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.setUncaughtExceptionHandler(new TripleDesCipher(null));
        thread.start();
        // The handler runs on the dying thread before join returns, so the log exists when
        // checked.
        thread.join();
        // The message is "ERR: " followed by the exception's toString.
        assertTrue(ShadowLog.getLogsForTag(EcrClient.TAG).stream()
                .anyMatch(log -> log.msg.equals("ERR: java.lang.IllegalStateException: boom")));
    }
}
