// Stand-in for the reading engine's options: one named value (Boolean, Integer, String, an enum or a
// ZLColor) kept in the engine's SharedPreferences, with a default used until it is set.
package org.geometerplus.zlibrary.core.options;

import android.content.SharedPreferences;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Keeps one named value in the engine's SharedPreferences, choosing the getter and setter by the
 * runtime type of the default or of the value set; the default stands until the name is stored.
 */
public class ZLOption<T> {
    private final String myName;
    private final T myDefault;

    public ZLOption(String name, T defaultValue) {
        myName = name;
        myDefault = defaultValue;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public T getValue() {
        ZLibrary lib = ZLibrary.Instance();
        SharedPreferences p = lib == null ? null : lib.prefs();
        if (p == null || !p.contains(myName)) {
            return myDefault;
        }
        Object d = myDefault;
        if (d instanceof Boolean) {
            return (T) Boolean.valueOf(p.getBoolean(myName, false));
        } else if (d instanceof Integer) {
            return (T) Integer.valueOf(p.getInt(myName, 0));
        } else if (d instanceof ZLColor) {
            return (T) new ZLColor(p.getInt(myName, 0));
        } else if (d instanceof Enum) {
            return (T) Enum.valueOf(((Enum) d).getDeclaringClass(), p.getString(myName, null));
        }
        return (T) p.getString(myName, null);
    }

    public void setValue(T value) {
        SharedPreferences.Editor e = ZLibrary.Instance().prefs().edit();
        if (value == null) {
            e.remove(myName);
        } else if (value instanceof Boolean) {
            e.putBoolean(myName, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(myName, (Integer) value);
        } else if (value instanceof ZLColor) {
            e.putInt(myName, ((ZLColor) value).intValue());
        } else {
            e.putString(myName, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        }
        e.apply();
    }
}
