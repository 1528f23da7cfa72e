/*
 * Passes a payment result from Java back to Lua. On success or failure, it schedules a task on the
 * GL thread that calls the matching Lua function handle with the message and then releases both
 * handles. A handle that was not positive stays -1 and is neither called nor released.
 */
package com.velbedor;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PayCallBack  implements SuccessFailedCallBack {
	private int luaSuccessMethod = -1;
	private int luaFailedMethod = -1;
	
	public PayCallBack(int _luaSuccessMethod, int _luaFailedMethod)
	{
		// A zero or negative handle is ignored; for example, (5, 0) keeps only the success handle
		// and leaves the failure handle at -1.
		if (_luaSuccessMethod > 0)
			luaSuccessMethod = _luaSuccessMethod;
		if (_luaFailedMethod > 0)
			luaFailedMethod = _luaFailedMethod;
	}
	
	/**
	 * Releases both handles, so whichever callback runs also frees the other one.
	 */
	public  void ReleaseAllFuns()
	{
		if (luaSuccessMethod != -1)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaSuccessMethod);
	    if (luaFailedMethod != -1)
	    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFailedMethod);
	}
  
	@Override
	public void SuccessCallBack(final String msg) {
		if (luaSuccessMethod != -1){
			// msg is final so the runnable can capture it, and the Lua call happens on the GL
			// thread rather than the caller's thread.
			Cocos2dxHelper.runOnGLThread(new Runnable()  {
	            @Override
	            public void run()
	            {
		            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaSuccessMethod, msg);
		            // Release comes after the call so the handle is still valid while Lua runs.
		            ReleaseAllFuns();
	            }
	        });
		}
        else{
            // Even with no success handle, the failure handle is still released on the GL thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ReleaseAllFuns();
                }
            });
        }
	}

	@Override
	public void FailedCallBack(final String msg) {
		if (luaFailedMethod != -1){
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFailedMethod, msg);
					ReleaseAllFuns();
				}
			});
		}
        else{
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ReleaseAllFuns();
                }
            });
        }
	}
	
}
