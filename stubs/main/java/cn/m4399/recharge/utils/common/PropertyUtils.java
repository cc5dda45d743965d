package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Stand-in for the recharge SDK's key-value store (not served by any registry): one store per group
 * and name, kept in the app's private storage.
 */
public class PropertyUtils {
    private SharedPreferences store;

    public PropertyUtils(Context context, String group, String name) {
        store = context.getSharedPreferences(group + "_" + name, Context.MODE_PRIVATE);
    }

    public String getProperty(String key) {
        return getProperty(key, null);
    }

    public String getProperty(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public void setProperty(String key, String value) {
        store.edit().putString(key, value).commit();
    }

    public void setProperties(Map<String, String> values) {
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
