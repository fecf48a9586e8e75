/*
 * Stand-in for the MPay pay plug-in's callback (NetEase's plug-in is outside code): one answer of
 * the plug-in, a code and its text.
 */
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String input);
}
