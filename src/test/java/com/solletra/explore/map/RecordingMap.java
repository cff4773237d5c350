package com.solletra.explore.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A GoogleMap over an engine that records the markers placed on it. The real engine is loaded from
 * the Google Play services app, which Robolectric has not, so a MapView there never hands over a
 * map: the test hands over this one. Its camera shows the whole world at zoom 20.
 */
final class RecordingMap implements InvocationHandler {

    /** The markers placed, by the engine's object for each. */
    final Map<Object, MarkerOptions> markers = Collections.synchronizedMap(new IdentityHashMap<>());
    private Object markerClickListener;
    private Class<?> markerClickListenerType;

    GoogleMap map() {
        return new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class, this));
    }

    /** A tap on the marker, as the engine tells it to the map's listener. */
    void click(Object marker) throws Exception {
        for (Method method : markerClickListenerType.getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(marker)
                    && method.getReturnType() == boolean.class) {
                method.invoke(markerClickListener, marker);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "addMarker":
                Object marker = proxy(method.getReturnType(), this::marker);
                markers.put(marker, (MarkerOptions) args[0]);
                return marker;
            case "setOnMarkerClickListener":
                markerClickListener = args[0];
                markerClickListenerType = method.getParameterTypes()[0];
                return null;
            case "getCameraPosition":
                return CameraPosition.fromLatLngZoom(new LatLng(0, 0), 20);
            case "getProjection":
                return proxy(method.getReturnType(), (projection, asked, values) -> {
                    LatLng corner = new LatLng(0, 0);
                    return "getVisibleRegion".equals(asked.getName()) ? new VisibleRegion(corner, corner, corner, corner,
                            new LatLngBounds(new LatLng(-85, -179.9), new LatLng(85, 179.9))) : nothing(asked);
                });
            default:
                return nothing(method);
        }
    }

    /** A marker of the engine: its position, and equality (and hash) by identity. */
    private Object marker(Object marker, Method method, Object[] args) {
        if (method.getName().equals("getPosition")) {
            return markers.get(marker).getPosition();
        }
        if (method.getReturnType() == int.class && args == null) {
            return System.identityHashCode(marker);
        }
        if (method.getReturnType() == boolean.class && args != null && args.length == 1) {
            return marker == args[0];
        }
        return method.getReturnType() == String.class ? "m" + System.identityHashCode(marker) : nothing(method);
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(RecordingMap.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object nothing(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
    }
}
