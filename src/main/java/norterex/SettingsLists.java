/*
 * Stores a string list in Settings as a count under key.count plus one entry per index under
 * key.0, key.1 and so on; readList reads the count back and collects each indexed value.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingsLists {
    public static void readList(String key, boolean includeNullValues, Settings settings, List result) {
        result.clear();
        int count = settings.getInt(countKey(key), 0);

        for (int I = 0; I < count; I++) {
            String value = settings.getString(indexKey(key, I), null);
            // Null entries are skipped unless includeNullValues is set, so the result can be
            // shorter than the count.
            if (includeNullValues || (value != null)) {
                result.add(value);
            }
        }
    }

    public static void writeList(String key, List values, Settings settings) {
        String countKey = countKey(key);
        // The old count is read before writing so that leftover entries past the new end can be
        // removed; e.g. writing 2 values over a stored count of 5 removes key.2 through key.4.
        int valuesCountStored = settings.getInt(countKey, 0);
        int valuesStartIndex = 0;

        // write values
        for (Iterator I = values.iterator(); I.hasNext(); valuesStartIndex++) {
            String value = (String) I.next();
            settings.setString(indexKey(key, valuesStartIndex), value);
        }

        // delete values that are no longer in list
        for (int I = valuesStartIndex; I < valuesCountStored; I++) {
            settings.remove(indexKey(key, I));
        }

        // set values count
        settings.setInt(countKey, values.size());
    }

    @NotNull private static String countKey(String key) {
        String result = key + ".count";
        return result;
    }

    @NotNull private static String indexKey(String key, int i) {
        String result = key + "." + i;
        return result;
    }
}
