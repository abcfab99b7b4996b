/*
 * Checks UIKeyValueSet, which stores string settings in SharedPreferences and calls listeners
 * registered per key. Robolectric supplies the Application context the store needs. The tests
 * cover which writes reach listeners, how often they are called, how removal works, and how
 * setInitKey leaves stored values alone.
 */
package application;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UIKeyValueSetTest {

    /** The preference listener rules: only a real change of an existing key is heard, once per registration, until removed. */
    @Test
    public void listenersHearOnlyRealChangesOfTheirKey() {
        UIKeyValueSet set = new UIKeyValueSet(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                heard.add(key + "=" + prefs.getString(key, null));
            }
        };
        // Adding the same listener twice for one key registers it twice, so one change calls it
        // twice.
        set.addOnSetValueChangeListenerForKey("Color", listener);
        set.addOnSetValueChangeListenerForKey("Color", listener);
        set.addOnSetValueChangeListenerForKey("Size", listener);

        // Creating the key with "red" is not heard, because only changes to an existing key are
        // reported. Per the assertion below, "red" to "RED" is not heard either.
        set.writeAppSetPreferences("Color", "red");
        set.writeAppSetPreferences("Color", "RED");
        assertEquals("RED", set.readAppSetPreferences("Color"));
        assertEquals(0, heard.size());

        set.writeAppSetPreferences("Color", "blue");
        // Two entries appear because of the double registration; the "Size" registration is not
        // called for a "Color" write.
        assertEquals("[Color=blue, Color=blue]", heard.toString());

        heard.clear();
        // One removal takes away one of the two registrations, so after "green" the listener is
        // called once.
        set.removeOnSetValueChangeListenerForKey("Color", listener);
        set.writeAppSetPreferences("Color", "green");
        assertEquals("[Color=green]", heard.toString());
    }

    /** setInitKey gives a default only to a key never written, so a user's setting survives a restart. */
    @Test
    public void initKeyKeepsAStoredValue() {
        UIKeyValueSet set = new UIKeyValueSet(RuntimeEnvironment.getApplication());
        // A boolean default is stored and read back as the string "false".
        set.setInitKey("Wifi", false);
        assertEquals("false", set.readAppSetPreferences("Wifi"));
        set.writeAppSetPreferences("Wifi", "true");
        // The key now holds "true", so this second default is ignored.
        set.setInitKey("Wifi", false);
        assertEquals("true", set.readAppSetPreferences("Wifi"));
    }

    /** A listener that removes itself while it is told of a change: the next listener is still told and the write succeeds. */
    @Test
    public void listenerMayRemoveItselfWhileTold() {
        final UIKeyValueSet set = new UIKeyValueSet(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<String>();
        set.addOnSetValueChangeListenerForKey("Color", new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                heard.add("once");
                set.removeOnSetValueChangeListenerForKey(key, this);
            }
        });
        set.addOnSetValueChangeListenerForKey("Color", new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                heard.add("always");
            }
        });
        // This first write creates the key, so no listener is called yet.
        set.writeAppSetPreferences("Color", "red");
        // During this change the first listener removes itself; the second is still called and the
        // write returns true.
        assertTrue(set.writeAppSetPreferences("Color", "blue"));
        assertTrue(set.writeAppSetPreferences("Color", "green"));
        // "once" appears a single time because its listener was gone before the "green" write.
        assertEquals("[once, always, always]", heard.toString());
    }
}
