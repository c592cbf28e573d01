/*
 * Sizes a composite to one chosen child and stretches that child over the composite. Both methods
 * first check that the control is actually a child of the composite being laid out.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A very simple layout that lets a single child fill its parent.
 */
public final
class ControlFillLayout extends Layout {
    private final Control control;


    public ControlFillLayout( final Control control ) {
        this.control = control;
    }

    @Override
    protected Point computeSize( final Composite composite, final int wHint, final int hHint, final boolean changed ) {
        Assertions.check( Arrays.asList( composite.getChildren() ).contains( control ) );
        // The hints are ignored; the preferred size comes from the control alone.
        return Layouts.getSizeDefault( control );
    }

    @Override
    protected void layout( final Composite composite, final boolean changed ) {
        Assertions.check( Arrays.asList( composite.getChildren() ).contains( control ) );
        final Point sizeOfChild = Layouts.getSize( control, changed );
        final Point sizeOfParent = composite.getSize();
        // The child is pinned at the origin and takes the larger of its own size and the parent's
        // on each axis, so it is never shrunk below its preferred size.
        control.setBounds(
            0,
            0,
            Math.max( sizeOfChild.x, sizeOfParent.x ),
            Math.max( sizeOfChild.y, sizeOfParent.y )
        );
    }
}
