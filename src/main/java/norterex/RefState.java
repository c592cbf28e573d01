/*
 * Collects visibility flags per item and state flags per group in two HashMaps. Callers read them
 * through read-only views of the live maps, so later writes show through. A group's state may be
 * stored as null, while item flags are always true or false.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefState {
    private final Map<TreeItem2, Boolean> itemStates = new HashMap();
    private final Map<GroupItem, Boolean> refStates = new HashMap();

    /**
     * Package-private constructor, so instances come from within this package.
     */
    RefState() {
    }

    @NotNull
    public Map itemStateMap() {
        final Map map = Collections.unmodifiableMap(this.itemStates);
        if (map == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return map;
        }
    }

    @NotNull
    public Map refStateMap() {
        final Map map = Collections.unmodifiableMap(this.refStates);
        if (map == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return map;
        }
    }

    public void setRefState(@NotNull GroupItem ref, @Nullable Boolean state) {
        if (ref == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A null state is stored as an entry, so containsKey tells it apart from a group never
            // set.
            this.refStates.put(ref, state);
        }
    }

    public void setItemState(@NotNull TreeItem2 item, boolean value) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.itemStates.put(item, value);
        }
    }
}
