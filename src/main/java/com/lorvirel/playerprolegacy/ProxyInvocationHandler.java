/*
 * Backs a dynamic proxy that forwards every non-Object method call to the player handler as
 * message 10, with the first argument as arg1. hashCode, equals and toString are answered from
 * object identity, so the proxy acts as a plain object.
 */
package com.lorvirel.playerprolegacy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class ProxyInvocationHandler implements InvocationHandler {
    final MediaPlaybackService service;

    ProxyInvocationHandler(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final Object invoke(Object proxy, Method method,
            Object[] args) {
        String name = method.getName();
        Object result;
        if (name.equals("hashCode"))
            result = Integer.valueOf(System.identityHashCode(proxy));
        else if (name.equals("equals"))
            if (proxy == args[0]) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        else if (name.equals("toString")) {
            result = proxy.getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(proxy));
        } else {
            // Any other proxied call is forwarded to the player handler with its int argument
            int argument = ((Integer) args[0]).intValue();
            // Every forwarded call must have an Integer first argument; a call with no arguments
            // or another type throws here.
            this.service.playerHandler.obtainMessage(10, argument, 0).sendToTarget();
            result = null;
        }
        return result;
    }
}
