/*
 * Stand-in for the Weex SDK, which no registry serves (see README): only what the app calls, with
 * the SDK's names. It runs no JS.
 */
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();

    /**
     * Always returns true, even for a null name or class, where the Weex SDK returns false.
     */
    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    /**
     * Stand-in only, in place of the JS bridge: what a page's weex.requireModule(moduleName)
     * .methodName(args) does. Makes the registered module for the page's instance and calls its
     * JSMethod of that name and arity; what the method throws comes out as it is.
     */
    public static Object callModuleMethod(WXSDKInstance instance, String moduleName,
                                          String methodName, Object... args) throws Exception {
        Class<? extends WXModule> moduleClass = sModules.get(moduleName);
        WXModule module = moduleClass.newInstance();
        module.mWXSDKInstance = instance;
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }
}
