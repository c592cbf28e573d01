/*
 * Keeps a node's child list under the object's monitor, so snapshots and type-based replacement
 * never interleave.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class NodeList implements TreeItem2 {
    private final List items = new ArrayList();

    @NotNull
    public final synchronized List getItems() {
        return Collections.unmodifiableList(new ArrayList(this.items));
    }

    /**
     * Drops every item that is an instance of type, subclasses included, then appends the
     * replacements at the end; e.g. [A1,B1,A2] with [A3] for A gives [B1,A3].
     */
    public final synchronized void replaceOfType(@NotNull List replacements, @NotNull Class type) {
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            Object item = iterator.next();
            if (type.isInstance(item)) {
                iterator.remove();
            }
        }

        this.items.addAll(replacements);
    }
}
