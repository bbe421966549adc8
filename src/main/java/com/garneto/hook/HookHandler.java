/*
 * An InvocationHandler for java.lang.reflect.Proxy that forwards every call to mBase by
 * reflection.
 */
package com.garneto.hook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Passes every call on to the wrapped object; subclasses alter the results they need.
 */
public class HookHandler implements InvocationHandler {
    /**
     * protected so subclasses can read the target or swap it.
     */
    protected Object mBase;

    public HookHandler(Object base) {
        mBase = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(mBase, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception rather than the reflective wrapper, so proxy
            // callers see what the wrapped object threw.
            throw e.getTargetException();
        }
    }
}
