package app.ecr.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PaymentAppStandIn;

/**
 * The start: a Flutter app's part around the real plugin, with Robolectric as the Android host and
 * the stand-ins of stubs/ for the engine, the device service and the payment app.
 * Run: mvn -q test -Dtest=EcrPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class EcrPluginExample {
    @Test
    public void run() throws Exception {
        // the integrator's 3DES key of the terminal, which the payment app shares
        EcrClient.KEY = DartSide.TEST_KEY;
        // setup() takes the activity to resumed, so it can start the payment app for a result.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide(activity);
        dart.registerDeviceService();

        show("getPlatformVersion", dart.call("getPlatformVersion", null));
        show("isConnected", dart.call("isConnected", null));
        show("connectService", dart.call("connectService", null));
        // The service connection arrives only here, so the first isConnected shows false and the
        // second true.
        shadowOf(Looper.getMainLooper()).idle();
        show("isConnected", dart.call("isConnected", null));
        List<String> receipt = new ArrayList<>(List.of("DEMO STORE", "SALE", "AMOUNT 12.50", "THANK YOU"));
        show("printRcpt", dart.call("printRcpt", Map.of("printData", receipt)));

        show("getAuthRequest", dart.call("getAuthRequest",
                Map.of("transType", "01", "amount", "1250", "ecrRefNo", "000123", "tid", "T0000001")));
        // The started intent carries the encrypted request in "EcrTrans"; the payment app answers
        // through ECRRSP.TXT, and the plugin turns that file into the event.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        dart.host.onActivityResult(191, new PaymentAppStandIn(DartSide.TEST_KEY).answer(started), null);
        show("eventChannelStream", dart.events);

        show("getAuthRequest without tid", dart.call("getAuthRequest",
                Map.of("transType", "01", "amount", "1250", "ecrRefNo", "000124")));
        show("refund", dart.call("refund", null));
        // Detach in the reverse order of attaching: activity first, then engine.
        dart.plugin.onDetachedFromActivity();
        dart.plugin.onDetachedFromEngine(dart.engine);
    }

    // on a line of its own, after what DevicePrinter logs without ending the line
    private static void show(String what, Object answer) {
        System.out.println(System.lineSeparator() + what + " -> " + answer);
    }
}
