/*
 * Detects whether the activity's screen has a notch and how tall it is, by running a chain of
 * probes once in the constructor: the Android P cutout API first, then vendor checks through
 * reflection, package features or system properties. Each probe writes the shared hasNotchInScreen
 * and notchHeight fields. The constructor runs the next probe only while no notch has been found,
 * so the first probe that reports one decides the result. Exceptions inside each probe's try block
 * are caught and logged. The getters only read the cached values.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchHelper
{
    private Context context;
    private boolean hasNotchInScreen;
    /**
     * Height in pixels, 0 until a probe sets it. It can stay 0 even when a notch is reported, for
     * example when a size lookup fails after the notch check succeeded.
     */
    private int notchHeight;
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角

    /**
     * Multiplier applied to the Android P, Huawei and OPPO heights but not to the Xiaomi or vivo
     * ones. The int cast truncates, so an inset of 100 px becomes 59.
     */
    private double scale = 0.5925925925925926;
    /**
     * Note: 必须在 setContentView 方法之后调用
     *
     * @param _context
     */
    public NotchHelper(Context _context)
    {
        this.context = _context;
        hasNotchInScreen = false;
        notchHeight = 0;

        // Order matters because each probe overwrites hasNotchInScreen, so a later probe returning
        // false would erase an earlier hit. The nested checks stop at the first probe that sets it
        // true.
        hasNotchInScreenAndroidP();
        if (!hasNotchInScreen)
        {
            hasNotchInScreenHuaWei();
            if (!hasNotchInScreen)
            {
                hasNotchInScreenXiaomi();
                if (!hasNotchInScreen)
                {
                    hasNotchInScreenOPPO();
                    if (!hasNotchInScreen)
                        hasNotchInScreenVIVO();
                }
            }
        }
    }

    /**
     * Both getters return values fixed during construction and never re-probe.
     */
    public boolean getIsNotch()
    {
        return hasNotchInScreen;
    }
    public int getNotchHeight()
    {
        return notchHeight;
    }

    /**
     * 是否有凹槽，只适用于Android P
     */
    public void hasNotchInScreenAndroidP()
    {
        // The context must be an Activity. This cast and getWindow() run before the try, so any
        // other context throws out of the constructor.
        final View decorView = ((Activity)context).getWindow().getDecorView();
        if(decorView == null)
        {
            return ;
        }

        try
        {

            // Below API 28 this probe does nothing and the vendor probes decide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Root insets are null while the view is not attached, which is why construction
                // must follow setContentView. A null here leaves this probe reporting no notch.
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if(windowInsets == null)
                {
                    return ;
                }

                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                // A missing cutout throws here, the catch swallows it, and no notch is reported
                // by this probe.
                notchHeight = displayCutout.getSafeInsetTop();
                // Any cutout counts as a notch, even one whose top safe inset is 0.
                hasNotchInScreen = true;
                // 按比例缩放
                notchHeight = (int)(notchHeight * scale);

                return ;
            }
        }
        catch (Exception e)
        {
            return ;
        }
    }

    /**
     * 是否有凹槽，适用于华为
     */
    public void hasNotchInScreenHuaWei()
    {	
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotchInScreen = (boolean)get.invoke(HwNotchSizeUtil);

        }
        catch (ClassNotFoundException e)
        {
            Log.e("Notch HuaWei", "hasNotchInScreen ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            Log.e("Notch HuaWei", "hasNotchInScreen NoSuchMethodException");
        }
        catch (Exception e)
        {
            Log.e("Notch HuaWei", "hasNotchInScreen Exception");
        }
        // This runs only after a positive check. If the size lookup then fails, the notch is still
        // reported with notchHeight left at 0.
        if(hasNotchInScreen)
        {
	        try
	        {
	            ClassLoader cl = context.getClassLoader();
	            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
	            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
				int []ret = (int[])get.invoke(HwNotchSizeUtil);
	            // Index 1 of the returned array is taken as the raw height, so an array like {w,
	            // 100} ends as 59 after scaling.
	            notchHeight = ret[1];
	            notchHeight = (int)(notchHeight * scale);
	        }
	        catch (ClassNotFoundException e)
	        {
	            Log.e("Notch HuaWei", "getNotchSize ClassNotFoundException");
	        }
	        catch (NoSuchMethodException e)
	        {
	            Log.e("Notch HuaWei", "getNotchSize NoSuchMethodException");
	        }
	        catch (Exception e)
	        {
	            Log.e("Notch HuaWei", "getNotchSize Exception");
	        }
        }
    }

    /**
     * 是否有凹槽，适用于小米
     */
    public void hasNotchInScreenXiaomi()
    {
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            // The second argument is the default used when the property is unset, so only an
            // explicit value of 1 counts as a notch.
            params[0] = "ro.miui.notch";
            params[1] = 0;

            int result = (Integer) get.invoke(SystemProperties, params);
            hasNotchInScreen = (1 == result);
            if(hasNotchInScreen)
            {
                // The height comes from the framework dimen notch_height, halved and not scaled,
                // so 90 px gives 45. If the resource is missing, the notch is reported with height
                // 0.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0)
                    this.notchHeight = context.getResources().getDimensionPixelSize(resourceId) / 2;
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("Notch XiaoMi", "hasNotchInScreen ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            Log.e("Notch XiaoMi", "hasNotchInScreen NoSuchMethodException");
        }
        catch (IllegalAccessException e)
        {
            Log.e("Notch XiaoMi", "hasNotchInScreen IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            Log.e("Notch XiaoMi", "hasNotchInScreen IllegalArgumentException");
        }
        catch (InvocationTargetException e)
        {
            Log.e("Notch XiaoMi", "hasNotchInScreen InvocationTargetException");
        }
    }

    /**
     * 是否有凹槽，适用于OPPO
     */
    public void hasNotchInScreenOPPO() {

        try {

            // The feature flag alone decides the notch; the property below only supplies the
            // height.
            hasNotchInScreen =context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotchInScreen) {

                // The height is the number after the last comma of the last segment split on ']',
                // so "x]y,80" gives 80, scaled to 47. split drops trailing empty strings, so a
                // value ending in ']' uses the segment before it. An empty property makes parseInt
                // throw, and the catch leaves the notch reported with height 0.
                String[] strs = SystemProperties.get("ro.oppo.screen.heteromorphism").split("]");
                String[] xy = strs[strs.length - 1].split(",");
                notchHeight = Integer.parseInt(xy[xy.length - 1]);
                notchHeight = (int)(notchHeight * scale);
            }

        }catch(Exception e)
        {
            Log.e("Notch OPPO", "Error error.");
        }
    }
    /**
     * 是否有凹槽，适用于vivo
     */
    public void hasNotchInScreenVIVO()
    {
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport",int.class);
            hasNotchInScreen = (boolean)get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
		    if(hasNotchInScreen)
            {
                // A fixed 32 dp, converted to pixels and not scaled; at density 3.0 this is 96 px.
                notchHeight = dp2px(context, 32);
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("Notch VIVO", "hasNotchInScreen ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            Log.e("Notch VIVO", "hasNotchInScreen NoSuchMethodException");
        }
        catch (Exception e)
        {
            Log.e("Notch VIVO", "hasNotchInScreen Exception");
        }
    }
    /**
     * applyDimension returns a float and the cast truncates, so 32 dp at density 2.75 gives 88 px.
     */
    private static int dp2px(Context context, int dpValue)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties. Every caught failure
     * is logged and yields the empty string, which callers receive as the value.
     */
    public static class SystemProperties
    {
        public static String get(String propName)
        {
            String ret="";
            try
            {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method hideMethod = cls.getMethod("get", String.class);
                // An instance is made to serve as the invoke receiver; if that fails, the catch
                // returns "".
                Object receiver = cls.newInstance();

                ret =  (String)hideMethod.invoke(receiver, propName);
            }
            catch (ClassNotFoundException e)
            {
                Log.e("Error SystemProperties", "get error() ClassNotFoundException", e);
            }
            catch (NoSuchMethodException e)
            {
                Log.e("Error SystemProperties", "get error() NoSuchMethodException", e);
            }
            catch (InstantiationException e)
            {
                Log.e("Error SystemProperties", "get error() InstantiationException", e);
            }
            catch (IllegalAccessException e)
            {
                Log.e("Error SystemProperties", "get error() IllegalAccessException", e);
            }
            catch (IllegalArgumentException e)
            {
                Log.e("Error SystemProperties", "get error() IllegalArgumentException", e);
            }
            catch (InvocationTargetException e)
            {
                Log.e("Error SystemProperties", "get error() InvocationTargetException", e);
            }
            return ret;
        }
    }
}
