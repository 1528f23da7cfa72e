/*
 * Declares native methods through which Java hands channel details and screen-notch information to
 * C++.
 */
package org.cocos2dx.lua;

public class JavaCallCPlusPlusHelper {
    public static native void SetTalkingDataInfo(String appId,String channel);
    public static native void SetNotchInfo(boolean hasNotch,int notchHeight);
}
