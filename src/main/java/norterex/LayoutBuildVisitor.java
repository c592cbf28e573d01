/*
 * Builds the widget tree for one layout copy: each nested layout becomes a SashComposite, each
 * group becomes a DockTabFolder inside its parent's composite, and each item attaches its
 * DockControl to its group's folder. compositeMap and keyMap carry parent composites and folders
 * from earlier visits to later ones. Parents must therefore be visited before their children, and
 * groups before their items.
 */
package norterex;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class LayoutBuildVisitor implements LayoutVisitor {
    final Map keyMap;
    final DockLayout rootLayout;
    final Map compositeMap;
    final DockManager manager;

    LayoutBuildVisitor(DockManager manager, Map keyMap, DockLayout rootLayout, Map compositeMap) {
        this.manager = manager;
        this.keyMap = keyMap;
        this.rootLayout = rootLayout;
        this.compositeMap = compositeMap;
    }

    @Override
    public void visitItem(@NotNull LayoutItem item) {
        LayoutGroup group = item.getGroup();
        DockTabFolder folder = (DockTabFolder) this.keyMap.get(group);
        ((DockControl) this.manager.controls.get(item.getName())).attachTo(folder, Objects.equals(item.getName(), group.getActiveKey()));
        // Links against rootLayout, the uncopied layout, not against the copy being visited.
        this.manager.linkComposite(item.getName(), folder, this.rootLayout);
    }

    @Override
    public void visitLayout(@NotNull DockLayout dockLayout) {
        DockLayout parentLayout = dockLayout.getParent();
        SashComposite parentComposite = (SashComposite) this.compositeMap.get(parentLayout);
        SashComposite newComposite = this.manager.newSashComposite(dockLayout.isHorizontal(), parentComposite);
        this.compositeMap.put(dockLayout, newComposite);
        // The weight is this layout's length along its parent's direction.
        parentComposite.setWeight(newComposite, dockLayout.getLength(parentLayout.isHorizontal()));
    }

    @Override
    public void visitGroup(@NotNull LayoutGroup dockGroup) {
        DockLayout parentLayout = dockGroup.getParent();
        SashComposite parentComposite = (SashComposite) this.compositeMap.get(parentLayout);
        DockTabFolder newFolder = new DockTabFolder(parentComposite);
        if (this.manager.maxHeaderHeight > 0) {
            // Skipped when maxHeaderHeight is 0, that is, when no control has a companion.
            newFolder.setMinTabWidth(this.manager.maxHeaderHeight);
        }

        this.keyMap.put(dockGroup, newFolder);
        parentComposite.setWeight(newFolder, dockGroup.getLength(parentLayout.isHorizontal()));
        // Registers the folder so its tabs can be dragged.
        this.manager.dispatcher.attach(newFolder);
    }
}
