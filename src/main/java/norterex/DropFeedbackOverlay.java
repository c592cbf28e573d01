/*
 * Shows a half-transparent, trimless, always-on-top shell outlining where a dragged tab would
 * land, reading the owning TabDragController's container and current dropTarget. show creates the
 * shell lazily and repositions it on every call; hide disposes it, and the dispose listener frees
 * the clip region and clears the field so the next show builds a new shell.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class DropFeedbackOverlay {
    private Shell shell;
    private Region clipRegion;
    final TabDragController owner;

    private DropFeedbackOverlay(TabDragController owner) {
        this.owner = owner;
    }

    public void hide() {
        if (shell != null) {
            shell.dispose();
        }
    }

    public void show() {
        if (shell == null) {
            shell = new Shell(owner.container.getShell(), SWT.NO_TRIM | SWT.ON_TOP);
            shell.addListener(SWT.Dispose, event -> {
                if (clipRegion != null) {
                    clipRegion.dispose();
                    clipRegion = null;
                }
                shell = null;
            });
        }

        Rectangle bounds;

        // Side 0 outlines the whole target folder; otherwise the folder's bounds shrink to the
        // third on the drop side: -2 top, -1 left, 2 bottom, 1 right. Example: a 300x90 folder
        // with side 1 gives x += 200 and width 100.
        if (owner.dropTarget.side == 0) {
            bounds = boundsOf(owner.dropTarget.parent);
        } else {
            bounds = boundsOf(owner.dropTarget.tab);

            int w = bounds.width / 3;
            int h = bounds.height / 3;
            switch (owner.dropTarget.side) {
                case -2:
                    bounds.height = h;
                    break;
                case -1:
                    bounds.width = w;
                    break;
                case 2:
                    bounds.y += bounds.height - h;
                    bounds.height = h;
                    break;
                case 1:
                    bounds.x += bounds.width - w;
                    bounds.width = w;
                    break;
            }
        }

        shell.setLocation(bounds.x, bounds.y);

        // The shell is clipped to a 2-pixel frame; a 100x30 area keeps the outer 100x30 minus the
        // inner 96x26 at (2,2). The old region is disposed only after the new one is installed.
        Region oldRegion = clipRegion;
        clipRegion = new Region();
        clipRegion.add(0, 0, bounds.width, bounds.height);
        clipRegion.subtract(2, 2, bounds.width - 4, bounds.height - 4);
        shell.setRegion(clipRegion);
        if (oldRegion != null) {
            oldRegion.dispose();
        }

        shell.setAlpha(128);
        shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        shell.setVisible(true);
    }

    @NotNull
    private Rectangle boundsOf(@NotNull Control control) {
        // Mapping to null converts from the parent's coordinates to display coordinates, which the
        // top-level overlay shell needs.
        return control.getDisplay().map(control.getParent(), null, control.getBounds());
    }

    /**
     * Package-visible entry point selected by ConstructorMarker; TabDragController passes null for
     * the marker.
     */
    DropFeedbackOverlay(TabDragController owner, ConstructorMarker marker) {
        this(owner);
    }
}
