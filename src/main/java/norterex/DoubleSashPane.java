/*
 * Provides a composite with two sashes and up to two panes, laid out by a DoubleSashLayout
 * installed in the constructor. Both sashes are created first, so they are children 0 and 1 and
 * the panes added later are children 2 and 3; firstPane and secondPane rely on that order. The
 * pane stores the orientation flag and a split ratio in the range 0.0 to 1.0, which PaneCollapser
 * changes during its animation. Drags on either sash are forwarded to the layout's adjustSashDrag.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

public final
class DoubleSashPane extends Composite {
    private final Sash firstSash;
    private final Sash secondSash;
    private boolean horizontal;
    private double ratio = 0.5;


    public DoubleSashPane( final Composite parent, final int style ) {
        // The composite gets only the text-direction bits of the style; border and smooth are
        // passed on to the sashes instead.
        super( parent, styleMask( style ) );
        // Any style without the SWT.HORIZONTAL bit counts as vertical.
        this.horizontal = ( style & SWT.HORIZONTAL ) != 0;
        final DoubleSashLayout layout = new DoubleSashLayout();
        super.setLayout( layout );

        int sashStyle = 0;
        if ( ( style & SWT.BORDER ) != 0 ) { sashStyle |= SWT.BORDER; }
        if ( ( style & SWT.SMOOTH ) != 0 ) { sashStyle |= SWT.SMOOTH; }

        // One listener serves both sashes; the layout is passed the pane itself.
        final Listener sashListener = event -> layout.adjustSashDrag( event, this );

        // The sashes must be created before any pane so they take child slots 0 and 1.
        this.firstSash = new Sash( this, sashStyle | SWT.VERTICAL );
        this.firstSash.addListener( SWT.Selection, sashListener );

        this.secondSash = new Sash( this, sashStyle | SWT.HORIZONTAL );
        this.secondSash.addListener( SWT.Selection, sashListener );
    }


    public int getOrientation() {
        return this.horizontal ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    public void setOrientation( final int orientation ) {
        this.checkWidget();
        this.horizontal = ( orientation & SWT.HORIZONTAL ) != 0;
        // The orientation change takes effect at once through a fresh layout pass.
        this.layout();
    }


    // overrides

    @Override
    public void setLayout( @SuppressWarnings( "unused" ) final Layout layout ) {
        // Any replacement layout is ignored, so the DoubleSashLayout from the constructor stays in
        // place.
        this.checkWidget();
    }


    //
    // children 0 and 1 are the sashes, the panes follow
    //

    @Nullable
    Control firstPane() {
        final Control[] children = this.getChildren();
        // Returns null until a third child exists, that is, until the first pane has been added
        // after the two sashes.
        return children.length > 2 ? children[ 2 ] : null;
    }

    @Nullable
    Control secondPane() {
        final Control[] children = this.getChildren();
        return children.length > 3 ? children[ 3 ] : null;
    }


    public double getRatio() {
        return this.ratio;
    }

    public void setRatio( final double ratio ) {
        // Assertions.check guards the 0.0 to 1.0 range before the value is stored.
        Assertions.check( MathUtil.inRange( 0.0, ratio, 1.0 ) );
        this.ratio = ratio;
    }


    Sash getFirstSash() {
        return this.firstSash;
    }

    Sash getSecondSash() {
        return this.secondSash;
    }


    /**
     * For example, SWT.BORDER | SWT.HORIZONTAL | SWT.LEFT_TO_RIGHT reduces to SWT.LEFT_TO_RIGHT.
     */
    private static int styleMask( final int style ) {
        final int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
        return style & mask;
    }

}
