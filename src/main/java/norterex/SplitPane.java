/*
 * Provides a composite that splits its area between two panes with one sash, laid out by a
 * SplitPaneLayout installed in the constructor. The sash is created first, so it is child 0 and
 * the panes added later are children 1 and 2. The style field holds the sash's style, and the
 * pane's orientation is derived from it in reverse. The ratio field, from 0.0 to 1.0, is read by
 * SplitPaneLayout.layout and updated by its handleDrag. setOrientation and setLayout ignore their
 * arguments.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

/**
 * A composite with two resizable children separated by a sash, arranged either horizontally or vertically.
 */
public final
class SplitPane extends Composite {
    private final Sash sash;
    private int style;
    private double ratio = 0.5;


    public SplitPane( final Composite parent, final int style ) {
        // Only the text-direction bits reach the composite; getStyle adds orientation and smooth
        // back when asked.
        super( parent, styleMask( style ) );
        final SplitPaneLayout layout = new SplitPaneLayout();

        super.setLayout( layout );

        // the stored style is the sash's, which runs across the split direction
        this.style = ( style & SWT.VERTICAL ) != 0 ?
            SWT.HORIZONTAL :
            SWT.VERTICAL;

        if ( ( style & SWT.BORDER ) != 0 ) { this.style |= SWT.BORDER; }
        if ( ( style & SWT.SMOOTH ) != 0 ) { this.style |= SWT.SMOOTH; }

        // Created before any pane, so it takes child slot 0.
        this.sash = new Sash( this, this.style );
        this.sash.addListener(
            SWT.Selection, event -> layout.handleDrag( event, this ) );
        // The feedback object attaches itself to the sash through its listeners, so no reference
        // is kept here.
        new SashFeedback( this.sash );
    }


    public int getOrientation() {
        // A split built with SWT.VERTICAL stores a HORIZONTAL sash and reports VERTICAL; any other
        // style stores a VERTICAL sash and reports HORIZONTAL, which is the default.
        return ( this.style & SWT.VERTICAL ) != 0 ?
            SWT.HORIZONTAL :
            SWT.VERTICAL;
    }


    // overrides

    @Override
    public int getStyle() {
        // The reported style combines the composite's direction bits with the orientation and
        // SWT.SMOOTH, none of which reach the superclass.
        int s = super.getStyle();
        s |= this.getOrientation() == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL;
        if ( ( this.style & SWT.SMOOTH ) != 0 ) { s |= SWT.SMOOTH; }
        return s;
    }


    public void setOrientation( @SuppressWarnings( "unused" ) final int orientation ) {
        // The orientation is fixed at construction; the argument is ignored.
        this.checkWidget();
    }

    @Override
    public void setLayout( @SuppressWarnings( "unused" ) final Layout layout ) {
        // Any replacement layout is ignored, so the SplitPaneLayout from the constructor stays in
        // place.
        this.checkWidget();
    }


    //
    // child 0 is the sash, the panes follow
    //

    @Nullable
    Control firstPane() {
        final Control[] children = this.getChildren();
        // Returns null until the first pane has been added after the sash.
        return children.length > 1 ? children[ 1 ] : null;
    }

    @Nullable
    Control secondPane() {
        final Control[] children = this.getChildren();
        return children.length > 2 ? children[ 2 ] : null;
    }


    public double getRatio() {
        return this.ratio;
    }

    public void setRatio( final double ratio ) {
        // Assertions.check guards the 0.0 to 1.0 range before the value is stored.
        Assertions.check( MathUtil.inRange( 0.0, ratio, 1.0 ) );
        this.ratio = ratio;
    }


    Sash getSash() {
        return this.sash;
    }


    private static int styleMask( final int style ) {
        final int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
        return style & mask;
    }

}
