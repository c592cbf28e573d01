/*
 * Layout visitor that points each registered DockControl at the LayoutItem of the same name;
 * groups and layouts are ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LayoutBindingListener implements LayoutVisitor {
    final DockManager manager;

    LayoutBindingListener(DockManager manager) {
        this.manager = manager;
    }

    /**
     * Item names exist in controls here because setLayout and setActiveKey check them before any
     * layout is applied.
     */
    @Override
    public void visitItem(@NotNull LayoutItem item) {
        ((DockControl) this.manager.controls.get(item.getName())).item = item;
    }

    @Override
    public void visitLayout(@NotNull DockLayout dockLayout) {
    }

    @Override
    public void visitGroup(@NotNull LayoutGroup dockGroup) {
    }
}
