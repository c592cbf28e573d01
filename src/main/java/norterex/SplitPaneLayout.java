/*
 * Lays out a SplitPane with a fixed 3-pixel sash between its panes. computeSize adds up the
 * visible panes' preferred sizes along the split axis. layout gives each pane at least its
 * preferred size and splits any surplus by the pane's ratio. handleDrag keeps a dragged sash
 * within bounds that respect both preferred sizes, moves the panes directly and writes back a
 * ratio that layout would reproduce. Both layout and handleDrag measure against the composite's
 * client area and the panes' default sizes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

/**
 * Internal implementation class. Do not use.
 */
final
class SplitPaneLayout extends Layout {

    @Override
    protected Point computeSize( final Composite par, final int wHint, final int hHint, final boolean changed ) {
        final SplitPane splitPane = (SplitPane) par;
        // Vertical means the panes are stacked top to bottom, so heights add up and the width is
        // the widest pane.
        final boolean vertical = splitPane.getOrientation() == SWT.VERTICAL;
        int width = 0;
        int height = 0;

        final List children = new ArrayList( 2 );
        final Control firstPane = splitPane.firstPane();
        // Hidden or missing panes take no space.
        if ( firstPane != null && firstPane.getVisible() ) { children.add( firstPane ); }
        final Control secondPane = splitPane.secondPane();
        if ( secondPane != null && secondPane.getVisible() ) { children.add( secondPane ); }

        for ( final Iterator it = children.iterator(); it.hasNext(); ) {
            final Control child = (Control) it.next();
            final Point size = Layouts.getSizeDefault( child );
            if ( vertical ) {
                width = Math.max( width, size.x );
                height += size.y;
            } else {
                width += size.x;
                height = Math.max( height, size.y );
            }
        }

        // The 3-pixel sash is counted only when both panes are visible; for example, horizontal
        // panes of 100x50 and 80x70 with border 1 give 100 + 80 + 3 + 2 = 185 by 70 + 2 = 72.
        if ( children.size() > 1 ) {
            if ( vertical ) {
                height += 3;
            } else {
                width += 3;
            }
        }

        final int border = splitPane.getBorderWidth();
        width += 2 * border;
        height += 2 * border;

        // An explicit hint replaces the computed value on that axis.
        if ( wHint != SWT.DEFAULT ) { width = wHint; }
        if ( hHint != SWT.DEFAULT ) { height = hHint; }
        return new Point( width, height );
    }


    @Override
    protected boolean flushCache( final Control control ) {
        // Returns true for every control; this layout keeps no cached sizes.
        return true;
    }


    @Override
    protected void layout( final Composite par, final boolean changed ) {
        final SplitPane split = (SplitPane) par;
        final Rectangle rect = split.getClientArea();
        // A client area narrower or shorter than the sash width is left as it is.
        if ( rect.width < 3 || rect.height < 3 ) { return; }

        final Sash sash = split.getSash();
        final Control originalFirstPane = split.firstPane();
        final Control firstPane = this.visibleOrNull( originalFirstPane );
        final Control secondPane = this.visibleOrNull( split.secondPane() );

        // With at most one visible pane, the sash is hidden and that pane fills the client area,
        // grown to its preferred size if the area is smaller.
        if ( firstPane == null || secondPane == null ) {
            sash.setVisible( false );
            final Control control = firstPane != null ? firstPane : secondPane;
            if ( control == null ) { return; }

            final Point size = Layouts.getSizeDefault( control );
            rect.width = Math.max( rect.width, size.x );
            rect.height = Math.max( rect.height, size.y );
            control.setBounds( rect );

        } else {
            sash.setVisible( true );

            final double ratio = split.getRatio();
            final Point firstSize = Layouts.getSizeDefault( firstPane );
            final Point secondSize = Layouts.getSizeDefault( secondPane );

            if ( split.getOrientation() == SWT.HORIZONTAL ) {
                // For example, width 400 with preferred widths 100 and 80 and ratio 0.5: the
                // surplus is 400 - 183 = 217, so the first pane gets 100 + round(108.5) = 209, the
                // sash starts at 209 and the second pane starts at 212 with width 188.
                final int width = this.computeSplit( rect.width, firstSize.x, secondSize.x, ratio );
                firstPane.setBounds( rect.x, rect.y, width, rect.height );
                rect.x += width;
                sash.setBounds( rect.x, rect.y, 3, rect.height );
                rect.x += 3;
                // The second pane gets what is left but never less than its preferred width, so it
                // can extend past the client area.
                rect.width = Math.max( rect.width - width - 3, secondSize.x );
                secondPane.setBounds( rect );

            } else {
                final int height = this.computeSplit( rect.height, firstSize.y, secondSize.y, ratio );
                firstPane.setBounds( rect.x, rect.y, rect.width, height );
                rect.y += height;
                sash.setBounds( rect.x, rect.y, rect.width, 3 );
                rect.y += 3;
                rect.height = Math.max( rect.height - height - 3, secondSize.y );
                secondPane.setBounds( rect );
            }

        }

    }


    /**
     * e.x and e.y hold the sash's proposed position. The drag is clamped so the first pane keeps
     * its preferred size and the second keeps its preferred size plus the sash. The panes are
     * resized here directly rather than through layout.
     */
    public void handleDrag( final Event e, final SplitPane split ) {
        final Rectangle r = split.getClientArea();
        // Both panes must exist for a drag to be handled.
        final Control firstPane = Assertions.checkNotNull( split.firstPane() );
        final Control secondPane = Assertions.checkNotNull( split.secondPane() );

        final Point leftSize = Layouts.getSizeDefault( firstPane );
        final Point rightSize = Layouts.getSizeDefault( secondPane );
        final Rectangle bounds = split.getSash().getBounds();

        if ( split.getOrientation() == SWT.HORIZONTAL ) {
            // A drag event that does not move the sash is ignored.
            if ( e.x - bounds.x == 0 ) { return; }

            final int minX = r.x + leftSize.x;
            if ( e.x < minX ) {
                e.x = minX;
                // If the sash already sits at the limit, doit is cleared so the sash does not move
                // at all.
                if ( bounds.x == minX ) {
                    e.doit = false;
                    return;
                }
            }

            // The last position that still leaves the second pane its preferred width plus the
            // 3-pixel sash.
            final int maxX = r.x + r.width - rightSize.x - 3;
            if ( e.x > maxX ) {
                e.x = maxX;
                if ( bounds.x == maxX ) {
                    e.doit = false;
                    return;
                }
            }

            firstPane.setBounds( r.x, r.y, e.x, Math.max( r.height, leftSize.y ) );
            secondPane.setBounds( r.x + e.x + 3, r.y, Math.max( r.width - 3 - e.x, rightSize.x ), Math.max( r.height, rightSize.y ) );

            // The ratio is the sash's share of the surplus, the inverse of computeSplit: with r.x
            // 0, width 400 and preferred widths 100 and 80, minX is 100, the surplus is 217, and a
            // drag to 200 gives about 0.46, which layout turns back into 100 + round(217 * 0.46) =
            // 200.
            final int smallestWidth = r.width - leftSize.x - rightSize.x - 3;
            // With 5 pixels of surplus or less, the ratio is left unchanged, which also avoids
            // dividing by zero or a negative surplus.
            if ( smallestWidth > 5 ) { split.setRatio( (double)( e.x - minX ) / smallestWidth ); }

        } else {
            if ( e.y - bounds.y == 0 ) { return; }

            final int minY = r.y + leftSize.y;
            if ( e.y < minY ) {
                e.y = minY;
                if ( bounds.y == minY ) {
                    e.doit = false;
                    return;
                }
            }

            final int maxY = r.y + r.height - rightSize.y - 3;
            if ( e.y > maxY ) {
                e.y = maxY;
                if ( bounds.y == maxY ) {
                    e.doit = false;
                    return;
                }
            }

            firstPane.setBounds( r.x, r.y, Math.max( r.width, leftSize.x ), e.y );
            secondPane.setBounds( r.x, r.y + e.y + 3, Math.max( r.width, rightSize.x ), Math.max( r.height - 3 - e.y, rightSize.y ) );

            final int smallestHeight = r.height - leftSize.y - rightSize.y - 3;
            // Same rule as the horizontal case, applied to heights.
            if ( smallestHeight > 5 ) { split.setRatio( (double)( e.y - minY ) / smallestHeight ); }
        }
    }


    /**
     * The first pane gets its preferred size plus ratio times the surplus that remains after both
     * preferred sizes and the sash; with no surplus, it gets only its preferred size.
     */
    private int computeSplit( final int composite, final int left, final int right, final double ratio ) {
        final int rest = composite - ( left + 3 + right );
        if ( rest <= 0 ) {
            return left;
        } else {
            return left + (int) Math.round( rest * ratio );
        }
    }

    /**
     * Treats a hidden control like a missing one, so layout handles both with the same null
     * checks.
     */
    @Nullable
    private Control visibleOrNull( @Nullable Control control ) {
        if ( control != null && !control.getVisible() ) {
            control = null;
        }
        return control;
    }

}
