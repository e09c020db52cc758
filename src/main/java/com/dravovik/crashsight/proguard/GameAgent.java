/*
 * Lets a game engine report its own error: a() finds the engine's current Activity through
 * reflection, falls back to the stored Context, and hands the arguments to a ReportTask run on a
 * new named thread. The Activity lookup tries Unity, Cocos2d-x, UE4 and Unreal in that order and
 * keeps the result in a weak reference for later calls. ReflectUtil turns every reflection failure
 * into null, so a missing engine just moves the lookup on to the next one.
 */
package com.dravovik.crashsight.proguard;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GameAgent {

    /**
     * Not final; prefixed() restores it when it is null.
     */
    private static String PACKAGE_PREFIX = "com.dravovik.crashsight";
    private static boolean initialized;
    private static int level;
    private static WeakReference<Activity> activityRef;
    /**
     * Read only as the fallback Context when no engine Activity is found; held weakly, so it does
     * not keep the Context alive.
     */
    private static WeakReference<Context> contextRef;

    /**
     * The engine's report of its own error: text is the error's text (message, then the stack),
     * waitForUpload asks to wait for the upload, errorName names the error. The report runs on its
     * own thread; false when that thread cannot start.
     */
    public static boolean a(String text, boolean waitForUpload, Object errorName) {
        Activity activity = findActivity();
        Context context = activity != null ? activity : (contextRef != null ? contextRef.get() : null);
        // The report runs off the calling thread, so this returns before the report is posted.
        return CrashUtils.startNamedThread(new ReportTask(waitForUpload, errorName, context, text), "CrashSight-GameAgent") != null;
    }

    /** The engine's current Activity, found once and then kept. */
    private static Activity findActivity() {
        // The cached Activity is used while it is still alive; once it has been collected, the
        // engines are probed again.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            activity = findUnityActivity();
        }
        if (activity == null) {
            activity = findCocosActivity();
        }
        if (activity == null) {
            activity = findUe4Activity();
        }
        if (activity == null) {
            activity = findUnrealActivity();
        }
        if (activity != null) {
            // Refreshed after each successful lookup, so the newest Activity found is the one
            // kept.
            activityRef = new WeakReference<Activity>(activity);
        }
        return activity;
    }

    private static Activity findUnityActivity() {
        try {
            // currentActivity is a static field, hence the null target.
            Object unityPlayer = ReflectUtil.getField("com.unity3d.player.UnityPlayer", "currentActivity", null);
            if ((unityPlayer != null) && (unityPlayer instanceof Activity)) {
                return (Activity) unityPlayer;
            }
        } catch (Exception e) {
            // Reached only for exceptions that getField does not catch itself, such as a runtime
            // exception from setAccessible.
            Log.w("[CrashSight-GameAgent]", "Failed to get activity of Unity.");
        }
        return null;
    }

    private static Activity findCocosActivity() {
        try {
            Object cocosActivity =
                    ReflectUtil.invokeStatic("org.cocos2dx.lib.Cocos2dxActivity", "getContext", null,
                            new Class[0]);
            if (cocosActivity != null && cocosActivity instanceof Activity) {
                return (Activity) cocosActivity;
            }
        } catch (Exception e) {
            Log.w("[CrashSight-GameAgent]", "Failed to get activity of Cocos.");
        }
        return null;
    }

    private static Activity findUe4Activity() {
        try {
            Object ue4Activity =
                    ReflectUtil.invokeStatic("com.epicgames.ue4.GameActivity", "Get", null,
                            new Class[0]);
            if (ue4Activity != null && ue4Activity instanceof Activity) {
                return (Activity) ue4Activity;
            }
        } catch (Exception e) {
            Log.w("[CrashSight-GameAgent]", "Failed to get activity of Unreal.");
        }
        return null;
    }

    private static Activity findUnrealActivity() {
        try {
            Object unrealActivity =
                    ReflectUtil.invokeStatic("com.epicgames.unreal.GameActivity", "Get", null, new Class[0]);
            if (unrealActivity != null && unrealActivity instanceof Activity) {
                return (Activity) unrealActivity;
            }
        } catch (Exception e) {
            Log.w("[CrashSight-GameAgent]", "Failed to get activity of Unreal.");
        }
        return null;
    }

    public static void setLevel(int value) {
        level = value;
    }

    /* Prepends the package prefix to the given name. */
    static String prefixed(String name) {
        StringBuilder builder = new StringBuilder();
        if (PACKAGE_PREFIX == null) {
            PACKAGE_PREFIX = "com.dravovik.crashsight";
        }
        // For example, "Foo" gives "com.dravovik.crashsight.Foo".
        return builder.append(PACKAGE_PREFIX).append(".").append(name).toString();
    }

    static final class ReflectUtil {
        /**
         * getDeclaredField finds only fields declared by that class itself, not inherited ones.
         * setAccessible opens private fields, and a null target reads a static field. Returns null
         * when the class or field is missing or access fails.
         */
        private static Object getField(String className, String fieldName, Object target) {
            try {
                Field declaredField = Class.forName(className).getDeclaredField(fieldName);
                declaredField.setAccessible(true);
                return declaredField.get(target);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        private static Object invokeStatic(String className, String methodName, Object[] args,
                                           Class<?>... paramTypes) {
            try {
                Method declaredMethod = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
                declaredMethod.setAccessible(true);
                // A null args array is accepted for a method with no parameters. An exception
                // thrown inside the method arrives as InvocationTargetException and, like every
                // other failure, becomes null, so callers cannot tell a missing engine from one
                // that threw.
                return declaredMethod.invoke(null, args);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
