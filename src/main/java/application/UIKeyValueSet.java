/*
 * Wraps one private SharedPreferences file, named after UIApplication.PackageName, as a string
 * key-value store with change listeners per key. Every value is written and read as a string.
 * writeAppSetPreferences compares the new value with the stored one. When they differ, it calls
 * the listeners registered for that key through addOnSetValueChangeListenerForKey. Those listeners
 * live only in this object's map, not in SharedPreferences.
 */
package application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIKeyValueSet {
    private Context context = null;

    private SharedPreferences sharedPreferences = null;

    /**
     * Listeners per key. A key's list stays in the map, possibly empty, after its listeners are
     * removed.
     */
    private Map<String, List<OnSharedPreferenceChangeListener>> mapOnChange;

    /**
     * Key under which this setting is stored in the preferences file.
     */
    public static final String IsOnlyWiFiUploadAndDownload = "AppSet_IsOnlyWiFiUploadAndDownload";

    public UIKeyValueSet(Context context) {
        this.mapOnChange = new HashMap<String, List<OnSharedPreferenceChangeListener>>();
        this.context = context;

        this.sharedPreferences = context
                .getSharedPreferences(UIApplication.PackageName, Context.MODE_PRIVATE);

        init();
    }


    public void init() {

    }

    /**
     * Writes the default, as a string, only when the key is absent, so a null default is stored as
     * "null". No listener fires, because the key did not exist yet.
     */
    public void setInitKey(String key, Object defaultValue) {
        if (!sharedPreferences.contains(key)) {
            writeAppSetPreferences(key, defaultValue + "");
        }
    }

    /**
     * 添加key值改变监听
     *
     * @param key
     * @param listener
     * @return
     */
    public OnSharedPreferenceChangeListener addOnSetValueChangeListenerForKey(String key,
                                                                              OnSharedPreferenceChangeListener listener) {
        // The same listener may be added twice and is then called twice per change.
        if (mapOnChange.containsKey(key)) {
            List<OnSharedPreferenceChangeListener> listOnChange = mapOnChange.get(key);
            listOnChange.add(listener);
        } else {
            List<OnSharedPreferenceChangeListener> listOnChange = new ArrayList<OnSharedPreferenceChangeListener>();
            listOnChange.add(listener);
            mapOnChange.put(key, listOnChange);
        }
        return listener;
    }

    /**
     * 移除key值改变监听
     *
     * @param key
     * @param listener
     */
    public void removeOnSetValueChangeListenerForKey(String key,
                                                     OnSharedPreferenceChangeListener listener) {
        if (mapOnChange.containsKey(key)) {
            List<OnSharedPreferenceChangeListener> listOnChange = mapOnChange.get(key);
            if (listOnChange != null && listOnChange.contains(listener)) {
                // List.remove drops only the first occurrence of a listener that was added more
                // than once.
                listOnChange.remove(listener);
            }
        }
    }

    /**
     * save set of application
     *
     * @param key
     * @param value
     */
    public boolean writeAppSetPreferences(String key, String value) {
        // Listeners fire only when the key already existed and the new value differs ignoring
        // case. So a first write, or a change from "abc" to "ABC", is saved without notifying
        // anyone. Any exception, including one thrown by a listener after commit, is logged and
        // returns false, though the value may already be saved.
        boolean result = true;
        try {
            List<OnSharedPreferenceChangeListener> listOnChange = null;
            if (sharedPreferences.contains(key)) {
                String vlaue_temp = readAppSetPreferences(key);
                if (!vlaue_temp.equalsIgnoreCase(value)
                        && mapOnChange.containsKey(key)) {
                    listOnChange = mapOnChange.get(key);
                }
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);

            editor.commit();

            // Listeners run synchronously on the caller's thread, after commit has returned, over a
            // copy of the list, so a listener may remove itself.
            if (listOnChange != null && listOnChange.size() > 0) {
                for (OnSharedPreferenceChangeListener item : new ArrayList<OnSharedPreferenceChangeListener>(listOnChange)) {
                    item.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
            result = false;
        }

        return result;
    }

    /**
     * get set of application
     *
     * @param key
     */
    public String readAppSetPreferences(String key) {
        // Returns null when the key is missing or the read fails, for example when the stored
        // value is not a string.
        String value = null;
        try {
            value = sharedPreferences.getString(key, null);
        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
        }
        return value;
    }

    /**
     * get all of the key value
     */
    public Map<String, ?> getAllKeyValueResult() {
        if (sharedPreferences != null)
            return sharedPreferences.getAll();
        return null;
    }
}
