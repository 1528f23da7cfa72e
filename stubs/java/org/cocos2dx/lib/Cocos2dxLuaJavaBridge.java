/*
 * Stand-in for the Lua VM's side of the cocos2d-x bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge).
 * There are no Lua scripts here: each call and release is logged (tag "Cocos2dxLuaJavaBridge"),
 * so a run shows what Java handed back to Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "call " + luaFunctionId + " " + value);
        // This always returns 0 and calls no Lua function, unlike the engine's bridge, which runs
        // it.
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, "global " + luaFunctionName + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
        return 0;
    }
}
