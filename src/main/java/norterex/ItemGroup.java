/*
 * Collects layout cells in insertion order and iterates over their controls, cell by cell, through
 * ControlIterator.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ItemGroup {

    private final Collection entries = new ArrayList<>(4);

    Iterator iterator() {
        return new ControlIterator(this.entries);
    }

    void add(@NotNull LayoutCell cell) {
        this.entries.add(cell);
    }
}
