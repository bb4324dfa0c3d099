/*
 * Plays the Flutter app's part inside a Robolectric test. It builds one messenger and engine
 * binding, attaches a new EcrPlugin to the engine and then to the given activity, and subscribes
 * to "eventChannelStream" so every event the plugin sends lands in events, in order. call hands a
 * method straight to the handler the plugin put under "android_plugin" and turns the Result
 * callbacks into text. registerDeviceService tells Robolectric which binder to return when the
 * DeviceServiceStandIn component is bound; tests register it before connectService.
 */
package app.ecr.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import app.ecr.flutter.EcrPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceServiceStandIn;

/**
 * Plays the Flutter app's part for the example and the tests: attaches the real EcrPlugin as the
 * engine does, listens on "eventChannelStream" and calls the methods of "android_plugin".
 */
class DartSide {
    /**
     * Forty-eight hex digits, 24 bytes, the length of a three-key 3DES key; tests put it in
     * EcrClient.KEY and build their own cipher and payment app from it, so both ends share one
     * key.
     */
    static final String TEST_KEY = "0123456789ABCDEFFEDCBA987654321089ABCDEF01234567";

    /**
     * The plugin gets this messenger only through the engine binding, and both its channel
     * handlers end up here, where call and the constructor look them up by name.
     */
    final BinaryMessenger messenger = new BinaryMessenger();
    final FlutterPlugin.FlutterPluginBinding engine = new FlutterPlugin.FlutterPluginBinding(messenger);
    final Activity activity;
    final ActivityPluginBinding host;
    final EcrPlugin plugin = new EcrPlugin();
    /**
     * Each event the plugin sends, in arrival order; tests parse element 0 as JSON.
     */
    final List<Object> events = new ArrayList<>();

    DartSide(Activity activity) {
        this.activity = activity;
        host = new ActivityPluginBinding(activity);
        // Engine attach must come first, since it is how the plugin reaches the messenger and
        // registers the handlers fetched just below; the activity attach then gives it the host
        // binding whose onActivityResult tests drive.
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(host);
        ((EventChannel.StreamHandler) messenger.handler("eventChannelStream")).onListen(null, events::add);
    }

    /** The Android host's part: the device-service stand-in answers the plugin's bind. */
    DeviceServiceStandIn registerDeviceService() {
        return registerDeviceService(new DeviceServiceStandIn());
    }

    /**
     * Takes any service object so a test can pass a subclass with a changed printer, as
     * aSecondPrintWaitsForItsOwnCallback does.
     */
    DeviceServiceStandIn registerDeviceService(DeviceServiceStandIn service) {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DeviceServiceStandIn.class), service);
        return service;
    }

    /** Calls a method on "android_plugin" and returns its answer as text. */
    String call(String method, Object arguments) {
        // Read only when onMethodCall returns, so an answer the handler sends later is missing and
        // the text comes back empty.
        StringBuilder answer = new StringBuilder();
        ((MethodChannel.MethodCallHandler) messenger.handler("android_plugin")).onMethodCall(
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.append("success: ").append(result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // For example "error 404: missing information, Invalid Amount".
                        answer.append("error ").append(errorCode).append(": ").append(errorMessage)
                                .append(", ").append(errorDetails);
                    }

                    @Override
                    public void notImplemented() {
                        answer.append("not implemented");
                    }
                });
        return answer.toString();
    }
}
