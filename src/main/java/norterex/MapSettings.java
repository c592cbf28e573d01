package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link Settings} that stores the settings
 * in a map.
 */
public final class MapSettings extends Settings {
    private final Map values;

    /**
     * Create a new, empty instance.
     */
    public MapSettings() {
        values = new HashMap();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getString(@NotNull String name, @Nullable String defaultValue) {
        String value = (String) values.get(name);

        return value != null ? value : defaultValue;
    }

    /** {@inheritDoc} */
    @Override
    public void setString(@NotNull String name, @Nullable String value) {
        // Storing null removes the key, so values never holds null.
        if (value != null) {
            values.put(name, value);
        } else {
            values.remove(name);
        }
    }

    /**
     * Remove all values.
     */
    public void clear() {
        values.clear();
    }

    /**
     * Store all values using the given <code>writer</code>.
     *
     * @param writer writer - not <code>null</code>
     * @throws DataException with storing error(s)
     */
    public void save(ValueWriter writer) throws DataException {
        List names = new ArrayList(values.keySet());

        Collections.sort(names);

        // Nothing is written when the map is empty, so not even a key list is stored.
        if (names.size() > 0) {
            writer.putCollection("primitives.stringKeys", names);

            for (Iterator I = names.iterator(); I.hasNext();) {
                String name = (String) I.next();

                writer.putString("primitives.strings." + name, (String) values.get(name));
            }
        }
    }

    /**
     * Load all values using the given <code>reader</code>.
     *
     * @param reader reader - not <code>null</code>
     * @throws DataException with loading error(s)
     */
    public void load(ValueReader reader) throws DataException {
        List names = new ArrayList();

        // getCollection fills names. The loops below reuse the same list for each key family.
        reader.getCollection("primitives.stringKeys", names);

        for (Iterator I = names.iterator(); I.hasNext();) {
            String name = (String) I.next();
            String value = reader.getString("primitives.strings." + name, (String) null);

            // A stored null value is put directly into the map. This is the only path that can put
            // a null into values.
            values.put(name, value);
        }

        reader.getCollection("primitives.booleanKeys", names);

        for (Iterator I = names.iterator(); I.hasNext();) {
            String name = (String) I.next();
            boolean value = reader.getBoolean("primitives.booleans." + name, false);
            setBoolean(name, value);
        }

        reader.getCollection("primitives.intKeys", names);

        for (Iterator I = names.iterator(); I.hasNext();) {
            String name = (String) I.next();
            int value = reader.getInt("primitives.ints." + name, 0);
            setInt(name, value);
        }
    }
}
