/*
 * Moves tabs between DockTabFolders under the host's composite by drag and drop. attach installs
 * one shared listener on each folder; a left-button press on a tab records it, captures the mouse
 * and adds the same listener as a display filter through AcceleratorHandler, which is the only way
 * KeyDown can reach it, since attach registers mouse events only. Movement past a small threshold
 * recomputes a TabDropTarget from which third of a destination folder the pointer is in and
 * updates the cursor and the overlay; release ends the drag and passes source and target to
 * DockManager.dropItem. draggedTab, dragOrigin and dropTarget are cleared together by cancelDrag.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TabDragController {
    private final DockManager host;
    final Composite container;
    private final Display display;
    private final Listener mouseListener;

    /**
     * The overlay reads container and dropTarget back from this controller.
     */
    private final DropFeedbackOverlay overlay = new DropFeedbackOverlay(this, null);

    /**
     * Starts as 0, which equals SWT.NONE, the default-cursor state.
     */
    private int cursorState;
    /**
     * Set from press until the first movement past the threshold, then nulled so the threshold is
     * applied only once per drag.
     */
    private Point dragOrigin;
    private TabCell draggedTab;
    TabDropTarget dropTarget;

    public TabDragController(@NotNull DockManager host) {
        this.host = host;

        this.container = host.getComposite();
        this.display = container.getDisplay();

        this.mouseListener = event -> {
            switch (event.type) {
                // Any key press while the filter is installed cancels the drag; cancelDrag does
                // nothing when no drag is running.
                case SWT.KeyDown:
                    cancelDrag();
                    break;
                case SWT.MouseDown:
                    onMouseDown(event);
                    break;
                case SWT.MouseMove:
                    onMouseDrag(event);
                    break;
                case SWT.MouseUp:
                    onMouseUp(event);
                    break;
            }
        };
    }

    public void attach(@NotNull DockTabFolder folder) {
        folder.addListener(SWT.MouseDown, mouseListener);
        folder.addListener(SWT.MouseMove, mouseListener);
        folder.addListener(SWT.MouseUp, mouseListener);
    }

    public void cancelDrag() {
        if (draggedTab == null) {
            return;
        }

        // The folder is taken from draggedTab to release capture, so draggedTab must be cleared
        // only after that.
        applyCursor(SWT.NONE);
        overlay.hide();

        AcceleratorHandler.removeFilter(mouseListener, display);
        draggedTab.getOwner().setCapture(false);
        draggedTab = null;
        dragOrigin = null;
        dropTarget = null;
    }

    private void applyCursor(int newCursor) {
        // Skipping an unchanged cursor keeps the macOS push and pop calls paired.
        if (newCursor == cursorState) {
            return;
        }

        boolean mac = Platform2.isMac();

        // On macOS the "no" state pushed a Cocoa cursor, so leaving it pops that cursor first;
        // reflection failures are printed and the change continues.
        if (mac && cursorState == SWT.CURSOR_NO) {
            Assertions.checkNotNull(display.getSystemCursor(SWT.CURSOR_NO) == display.getSystemCursor(SWT.CURSOR_CROSS));
            // pop the previously pushed Cocoa cursor via reflection
            try {
                Class<?> nscursorClass = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSCursor");
                Method currentCursorMethod = nscursorClass.getMethod("currentCursor");
                nscursorClass.getMethod("pop").invoke(currentCursorMethod.invoke(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The state is recorded before the new cursor is applied, so a failed reflective push
        // still counts as the current state.
        cursorState = newCursor;

        // macOS shows "no" as a theme cursor via reflection; every other cursor and platform sets
        // the shell cursor, with null restoring the default.
        if (mac && newCursor == SWT.CURSOR_NO) {
            // push the Cocoa "not allowed" theme cursor via reflection
            try {
                Class<?> nscursorClass = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSCursor");
                Method currentCursorMethod = nscursorClass.getMethod("currentCursor");
                nscursorClass.getMethod("push").invoke(currentCursorMethod.invoke(null));
                Class<?> osClass = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.OS");
                Method setThemeCursorMethod = osClass.getMethod("SetThemeCursor", int.class);
                Field cursorField = osClass.getField("kThemeNotAllowedCursor");
                Object kThemeNotAllowedCursor = cursorField.get(null);
                setThemeCursorMethod.invoke(null, kThemeNotAllowedCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            container.getShell().setCursor(newCursor != SWT.NONE ? UiThread.getSystemCursor(newCursor) : null);
        }
    }

    private void onMouseDown(Event event) {
        // A second button press during a drag only cancels it and does not start a new one.
        if (draggedTab != null) {
            // another button press during a drag cancels it
            cancelDrag();
            return;
        }
        // Only the left button starts a drag, and none starts while host.hasActiveKey() reports
        // true.
        if (event.button != 1) {
            return;
        }
        if (host.hasActiveKey()) {
            return;
        }

        DockTabFolder source = (DockTabFolder) event.widget;
        @Nullable TabCell cell = source.tabAt(event.x, event.y);
        if (cell == null) {
            return;
        }

        draggedTab = cell;
        dragOrigin = new Point(event.x, event.y);
        // Capture keeps move and release events coming to this folder after the pointer leaves it.
        source.setCapture(true);

        AcceleratorHandler.addFilter(mouseListener, display);
    }

    private void onMouseUp(Event event) {
        if (draggedTab == null) {
            return;
        }

        // The drag state is copied first because cancelDrag clears it.
        @NotNull TabCell source = draggedTab;
        @Nullable TabDropTarget target = dropTarget;

        cancelDrag();

        // Releasing any other button still ends the drag but drops nothing.
        if (event.button != 1) {
            return;
        }
        if (target == null) {
            return;
        }

        // The target container may have been disposed while the pointer moved, in which case no
        // drop is made.
        if (!target.parent.isDisposed()) {
            host.dropItem(source, target.parent, target.tab, target.side);
        }
    }

    private void onMouseDrag(Event event) {
        if (draggedTab == null) {
            return;
        }
        // Exactly the left button must be held; any other button in the mask makes the comparison
        // fail.
        if ((event.stateMask & SWT.BUTTON_MASK) != SWT.BUTTON1) {
            return;
        }
        if (dragOrigin != null) {
            // ignore small movements before the drag starts
            double distance = DpiUtil.distance(dragOrigin, new Point(event.x, event.y));
            // A move from (10,10) to (15,15) is about 7.07 away, below 9, so it is ignored and
            // dragOrigin is kept.
            if (distance < 9) {
                return;
            }
        }

        dragOrigin = null;
        dropTarget = findDropTarget(event.x, event.y);

        if (dropTarget != null) {
            applyCursor(SWT.CURSOR_HAND);
            overlay.show();
        } else {
            applyCursor(SWT.CURSOR_NO);
            overlay.hide();
        }
    }

    @Nullable
    private TabDropTarget findDropTarget(int x, int y) {
        if (draggedTab == null) {
            return null;
        }

        DockTabFolder tabFolder = draggedTab.getOwner();
        if (tabFolder.isDisposed()) {
            return null;
        }

        // Event coordinates are relative to the captured source folder and are mapped into the
        // host composite to find the control under the pointer.
        Point point = display.map(tabFolder, host.getComposite(), x, y);

        DockTabFolder destinationTabFolder = findTabFolder(DpiUtil.childAt(host.getComposite(), point.x, point.y));
        if (destinationTabFolder == null) {
            return null;
        }
        // Only folders placed directly in a SashComposite can be split beside, so other folders
        // yield no target.
        if (!(destinationTabFolder.getParent() instanceof SashComposite)) {
            return null;
        }

        SashComposite destinationSashParent = (SashComposite) destinationTabFolder.getParent();

        point = display.map(tabFolder, destinationTabFolder, x, y);

        Point size = destinationTabFolder.getSize();

        // Each axis is classed as near edge (-1), middle third (0) or far edge (1); the middle on
        // both axes means the folder's own tab list.
        int hLocation = edgeZone(point.x, size.x);
        int vLocation = edgeZone(point.y, size.y);

        if (hLocation == 0 && vLocation == 0) {
            // Drag to tab-list
            @NotNull TabCell lastTabCell = destinationTabFolder.getTab(destinationTabFolder.getTabCount() - 1);
            // Dropping a tab onto the folder where it is already last would change nothing, so
            // that case is rejected.
            if (draggedTab == lastTabCell) {
                return null;
            }
            return new TabDropTarget(destinationTabFolder);
        }

        int dropType;
        int orientation;
        int reverseHLocation = size.x - point.x;
        int reverseVLocation = size.y - point.y;

        // In a corner the closer edge wins. Example: size 300x300 and point (20,10) give h=-1 and
        // v=-1; since y 10 is less than x 20 the top edge wins, so orientation is vertical with
        // dropType -1.
        if (hLocation < 0) {
            dropType = -1;
            orientation = SWT.HORIZONTAL;

            if (vLocation < 0 && point.y < point.x) {
                orientation = SWT.VERTICAL;
                dropType = -1;
            } else if (vLocation > 0 && reverseVLocation < point.x) {
                orientation = SWT.VERTICAL;
                dropType = 1;
            }
        } else if (hLocation > 0) {
            dropType = 1;
            orientation = SWT.HORIZONTAL;

            if (vLocation < 0 && point.y < reverseHLocation) {
                orientation = SWT.VERTICAL;
                dropType = -1;
            } else if (vLocation > 0 && reverseVLocation < reverseHLocation) {
                orientation = SWT.VERTICAL;
                dropType = 1;
            }
        } else {
            // Reached only when the horizontal zone is the middle, so the vertical zone must be
            // nonzero here.
            orientation = SWT.VERTICAL;
            dropType = vLocation < 0 ? -1 : 1;
        }

        if (!isDropAllowed(destinationTabFolder, destinationSashParent, dropType, orientation)) {
            return null;
        }
        // Vertical sides become -2 or 2 so one int holds both orientation and side, as TabDropTarget
        // expects.
        if (orientation == SWT.VERTICAL) {
            dropType *= 2;
        }
        return new TabDropTarget(
                destinationSashParent,
                destinationTabFolder,
                dropType);
    }

    private int edgeZone(int pos, int length) {
        // With integer thirds, length 100 gives third 33: positions below 33 return -1, above 67
        // return 1, and 33 to 67 return 0.
        int third = length / 3;
        if (pos < third) {
            return -1;
        }
        if (pos > length - third) {
            return 1;
        }
        return 0;
    }

    private boolean isDropAllowed(DockTabFolder destinationTabFolder, SashComposite destinationSashParent, int dropType, int orientation) {
        // A folder holding only the dragged tab cannot be split beside itself.
        if (destinationTabFolder.getTabCount() == 1 && destinationTabFolder.getTab(0) == draggedTab) {
            return false;
        }
        // When the sash runs the same way as the split, the neighbour at index plus dropType would
        // be merged with, so a neighbour holding only the dragged tab is rejected too.
        if (destinationSashParent.getOrientation() == orientation) {
            List<Control> values = destinationSashParent.getVisibleControls(true);
            int index = values.indexOf(destinationTabFolder);

            Assertions.check(index >= 0);

            int neighbor = index + dropType;
            if (neighbor >= 0 && neighbor < values.size()) {
                Control control = values.get(neighbor);
                if (control instanceof DockTabFolder) {
                    DockTabFolder folder = (DockTabFolder) control;
                    if (folder.getTabCount() == 1 && folder.getTab(0) == draggedTab) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Nullable
    private DockTabFolder findTabFolder(Control control) {
        DockTabFolder result = null;

        // Climbs toward the shell, remembering the innermost DockTabFolder, and returns it only if
        // the climb reaches container; controls outside the container yield null.
        while (!(control == null || control instanceof Shell)) {
            if (result == null && control instanceof DockTabFolder) {
                result = (DockTabFolder) control;
            }
            if (control == container) {
                return result;
            }
            control = control.getParent();
        }
        return null;
    }
}
