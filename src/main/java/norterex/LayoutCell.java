/*
 * Holds one cell of a grid layout: a fixed size, a StretchMode, and lazily created lists of SWT
 * controls and nested GridLayoutHelper groups. A cell built with a parent ItemGroup registers
 * itself with that group in the constructor, and iterateComponents then walks the group instead of
 * the cell's own controls.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LayoutCell {

    private final int               size;
    private final ItemGroup parent;

    private       StretchMode       stretch;
    private       List              components;
    private       List              children;


    public LayoutCell(int size, @NotNull StretchMode stretch, @Nullable ItemGroup parent) {
        this.size = size;
        this.stretch = stretch;
        this.parent = parent;

        // The cell is added to the group before construction ends, so the group sees it while
        // components and children are still unset.
        if (parent != null)
            parent.add(this);
    }


    public String toString() {
        return "size = " + size + ", stretch = " + stretch + ", components = " + components;
    }


    // Accessors

    public int getSize() {
        return size;
    }

    public StretchMode getStretch() {
        return stretch;
    }


    // Component management API

    public Iterator componentIterator() {
        // Lists stay null until the first add, so an untouched cell yields an empty iterator
        // instead of failing.
        return components != null ? components.iterator() : Collections.emptyIterator();
    }

    public Iterator childIterator() {
        return children != null ? children.iterator() : Collections.emptyIterator();
    }

    public Iterator iterateComponents() {
        if (parent == null)
            return componentIterator();

        return parent.iterator();
    }

    public void addComponent(@NotNull Control component) {
        if (components == null)
            components = new ArrayList();

        components.add(component);
    }

    public void addChild(@NotNull GridLayoutHelper group) {
        if (children == null)
            children = new ArrayList();

        children.add(group);
    }
}
