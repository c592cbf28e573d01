/*
 * Chooses a top-left position for a box of a given size inside a bounding rectangle so that it
 * covers as little as possible of the rectangles already added. addRect clips each occupied
 * rectangle to the bounds and keeps only the ones that still have area. findFreePosition gathers
 * candidate x and y values from every edge, tries each x/y pair and keeps the one with the
 * smallest total overlap. With no rectangles at all, it centres the box in the bounds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * Search algorithm to find a good free spot for dragged panels in the dock manager. Internal.
 */
public final
class FreeSpaceFinder {
    /**
     * Raw collection of the clipped occupied regions, each an IntRegion.
     */
    private final Collection /* of IntRegion */ rects;
    private final IntRegion bounds;

    public FreeSpaceFinder( @NotNull final Rectangle r ) {
        this.rects = new ArrayList();
        // The bounds use the package constructor, which takes the Rectangle as is without the
        // non-empty checks of the public constructor.
        this.bounds = new IntRegion( r, null );
    }


    public void addRect( @NotNull final Rectangle _rect ) {
        // A rectangle wholly outside the bounds, or with zero width or height, intersects to null
        // and is dropped.
        final IntRegion rect = this.bounds.intersect( new IntRegion( _rect, null ) );
        if ( rect == null ) { return; }

        this.rects.add( rect );
    }


    public Point findFreePosition( final Point size ) {
        // The size must be positive on both axes, which is also a precondition of
        // IntRegion.overlapArea.
        Assertions.check( size.x > 0 );
        Assertions.check( size.y > 0 );

        if ( this.rects.isEmpty() ) {
            return DpiUtil.centeredOrigin( size, this.bounds.toRectangle() );
        }

        // Collect candidate coordinates from the edges of the bounds and of each rect: a spot either starts at
        // an edge or ends at it, as long as it stays inside the bounds.
        final Set xCandidates = new HashSet();
        final Set yCandidates = new HashSet();

        // Example with bounds x 0..100, width 30 (maxX 70) and one rect x 20..50: bounds give 0
        // and 70, the rect gives 20 and 50; values outside 0..70 such as -10 and 100 are dropped,
        // leaving {0, 20, 50, 70}.
        this.collectCandidates( this.bounds, size, xCandidates, yCandidates );
        for ( final Iterator it = this.rects.iterator(); it.hasNext(); ) {
            final IntRegion rect = (IntRegion) it.next();
            this.collectCandidates( rect, size, xCandidates, yCandidates );
        }

        // Sorting makes the search order fixed: rows by ascending y, and ascending x within each
        // row.
        final List xx = new ArrayList( xCandidates );
        final List yy = new ArrayList( yCandidates );
        Collections.sort( xx );
        Collections.sort( yy );


        // Find the spot with the least overlap
        int bestOverlap = Integer.MAX_VALUE;
        // If the box is larger than the bounds on an axis, no candidate survives on that axis, the
        // loops never run and the bounds' top-left corner is returned.
        int bestX = this.bounds.left;
        int bestY = this.bounds.top;

        for ( final Iterator yi = yy.iterator(); yi.hasNext(); ) {
            final int y = ((Integer) yi.next()).intValue();
            for ( final Iterator xi = xx.iterator(); xi.hasNext(); ) {
                final int x = ((Integer) xi.next()).intValue();
                // Overlap is summed per rectangle, so an area where two occupied rectangles
                // overlap each other counts twice.
                final int freeOverlap = this.overlapArea( x, y, size );
                // Strict comparison keeps the first pair found among equals, so ties go to the
                // smallest y, then the smallest x.
                if ( freeOverlap < bestOverlap ) {
                    bestOverlap = freeOverlap;
                    bestX = x;
                    bestY = y;
                }
            }
        }

        return new Point( bestX, bestY );
    }


    private void collectCandidates(
        final IntRegion rect, final Point size, final Set xCandidates, final Set yCandidates
    ) {
        this.collectX( rect.left, size.x, xCandidates );
        this.collectX( rect.right, size.x, xCandidates );
        this.collectY( rect.top, size.y, yCandidates );
        this.collectY( rect.bottom, size.y, yCandidates );
    }

    private void collectX( final int x, final int width, final Set xCandidates ) {
        final int minX = this.bounds.left;
        // maxX is the last left edge at which the box still ends inside the bounds.
        final int maxX = this.bounds.right - width;
        this.addIfInRange( x, minX, maxX, xCandidates );
        // x is tried both as the box's left edge and as its right edge (x - width).
        this.addIfInRange( x - width, minX, maxX, xCandidates );
    }

    private void collectY( final int y, final int height, final Set yCandidates ) {
        final int minY = this.bounds.top;
        final int maxY = this.bounds.bottom - height;
        this.addIfInRange( y, minY, maxY, yCandidates );
        this.addIfInRange( y - height, minY, maxY, yCandidates );
    }

    private void addIfInRange( final int num, final int minVal, final int maxVal, final Set aCandidates ) {
        if ( num < minVal || num > maxVal ) { return; }
        // The Set removes values that several edges share.
        aCandidates.add( new Integer( num ) );
    }


    private int overlapArea( final int x, final int y, final Point size ) {
        int sum = 0;
        for ( final Iterator it = this.rects.iterator(); it.hasNext(); ) {
            final IntRegion r = (IntRegion) it.next();
            sum += r.overlapArea( x, y, size.x, size.y );
        }
        return sum;
    }

}
