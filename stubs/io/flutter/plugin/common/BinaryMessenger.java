// Stand-in for Flutter's BinaryMessenger (the engine, which is the host and is not served here):
// the host's end of the channels. Calls from Dart go to the handler a channel registers; calls
// that the plug-in sends reach send(), so the host sees them.
package io.flutter.plugin.common;

/**
 * Flutter's version carries encoded ByteBuffers, not MethodCall objects.
 */
public interface BinaryMessenger {
    /** Registers the handler of a channel's calls from Dart; null clears it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the plug-in to Dart. */
    void send(String channel, MethodCall call);
}
