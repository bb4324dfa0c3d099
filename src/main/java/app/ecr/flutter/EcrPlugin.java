/*
 * Bridges a Flutter app to card payments and a device printer through the "android_plugin" method
 * channel. For getAuthRequest it launches an external payment activity carrying an encrypted
 * request and replies with that request at once. The payment result arrives later in
 * onActivityResult, which reads it through EcrClient and pushes it as JSON to the listener on
 * "eventChannelStream". Binding, status checks and printing go through one DevicePrinter. Their
 * outcomes are stored in fields that onMethodCall then reads, and launching a payment or binding
 * the printer service needs an attached activity.
 */
package app.ecr.flutter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ecr.core.EcrClient;
import app.printer.DevicePrinter;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EcrPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler, PluginRegistry.ActivityResultListener {
    private MethodChannel channel;
    /**
     * Set by onListen and cleared by onCancel; while it is null, payment results are dropped, not
     * queued.
     */
    private EventChannel.EventSink eventSink =null;
    private EventChannel eventChannel = null;
    /**
     * Null until onAttachedToActivity and again after onDetachedFromActivity.
     */
    public Activity activity;
    private DevicePrinter connector = new DevicePrinter();
    private boolean serviceConnected;
    /**
     * Hex-encoded encrypted request from the latest getAuthRequest, or null if buildRequest
     * rejected an empty field.
     */
    String ecrTransactionData;
    String connectionStatus;
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "android_plugin");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "eventChannelStream");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
       String data ="";
        if (call.method.equals("getPlatformVersion")) {
            data = "Android " + Build.VERSION.RELEASE;
        } else if (call.method.equals("getAuthRequest")) {
            String transType = call.argument("transType");
            String amount = call.argument("amount");
            String ecrRefNo = call.argument("ecrRefNo");
            String tid = call.argument("tid");
            if (!startAuthRequest(result, transType, amount, ecrRefNo, tid)) {
                return;
            }
            data = this.ecrTransactionData;
        }else if(call.method.equals("printRcpt")){
            ArrayList<String> printData = call.argument("printData");
            printReceipt(printData);
            data = String.valueOf(this.printSuccess);
        }else if(call.method.equals("connectService")){
                connectService();
                data = this.connectionStatus;
        }else if(call.method.equals("isConnected")){
            checkConnected();
            data = String.valueOf(this.serviceConnected);
        }
        else {
            result.notImplemented();
            return;
        }
        result.success(data);
    }
    private boolean connected = false;
    private boolean printSuccess = false;
    private void connectService(){
        try {
            // The boolean from bindDeviceService becomes a readable status, and an exception gives
            // "error".
            connected  = connector.bindDeviceService(activity);
            this.connectionStatus = connected ? "Connected successfully" : "connection failed";
        } catch (Exception e) {
            this.connectionStatus ="error";
            e.printStackTrace();
        }
    }
    private boolean startAuthRequest(MethodChannel.Result result, String transType, String amount, String ecrRefNo, String tid) {
        // Arguments are checked in order and only the first missing one is reported, so missing
        // amount and tid gives "Invalid Amount".
        if (transType == null)
            result.error("404", "missing information", "Invalid Transaction Types");
        else if (amount == null)
            result.error("404","missing information", "Invalid Amount");
        else if (ecrRefNo == null)
            result.error("404","missing information", "Invalid ECR Reference Number");
        else if (tid == null)
            result.error("404","missing information", "Invalid Terminal ID");

        // The error reply has already been sent; a second reply is not allowed.
        if (transType == null || amount == null || ecrRefNo == null || tid == null)
            return false;

        // No empty-string check happens here; buildRequest then returns null, and that null is
        // sent as the extra and as the reply.
        ecrTransactionData = EcrClient.buildRequest(transType, amount, ecrRefNo, tid);

        try {
            final Intent innerIntent = new Intent();
            innerIntent.setComponent(new ComponentName("com.credimax", "com.credimax.EcrActivity"));
            innerIntent.putExtra("EcrTrans", ecrTransactionData);
            innerIntent.setFlags(0);
            // 191 is matched again in onActivityResult
            activity.startActivityForResult(innerIntent, 191);
        } catch (Exception e) {
            e.printStackTrace();
            // Launch failures, such as a null activity before attachment or no installed app with
            // that component, fail the Flutter call with code 500.
            result.error("500", "payment app not started", e.getMessage());
            return false;
        }
        return true;
    }
    private void checkConnected() {
        this.serviceConnected = connector.isDeviceConnected();
    }
    /**
     * Every line is printed with font size 1, alignment 0 and no bold.
     */
    private Boolean printReceipt(ArrayList<String> printData) {
        System.out.println(printData);
        String[] texts = new String[printData.size()];
        for (int i = 0; i < printData.size(); i++) {
            texts[i] = printData.get(i);
        }
        connector.initPrinter();
        int[] fontSizes = new int[printData.size()];
        int[] aligns = new int[printData.size()];
        boolean[] bolds = new boolean[printData.size()];
        for (int i = 0; i < printData.size(); i++) {
            fontSizes[i] = 1;
            aligns[i] = 0;
            bolds[i] = false;
        }
        // onMethodCall reports this stored flag as "true" or "false" for printRcpt.
        this.printSuccess =connector.printLines(texts, fontSizes, aligns, bolds);
        return this.printSuccess;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Registering as a result listener is what lets onActivityResult receive the payment
        // activity's reply.
        binding.addActivityResultListener(this);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
         activity = binding.getActivity();
         binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("cmx","request Code: " + requestCode + " resulCode: " +resultCode);
         // Only request code 191 from startAuthRequest is handled. The response is read from the
         // file through EcrClient, not from the Intent data, and rslt is only logged.
         if(requestCode == 191){
             Log.d("cmx","REACH HERE " + requestCode);
            int rslt = EcrClient.handleResponse();
            Log.d("cmx","ProcessEcrRet " + rslt);
            // These six keys form the JSON object sent to the listener; rrn and statusMessage from
            // the response are not included.
            Map<String,String> map =  new HashMap<>();
            map.put("RespCode",EcrClient.response.respCode());
            map.put("RespMsg",EcrClient.response.respMessage());
            map.put("Amount",EcrClient.response.amount());
            map.put("MessNo",EcrClient.response.messNo());
            map.put("Pan",EcrClient.response.pan());
            map.put("Approval",EcrClient.response.approval());

           String mappedData = new Gson().toJson(map);
          if (eventSink != null)
              eventSink.success(mappedData);

        }
        // Returning false leaves the result unconsumed, so other registered listeners still see
        // it.
        return false;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Only one sink is kept, so a new listener replaces the previous one.
        eventSink = events;

    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
        eventChannel = null;
    }
}
