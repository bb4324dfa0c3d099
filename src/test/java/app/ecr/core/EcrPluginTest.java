/*
 * Drives the real EcrPlugin through DartSide on a new Robolectric activity for each test. A
 * payment request is checked at both ends: the returned hex decrypts to the plain request, the
 * same hex leaves as the "EcrTrans" extra of an activity started for result 191, and
 * PaymentAppStandIn's answer, handed back through the host binding, becomes the first JSON event.
 * Printing needs registerDeviceService, connectService and an idle main looper, in that order,
 * before the binding is live.
 */
package app.ecr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import app.printer.DevicePrinter;

import com.google.gson.Gson;

import device.service.remote.api.aidl.Printer;

import io.flutter.plugin.common.EventChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.DeviceServiceStandIn;
import standin.PaymentAppStandIn;

/** The plugin's jobs through its channels, as the Flutter app calls them. */
@RunWith(RobolectricTestRunner.class)
public class EcrPluginTest {
    private Activity activity;
    private DartSide dart;

    @Before
    public void attach() {
        // KEY is static; set before each test.
        EcrClient.KEY = DartSide.TEST_KEY;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart = new DartSide(activity);
    }

    private Map<?, ?> firstEvent() {
        // Each event is a JSON string; the fields checked are strings, so they compare directly.
        return new Gson().fromJson((String) dart.events.get(0), Map.class);
    }

    @Test
    public void answersPlatformVersionAndNotImplementedUntilDetached() {
        assertEquals("success: Android " + Build.VERSION.RELEASE, dart.call("getPlatformVersion", null));
        // Any method the plugin does not know answers notImplemented.
        assertEquals("not implemented", dart.call("refund", null));
        dart.plugin.onDetachedFromActivity();
        dart.plugin.onDetachedFromEngine(dart.engine);
        // Detaching from the engine removes the handler, because a null handler deletes the
        // messenger's entry.
        assertNull(dart.messenger.handler("android_plugin"));
    }

    @Test
    public void paymentRequestGoesToThePaymentAppAndItsAnswerToTheEvent() throws Exception {
        String answer = dart.call("getAuthRequest",
                Map.of("transType", "01", "amount", "1250", "ecrRefNo", "000123", "tid", "T0000001"));
        String request = answer.substring("success: ".length());
        // Twenty-six characters padded with six spaces to 32, four 8-byte blocks.
        assertEquals("C,01,1250,000123,T0000001,      ",
                new TripleDesCipher(HexUtils.fromHex(DartSide.TEST_KEY)).decrypt(HexUtils.fromHex(request)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(191, started.requestCode);
        assertEquals(request, started.intent.getStringExtra("EcrTrans"));

        // The answer writes ECRRSP.TXT and returns RESULT_OK; the plugin's result listener reads
        // the file and sends the event.
        dart.host.onActivityResult(191, new PaymentAppStandIn(DartSide.TEST_KEY).answer(started.intent), null);
        Map<?, ?> event = firstEvent();
        assertEquals("00", event.get("RespCode"));
        assertEquals("1250", event.get("Amount"));
        assertEquals("000123", event.get("MessNo"));
        assertEquals("************0000", event.get("Pan"));
    }

    @Test
    public void missingArgumentsOrPaymentAppGiveNoRequest() {
        // A missing amount is an error, and no activity is started.
        assertEquals("error 404: missing information, Invalid Amount",
                dart.call("getAuthRequest", Map.of("transType", "01", "ecrRefNo", "000123", "tid", "T0000001")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // An empty amount is no error: the call succeeds with a null answer.
        assertEquals("success: null", dart.call("getAuthRequest",
                Map.of("transType", "01", "amount", "", "ecrRefNo", "000123", "tid", "T0000001")));
        // Makes Robolectric refuse to start an activity no installed app resolves, so the plugin's
        // start fails and it answers error 500.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(dart.call("getAuthRequest", Map.of("transType", "01", "amount", "1250", "ecrRefNo",
                "000123", "tid", "T0000001")).startsWith("error 500: payment app not started"));
    }

    @Test
    public void resultWithoutResponseFileOrListenerSendsNoResponse() {
        // Request code 190 is not the plugin's, so nothing is sent.
        dart.host.onActivityResult(190, Activity.RESULT_OK, null);
        assertEquals(0, dart.events.size());
        // Code 191 gives an event even when cancelled; with no ECRRSP.TXT in this test it is the
        // "99" / "No Response" one.
        dart.host.onActivityResult(191, Activity.RESULT_CANCELED, null);
        assertEquals("99", firstEvent().get("RespCode"));
        assertEquals("No Response", firstEvent().get("RespMsg"));
        ((EventChannel.StreamHandler) dart.messenger.handler("eventChannelStream")).onCancel(null);
        // After onCancel the sink is dropped, so the same result adds no second event.
        dart.host.onActivityResult(191, Activity.RESULT_CANCELED, null);
        assertEquals(1, dart.events.size());
    }

    @Test
    public void receiptLinesReachTheDeviceServiceInOrder() {
        DeviceServiceStandIn service = dart.registerDeviceService();
        assertEquals("success: false", dart.call("isConnected", null));
        // The answer comes at once, but the connection is made only when the main looper runs,
        // which is why isConnected is still false until idle.
        assertEquals("success: Connected successfully", dart.call("connectService", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success: true", dart.call("isConnected", null));
        // A second connectService leaves the connection in place.
        dart.call("connectService", null);
        assertEquals("success: true", dart.call("isConnected", null));
        assertEquals("success: true", dart.call("printRcpt",
                Map.of("printData", new ArrayList<>(List.of("SHOP", "SALE", "12.50")))));
        assertEquals("success: true", dart.call("printRcpt", Map.of("printData", new ArrayList<>(List.of("END")))));
        // Lines from two jobs keep their order, each with level 7, font 1, align 0, no bold.
        assertEquals(List.of("[level 7, font 1, align 0, bold false] SHOP",
                "[level 7, font 1, align 0, bold false] SALE",
                "[level 7, font 1, align 0, bold false] 12.50",
                "[level 7, font 1, align 0, bold false] END"), service.printed);
    }

    @Test
    public void aSecondPrintWaitsForItsOwnCallback() {
        // After its first job this printer's startPrint does nothing and returns null, so no
        // finish report ever reaches the plugin.
        dart.registerDeviceService(new DeviceServiceStandIn() {
            private int jobs;

            @Override
            public Printer getPrinter() {
                Printer printer = super.getPrinter();
                // the printer reports only its first job
                return (Printer) Proxy.newProxyInstance(Printer.class.getClassLoader(), new Class<?>[] {Printer.class},
                        (proxy, method, args) -> method.getName().equals("startPrint") && jobs++ > 0
                                ? null : method.invoke(printer, args));
            }
        });
        dart.call("connectService", null);
        shadowOf(Looper.getMainLooper()).idle();
        dart.call("printRcpt", Map.of("printData", new ArrayList<>(List.of("FIRST"))));
        long start = SystemClock.uptimeMillis();
        dart.call("printRcpt", Map.of("printData", new ArrayList<>(List.of("SECOND"))));
        // On Robolectric's simulated clock the second print spends exactly 30000 ms waiting for a
        // finish report that never comes.
        assertEquals(30000, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void withoutDeviceServiceNothingConnectsOrPrints() {
        // Without a registered service, the bind gives no connection and printing answers false.
        dart.call("connectService", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success: false", dart.call("isConnected", null));
        assertEquals("success: false", dart.call("printRcpt",
                Map.of("printData", new ArrayList<>(List.of("SHOP", "SALE")))));
    }

    @Test
    public void printLinesRejectsArraysOfUnequalLength() {
        DeviceServiceStandIn service = dart.registerDeviceService();
        // Uses DevicePrinter directly, bound and idled like the plugin's.
        DevicePrinter printer = new DevicePrinter();
        printer.bindDeviceService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Two texts but one font: the arrays differ in length, so printLines answers false and
        // nothing reaches the service.
        assertFalse(printer.printLines(new String[] {"A", "B"}, new int[] {1}, new int[] {0, 0},
                new boolean[] {false, false}));
        assertEquals(0, service.printed.size());
    }
}
