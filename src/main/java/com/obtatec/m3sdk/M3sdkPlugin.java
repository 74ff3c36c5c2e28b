/*
 * Entry point of the Flutter plugin. When attached to the engine it initialises the SDK manager
 * with the application context, opens the "m3sdk" channel, creates one BasePlugin per device
 * module and keeps each module's channel. Dart calls initPlugin on the main channel, which checks
 * Bluetooth and location permissions against the current activity and requests them if any are
 * missing. The pending reply is stored in currentResult and completed either at once or from
 * onRequestPermissionsResult. isInit records the first successful initPlugin and decides whether
 * detaching from the engine also clears the module channel handlers.
 */
package com.obtatec.m3sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** M3sdkPlugin */
public class M3sdkPlugin implements FlutterPlugin, ActivityAware, PluginRegistry.RequestPermissionsResultListener, MethodChannel.MethodCallHandler {
  private MethodChannel mainChannel;
  private Activity activity;
  /**
   * The reply of the latest initPlugin call, completed later by continueInitPlugin or by the
   * permission callback; a new call replaces it.
   */
  private MethodChannel.Result currentResult;

  private MethodChannel blueChannel;
  /**
   * The module plugins are static, so all instances of this class share them, and each engine
   * attach replaces them.
   */
  private static BasePlugin bluePlugin;

  private MethodChannel systemChannel;
  private static BasePlugin systemPlugin;

  private MethodChannel msrChannel;
  private static BasePlugin msrPlugin;

  private MethodChannel iccChannel;
  private static BasePlugin iccPlugin;

  private MethodChannel nfcChannel;
  private static BasePlugin nfcPlugin;

  private MethodChannel cardChannel;
  private static BasePlugin cardPlugin;

  private MethodChannel pedChannel;
  private static BasePlugin pedPlugin;

  private MethodChannel emvChannel;
  private static BasePlugin emvPlugin;

  private MethodChannel updateChannel;
  private static BasePlugin updatePlugin;

  private MethodChannel scancodeChannel;
  private static BasePlugin scancodePlugin;

  private MethodChannel printerChannel;
  private static BasePlugin printerPlugin;

  /**
   * Set by the first successful initPlugin and never reset in this class.
   */
  private boolean isInit = false;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    // Runs before any module plugin is constructed.
    TopUsdkManager.getInstance().init(binding.getApplicationContext());

    BinaryMessenger messenger = binding.getBinaryMessenger();

    mainChannel = new MethodChannel(messenger, "m3sdk");
    mainChannel.setMethodCallHandler(this);

    // Every module plugin is built on the same messenger; CardPlugin also opens its event channel
    // in its constructor.
    bluePlugin = new BluePlugin(messenger);
    systemPlugin = new SystemPlugin(messenger);
    msrPlugin = new MsrPlugin(messenger);
    iccPlugin = new IccPlugin(messenger);
    nfcPlugin = new NfcPlugin(messenger);
    cardPlugin = new CardPlugin(messenger);
    pedPlugin = new PedPlugin(messenger);
    emvPlugin = new EmvPlugin(messenger);
    updatePlugin = new UpdatePlugin(messenger);
    scancodePlugin = new ScancodePlugin(messenger);
    printerPlugin = new PrinterPlugin(messenger);

    // The module channels are the ones each plugin registered, so detaching unregisters them.
    blueChannel = bluePlugin.channel;
    systemChannel = systemPlugin.channel;
    msrChannel = msrPlugin.channel;
    iccChannel = iccPlugin.channel;
    nfcChannel = nfcPlugin.channel;
    cardChannel = cardPlugin.channel;
    pedChannel = pedPlugin.channel;
    emvChannel = emvPlugin.channel;
    updateChannel = updatePlugin.channel;
    scancodeChannel = scancodePlugin.channel;
    printerChannel = printerPlugin.channel;
  }

  /**
   * Requested on API 31 and newer: Bluetooth scan and connect, the older Bluetooth permissions,
   * and both location permissions.
   */
  private static final String[] permission_all_13 = {
          "android.permission.BLUETOOTH",
          "android.permission.BLUETOOTH_ADMIN",
          "android.permission.BLUETOOTH_SCAN",
          "android.permission.BLUETOOTH_CONNECT",
          "android.permission.ACCESS_COARSE_LOCATION",
          "android.permission.ACCESS_FINE_LOCATION"
  };

  /**
   * Requested on API 30 and older: location and external storage.
   */
  private static final String[] permission_all_7 = {
          "android.permission.ACCESS_COARSE_LOCATION",
          "android.permission.ACCESS_FINE_LOCATION",
          "android.permission.WRITE_EXTERNAL_STORAGE",
          "android.permission.READ_EXTERNAL_STORAGE"
  };
  private String[] permission_all;

  /**
   * Both paths answer the stored result with null; only the first success sets isInit.
   */
  private void continueInitPlugin() {
    if (isInit) {
      currentResult.success(null);
      return;
    }
    isInit = true;
    currentResult.success(null);
  }

  private void ensurePermission(){
    // R is API 30, so devices up to Android 11 get the location and storage list and newer ones
    // get the Bluetooth list.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
      this.permission_all = this.permission_all_7;
    }else{
      this.permission_all = this.permission_all_13;
    }
    // Request code 0x463 must match the code checked in onRequestPermissionsResult, where the
    // answer arrives later.
    this.activity.requestPermissions(this.permission_all, 0x463);
  }

  @SuppressLint("InlinedApi")
  private boolean isPermissionGranted() {
    // On API 31 and newer all four Bluetooth permissions are required plus either location
    // permission; below that, BLUETOOTH and either location permission are enough.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      boolean bluetooth = activity.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
      boolean bluetoothScan = activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
      boolean bluetoothConnect = activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
      boolean bluetoothAdmin = activity.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
      boolean fineLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      boolean coarseLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      return (bluetooth && bluetoothScan && bluetoothConnect && bluetoothAdmin && (fineLocation || coarseLocation));
    }else {
      // With no attached activity the check reports the permissions as not granted.
      if (activity == null) {
        return false;
      } else {
        boolean bluetooth = activity.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        boolean fineLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return (bluetooth && (fineLocation || coarseLocation));
      }
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
    // Registers for permission results so that the request made in ensurePermission comes back to
    // this object.
    binding.addRequestPermissionsResultListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Cleared during configuration changes and set again in
    // onReattachedToActivityForConfigChanges.
    this.activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
    binding.addRequestPermissionsResultListener(this);
  }

  @Override
  public void onDetachedFromActivity() {
    this.activity = null;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // The main channel is always unregistered; the module channels only after initPlugin has
    // succeeded.
    mainChannel.setMethodCallHandler(null);

    if (!isInit) {
      // 尚未初始化插件，所以不需要反初始化
      return;
    }

    blueChannel.setMethodCallHandler(null);

    systemChannel.setMethodCallHandler(null);

    msrChannel.setMethodCallHandler(null);

    iccChannel.setMethodCallHandler(null);

    nfcChannel.setMethodCallHandler(null);

    cardChannel.setMethodCallHandler(null);

    pedChannel.setMethodCallHandler(null);

    emvChannel.setMethodCallHandler(null);

    updateChannel.setMethodCallHandler(null);

    scancodeChannel.setMethodCallHandler(null);

    printerChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "initPlugin": {
          currentResult = result;
          // If the permissions are already held the reply comes at once; otherwise it waits for
          // the result of the permission request.
          if (isPermissionGranted()) {
            continueInitPlugin();
          } else {
            ensurePermission();
          }
          break;
        }
      default:
          result.notImplemented();
      }
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 0x463) {
      boolean granted = true;
      // Any denied entry fails the whole request, and an empty grantResults array leaves granted
      // true.
      for (int gr : grantResults) {
        if (gr != PackageManager.PERMISSION_GRANTED) {
          granted = false;
        }
      }

      if (granted) {
        continueInitPlugin();
      } else {
        // A denial is reported with error code "permission-failed" and empty message and details.
        currentResult.error("permission-failed", "", "");
      }
      // Returning true marks this request code as handled; other codes are left to other
      // listeners.
      return true;
    }
    return false;
  }
}
