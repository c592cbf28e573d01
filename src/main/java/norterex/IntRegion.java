/*
 * Provides an integer rectangle stored as four edges, with right = x + width and bottom = y +
 * height. The public constructor asserts a non-empty region, while the Rectangle-based
 * constructors copy edges unchecked. intersect and overlapArea measure how two regions meet and
 * are what FreeSpaceFinder uses to clip and score positions.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final
class IntRegion {
    final int left;
    final int right;
    final int top;
    final int bottom;

    private IntRegion( final Rectangle r ) {
        this.left = r.x;
        this.right = r.x + r.width;
        this.top = r.y;
        this.bottom = r.y + r.height;
    }

    public IntRegion( final int left, final int right, final int top, final int bottom ) {
        Assertions.check( right > left );
        Assertions.check( bottom > top );
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }


    @Nullable
    public IntRegion intersect( @NotNull final IntRegion that ) {
        // For example, (left 0, right 100, top 0, bottom 50) with (80, 120, 40, 90) gives (80,
        // 100, 40, 50).
        final int left = Math.max( this.left, that.left );
        final int right = Math.min( this.right, that.right );
        final int top = Math.max( this.top, that.top );
        final int bottom = Math.min( this.bottom, that.bottom );
        // Regions that only touch, such as one ending at x 100 and another starting there, have no
        // intersection and give null.
        if ( left >= right || top >= bottom ) { return null; }

        return new IntRegion( left, right, top, bottom );
    }

    public int overlapArea( final int x, final int y, final int width, final int height ) {
        Assertions.check( width > 0 );
        Assertions.check( height > 0 );

        final int xOverlap = MathUtil.overlapLength( this.left, this.right, x, x + width );
        final int yOverlap = MathUtil.overlapLength( this.top, this.bottom, y, y + height );
        // The area is the product of the overlap lengths on the two axes; if either axis has no
        // overlap, the area is zero.
        return xOverlap * yOverlap;

    }


    public Rectangle toRectangle() { // only needed when there's no rect yet
        // Converts the edges back to x, y, width and height.
        return new Rectangle(
            this.left, this.top, this.right - this.left, this.bottom - this.top
        );
    }


    /**
     * The access argument is unused; it only separates this package constructor's signature from
     * the private one it delegates to.
     */
    IntRegion( final Rectangle r, final ConstructorAccess access ) {
        this( r );
    }
}
