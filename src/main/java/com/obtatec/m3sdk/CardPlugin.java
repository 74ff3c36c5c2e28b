/*
 * Bridges the SDK card module to Flutter: method calls on the plugin's channel prepare, start or
 * cancel a card search, and search callbacks are pushed to Dart over the "searchCardStartStream"
 * event channel. The constructor registers that stream. Its handler keeps the current sink in
 * eventSink while Dart listens and clears it on cancel. A search started before any listener
 * exists still runs, but its events are dropped because each posted task finds eventSink null.
 */
package com.obtatec.m3sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.adapter.manager.card.entity.MposCardData;
import com.quatalio.mposusdk.card.OnReadCardListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Card插件
 */
public class CardPlugin extends BasePlugin {
    @Override
    public String getPluginName() {
        return "card";
    }

    /**
     * Written by the stream handler and read inside main-thread tasks; null whenever no Dart
     * listener is attached.
     */
    EventChannel.EventSink eventSink;
    EventChannel searchCardChannel;

    public CardPlugin(BinaryMessenger messenger) {
        super(messenger);

        // The stream name is a fixed literal, separate from getPluginName, so the Dart side must
        // open exactly this name.
        searchCardChannel = new EventChannel(messenger, "searchCardStartStream");
        searchCardChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("searchCardInit")) {
            // Each flag must arrive as a non-null boolean, since the Object from call.argument is
            // unboxed into a primitive here.
            boolean isMSR = call.argument("isMSR");
            boolean isICC = call.argument("isICC");
            boolean isPICC = call.argument("isPICC");
            // The SDK's int return code is passed back unchanged.
            int ret = TopMposUsdk.getInstance().getCardModule().searchCardInit(isMSR, isICC, isPICC);
            result.success(ret);
        } else if (call.method.equals("searchCardStart")) {
            boolean isMSR = call.argument("isMSR");
            boolean isICC = call.argument("isICC");
            boolean isPICC = call.argument("isPICC");
            int timeout = call.argument("timeout");
            // Flutter event sinks must be used on the main thread, so each callback hands its
            // event to this main-looper handler, whatever thread the SDK calls back on.
            Handler handler = new Handler(Looper.getMainLooper());

            Log.d(getPluginName(), "cardreader.connectDevice");
            // This only registers the listener. Dart gets its answer at once through success(null)
            // below and learns the outcome through the event stream.
            TopMposUsdk.getInstance().getCardModule().searchCardStart(isMSR, isICC, isPICC, timeout, new OnReadCardListener() {
                @Override
                public void getReadState(MposCardData mposCardData) {
                    Map<String, Object> eventData = new HashMap<>();
                    // Each event carries a "name" key so the Dart side can tell getReadState
                    // events from onNotification events.
                    eventData.put("name", "getReadState");

                    Map<String, Object> mposCardDataMap = new HashMap<>();
                    // Enums cross the channel as ordinals, so the Dart mapping depends on the
                    // SDK's declaration order; the first constant arrives as 0, the second as 1.
                    mposCardDataMap.put("eReturnType", mposCardData.geteReturnType().ordinal());
                    mposCardDataMap.put("eCardType", mposCardData.geteCardType().ordinal());
                    mposCardDataMap.put("track1", mposCardData.getTrack1());
                    mposCardDataMap.put("track2", mposCardData.getTrack2());
                    mposCardDataMap.put("track3", mposCardData.getTrack3());
                    eventData.put("mposCardData", mposCardDataMap);
                    // The sink is checked when the posted task runs, since a cancel may come
                    // before.
                    handler.post(() -> {
                        if (eventSink != null) {
                            eventSink.success(eventData);
                        }
                    });
                }

                @Override
                public void onNotification(MposCardData.EReturnType eReturnType) {
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("name", "onNotification");
                    // A notification sends only the return type ordinal, with no card data.
                    eventData.put("eReturnType", eReturnType.ordinal());
                    handler.post(() -> {
                        if (eventSink != null) {
                            eventSink.success(eventData);
                        }
                    });
                }
            });
            result.success(null);
        } else if (call.method.equals("cancelSearchCard")) {
            // This cancels only the search; the event stream stays open until Dart cancels its
            // listener, which is what clears eventSink.
            int ret = TopMposUsdk.getInstance().getCardModule().cancelSearchCard();
            result.success(ret);
        } else {
            result.notImplemented();
        }
    }
}
