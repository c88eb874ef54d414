package com.altero.pugpigbolt;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test host's part of Android's media session service, which Robolectric leaves out (its
 * sessions reach no controller): each session that the app creates gets a record here, as the
 * system keeps one; a controller's transport controls reach the session's callback, and what the
 * session publishes (playback state, metadata, extras...) reaches its controllers' callbacks and
 * getters. With {@link Controller}, the framework's MediaController talks to that record as on a
 * device. Both are set in robolectric.properties, for every test and the start command.
 */
@Implements(MediaSessionManager.class)
public class MediaSessionService extends ShadowMediaSessionManager {

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        return new Record(callback).session;
    }

    /** Leaves the framework's MediaController as it is, so that it reaches its session's record. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    private static final class Record {
        private final ISessionCallback callback;
        private final Map<String, Object> published = new HashMap<>();
        private final List<ISessionControllerCallback> listeners = new ArrayList<>();
        private final Binder binder = new Binder();
        private final ISessionController controller = proxy(ISessionController.class, this::control);
        private final ISession session = proxy(ISession.class, this::publish);

        Record(ISessionCallback callback) {
            this.callback = callback;
        }

        /** The session's call setX(value, ...) keeps the value for getX and tells each listener onXChanged(value). */
        private Object publish(Method method, Object[] args) throws Exception {
            String name = method.getName();
            if (name.equals("getController")) return controller;
            if (name.equals("destroySession")) tell("onSessionDestroyed");
            if (name.startsWith("set")) {
                published.put("get" + name.substring(3), args[0]);
                tell("on" + name.substring(3) + "Changed", args[0]);
            }
            return nothing(method);
        }

        private void tell(String name, Object... args) throws Exception {
            Method changed = find(ISessionControllerCallback.class, name, args.length);
            if (changed == null) return;
            for (ISessionControllerCallback listener : new ArrayList<>(listeners)) changed.invoke(listener, args);
        }

        /** A controller's call: a command x(package, ...) goes to the session's callback as onX(package, pid, uid, ...). */
        private Object control(Method method, Object[] args) throws Exception {
            String name = method.getName();
            int count = (args == null) ? 0 : args.length;
            if (name.equals("registerCallback")) listeners.add((ISessionControllerCallback) args[1]);
            if (name.equals("unregisterCallback")) listeners.remove(args[0]);
            if (name.equals("getPackageName")) return RuntimeEnvironment.getApplication().getPackageName();
            Object value = published.get(name);
            if (method.getReturnType().isInstance(value)) return value;
            Method command = find(ISessionCallback.class, "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1), count + 2);
            if (command != null && args[0] instanceof String) {
                Object[] full = new Object[count + 2];
                full[0] = args[0];
                full[1] = Process.myPid();
                full[2] = Process.myUid();
                System.arraycopy(args, 1, full, 3, count - 1);
                command.invoke(callback, full);
            }
            return nothing(method);
        }

        private Object nothing(Method method) {
            Class<?> type = method.getReturnType();
            if (type == android.os.IBinder.class) return binder;
            return (type.isPrimitive() && type != void.class) ? Array.get(Array.newInstance(type, 1), 0) : null;
        }

        private static Method find(Class<?> type, String name, int parameters) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameters) return method;
            }
            return null;
        }

        private interface Call {
            Object run(Method method, Object[] args) throws Exception;
        }

        @SuppressWarnings("unchecked")
        private <T> T proxy(Class<T> type, Call call) {
            InvocationHandler handler = (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return type.getSimpleName() + "@" + System.identityHashCode(proxy);
                    default: return call.run(method, args);
                }
            };
            return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
        }
    }
}
