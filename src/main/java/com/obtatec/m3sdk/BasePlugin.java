/*
 * Base for Flutter method-channel plugins: the constructor opens a channel named by getPluginName
 * and routes its calls to onMethodCall.
 */
package com.obtatec.m3sdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public abstract class BasePlugin implements MethodChannel.MethodCallHandler {
    public BasePlugin(BinaryMessenger messenger) {
        this.messenger = messenger;
        // getPluginName runs inside this constructor, before subclass fields are set, so it must
        // not depend on them.
        channel = new MethodChannel(messenger, getPluginName());
        channel.setMethodCallHandler(this);
    }

    public abstract String getPluginName();

    @Override
    public abstract void onMethodCall(MethodCall call, MethodChannel.Result result);

    public BinaryMessenger messenger;
    MethodChannel channel;
}
