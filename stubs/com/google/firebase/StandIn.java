/*
 * Stand-in (not Firebase's code): shared machinery of the Firebase stand-ins in stubs/. Firebase is
 * served by no package registry. Each service keeps one in-memory state per running app (that is,
 * per Application object, so a Robolectric test starts empty), posts listeners on the main thread,
 * and maps plain Java objects to maps and back by their getters, setters and public fields the way
 * Firebase does, honouring @Exclude.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class StandIn {
    private static final Object NO_APP = new Object();
    private static final Map<Object, Map<Class<?>, Object>> STATE = new WeakHashMap<>();

    private StandIn() {
    }

    /** The one object of this type for the running app, made by the supplier on first use. */
    public static synchronized <T> T single(Class<T> type, Supplier<T> supplier) {
        Object app = ActivityThread.currentApplication();
        Map<Class<?>, Object> map = STATE.computeIfAbsent(app != null ? app : NO_APP, k -> new HashMap<>());
        Object value = map.get(type);
        if (value == null) {
            value = supplier.get();
            map.put(type, value);
        }
        return type.cast(value);
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // region POJO mapping

    /** Turns a value into maps, lists, strings, booleans, longs and doubles. */
    @SuppressWarnings("unchecked")
    public static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A Character becomes a one-letter string here; Firebase's object mapping rejects
        // Characters with an exception.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // Keys of any type are turned into strings here; Firebase's object mapping rejects maps
        // whose keys are not strings.
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<Object>) value) {
                list.add(toPlain(o));
            }
            return list;
        }
        // Arrays become lists here; Firebase's object mapping rejects arrays with an exception and
        // asks for lists instead.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(toPlain(java.lang.reflect.Array.get(value, i)));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        Class<?> type = value.getClass();
        try {
            for (Method m : type.getMethods()) {
                String name = getterName(m);
                if (name != null && !excluded(m) && !excludedField(type, name)) {
                    map.put(name, toPlain(m.invoke(value)));
                }
            }
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !excluded(f)) {
                    map.put(f.getName(), toPlain(f.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + type.getName(), e);
        }
        return map;
    }

    /** Turns a plain value back into the given type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromPlain(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw == Long.class || raw == long.class) {
            return ((Number) value).longValue();
        }
        if (raw == Integer.class || raw == int.class) {
            return ((Number) value).intValue();
        }
        if (raw == Double.class || raw == double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return ((Number) value).floatValue();
        }
        if (raw == Short.class || raw == short.class) {
            return ((Number) value).shortValue();
        }
        if (raw == Boolean.class || raw == boolean.class || raw == Date.class || raw.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) {
            return value;
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, value.toString());
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), fromPlain(e.getValue(), args[args.length - 1]));
            }
            return map;
        }
        if (List.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
            Collection<Object> items = value instanceof Map ? ((Map<String, Object>) value).values() : (Collection<Object>) value;
            List<Object> list = new ArrayList<>();
            for (Object o : items) {
                list.add(fromPlain(o, args[0]));
            }
            return list;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                setProperty(bean, e.getKey(), e.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + raw.getName(), e);
        }
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        Class<?> type = bean.getClass();
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().startsWith("set") && !Modifier.isStatic(m.getModifiers())
                    && propertyName(m.getName().substring(3)).equals(name) && !excluded(m)) {
                m.invoke(bean, fromPlain(value, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()) && !excluded(f)) {
                    f.setAccessible(true);
                    f.set(bean, fromPlain(value, f.getGenericType()));
                    return;
                }
            }
        }
    }

    private static String getterName(Method m) {
        if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                || m.getReturnType() == void.class || m.isBridge()) {
            return null;
        }
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) {
            return propertyName(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return propertyName(n.substring(2));
        }
        return null;
    }

    /** "WCnt" and "wCnt" give "wCnt", "URL" gives "url": the leading capitals are lowered. */
    private static String propertyName(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            if (i > 0 && i + 1 < chars.length && Character.isLowerCase(chars[i + 1])) {
                break;
            }
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean excludedField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) || f.getName().equals("is" + name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1))) {
                    return excluded(f);
                }
            }
        }
        return false;
    }

    private static boolean excluded(java.lang.reflect.AnnotatedElement element) {
        for (Annotation a : element.getAnnotations()) {
            String n = a.annotationType().getName();
            if (n.equals("com.google.firebase.firestore.Exclude") || n.equals("com.google.firebase.database.Exclude")) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }
    // endregion
}
