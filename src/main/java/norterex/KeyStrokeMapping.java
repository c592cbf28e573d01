/*
 * Holds user-chosen key strokes that override the registered defaults, and persists them as a
 * sorted list of id and key stroke bindings under one list key. register tells the DefaultRegistry
 * how to construct this class and AcceleratorBinding from their names. Both readFrom and setAll
 * replace the whole map.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Contains updated key-strokes for actions. */
public final class KeyStrokeMapping implements Persistable {
    public static void register(DefaultRegistry registry) {
        registry.register("KeyStrokes", KeyStrokeMapping.class, KeyStrokeMapping::new);
        registry.register("KeyStroke", AcceleratorBinding.class, AcceleratorBinding::new);
        registry.registerName("Accelerators");
        registry.registerName("Accelerator");
    }

    private final Map keyStrokes = new HashMap();

    @Nullable
    public Accelerator keyStrokeOf(ActionId id, @Nullable Accelerator originalAccelerator) {
        // getOrDefault returns a stored null as is, so an id mapped to null yields null and
        // overrides a non-null default.
        return (Accelerator) keyStrokes.getOrDefault(id, originalAccelerator);
    }

    public void setAll(@NotNull Map keyStrokes) {
        this.keyStrokes.clear();
        this.keyStrokes.putAll(keyStrokes);
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        List data = new ArrayList(keyStrokes.size());

        Map.Entry entry;
        for (Iterator i = keyStrokes.entrySet().iterator(); i.hasNext(); data.add(new AcceleratorBinding((ActionId) entry.getKey(), (Accelerator) entry.getValue()))) {
            entry = (Map.Entry) i.next();
        }

        // Sorting by id value makes the written order independent of HashMap iteration order;
        // compareNullable deals with null values.
        data.sort((Comparator<AcceleratorBinding>) (a, b) -> {
            return Comparisons.compareNullable((Comparable) a.getIdentifier().getValue(), (Comparable) b.getIdentifier().getValue());
        });

        writer.putList("id-keystroke-mapping", data);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        List data = new ArrayList();
        reader.getList("id-keystroke-mapping", data);

        // Existing overrides are dropped before loading; if an id appears twice, the later binding
        // wins.
        keyStrokes.clear();
        for (Iterator i = data.iterator(); i.hasNext();) {
            AcceleratorBinding binding = (AcceleratorBinding) i.next();
            keyStrokes.put(binding.getIdentifier(), binding.getKeyStroke());
        }
    }
}
