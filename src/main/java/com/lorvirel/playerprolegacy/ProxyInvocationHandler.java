package com.lorvirel.playerprolegacy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Backs a dynamic proxy: Object methods use identity semantics, and every other call is posted to
 * the player handler.
 */
final class ProxyInvocationHandler implements InvocationHandler {
    final MediaPlaybackService service;

    ProxyInvocationHandler(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final Object invoke(Object paramProxy, Method paramMethod,
            Object[] paramArrayOfObject) {
        String str = paramMethod.getName();
        Object localObject;
        if (str.equals("hashCode"))
            localObject = Integer.valueOf(System.identityHashCode(paramProxy));
        else if (str.equals("equals"))
            if (paramProxy == paramArrayOfObject[0]) {
                localObject = Boolean.TRUE;
            } else {
                localObject = Boolean.FALSE;
            }
        else if (str.equals("toString")) {
            localObject = paramProxy.getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(paramProxy));
        } else {
            // Any other proxied call is forwarded to the player handler with its int argument
            int i = ((Integer) paramArrayOfObject[0]).intValue();
            this.service.playerHandler.obtainMessage(10, i, 0).sendToTarget();
            localObject = null;
        }
        return localObject;
    }
}
