/*
 * Stand-in for the game's native library libcocos2dlua.so (the cocos2d-x engine and Lua scripts,
 * not part of this repository). It implements the two natives of
 * org.cocos2dx.lua.JavaCallCPlusPlusHelper and reports each call through android.util.Log
 * (tag "cocos2dlua"), so that a run shows what Java handed to C++.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dlua"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_JavaCallCPlusPlusHelper_SetTalkingDataInfo(
        JNIEnv *env, jclass cls, jstring appId, jstring channel) {
    const char *a = (*env)->GetStringUTFChars(env, appId, NULL);
    const char *c = (*env)->GetStringUTFChars(env, channel, NULL);
    char msg[512];
    snprintf(msg, sizeof msg, "SetTalkingDataInfo appId=%s channel=%s", a, c);
    (*env)->ReleaseStringUTFChars(env, appId, a);
    (*env)->ReleaseStringUTFChars(env, channel, c);
    report(env, msg);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_JavaCallCPlusPlusHelper_SetNotchInfo(
        JNIEnv *env, jclass cls, jboolean hasNotch, jint notchHeight) {
    char msg[128];
    snprintf(msg, sizeof msg, "SetNotchInfo hasNotch=%s height=%d", hasNotch ? "true" : "false", (int) notchHeight);
    report(env, msg);
}
