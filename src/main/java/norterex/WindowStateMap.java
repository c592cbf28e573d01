/*
 * Keeps WindowState objects by string key, creating one on first lookup, and saves or loads the
 * whole map under an id prefix. save writes the sorted key list under the id followed by .keys,
 * and each state under the id followed by .value. and the key. load reads the key set back, clears
 * the map and restores each entry, dropping keys whose state cannot be read.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class WindowStateMap implements WindowStateProvider {

    private final Map states = new HashMap();

    public WindowStateMap() {
    }

    @Override
    @NotNull
    public WindowState get(@NotNull String key) {
        WindowState result = (WindowState) this.states.get(key);
        if (result == null) {
            result = new WindowState();
            this.states.put(key, result);
        }
        return result;
    }

    @Override
    @NotNull
    public WindowState get(@NotNull String key, int defaultWidth) {
        // The default height follows the golden ratio, e.g. width 1618 gives height 1000 and width
        // 800 gives 494.
        return get(key, defaultWidth, defaultWidth * 1000 / 1618);
    }

    @Override
    @NotNull
    public WindowState get(@NotNull String key, int defaultWidth, int defaultHeight)
    {
        WindowState result = (WindowState) this.states.get(key);
        // Defaults apply only when the key is new; an existing state is returned untouched. The
        // default size is recorded at scaling 1.
        if (result == null) {
            result = new WindowState();
            result.setRawSize(defaultWidth, defaultHeight, 1);
            this.states.put(key, result);
        }
        return result;
    }

    /*
     * Persistence
     */

    public void save(@NotNull String id, @NotNull ValueWriter rx) throws DataException {
        List keys = new ArrayList(this.states.keySet());
        // Sorting keeps the written key order stable between saves.
        Collections.sort(keys);

        rx.putCollection(id + ".keys", keys);
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            rx.putPersistable(id + ".value." + key,
                (Persistable) this.states.get(key));
        }
    }

    public void load(@NotNull String id, @NotNull ValueReader rv) throws DataException {
        Set keys = new HashSet();
        rv.getSet(id + ".keys", keys);

        this.states.clear();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            WindowState windowState = (WindowState) rv.getPersistable(
                id + ".value." + key, null);
            // Keys without a readable state are skipped, so a later get creates a fresh state for
            // them.
            if (windowState != null) {
                this.states.put(key, windowState);
            }
        }
    }
}
