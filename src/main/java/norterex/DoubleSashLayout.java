/*
 * Sizes and places the two child panes of a DoubleSashPane side by side (horizontal) or stacked
 * (vertical), with a 3-pixel sash between them. Only visible panes count, and a single visible
 * pane fills the client area alone. Each pane keeps at least its default size from Layouts, and
 * the pane's stored ratio shares out any extra space. adjustSashDrag clamps a sash drag to those
 * minimums and stores the ratio that the next layout pass reads.
 */
package norterex;

import java.util.ArrayList;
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
 * Lays out the two panes of a {@link DoubleSashPane} with a sash of 3 pixels between them.
 */

final class DoubleSashLayout extends Layout {
	/**
	 * Adds up the default widths and heights of the visible panes. It adds 3 for the sash when
	 * both are visible (to the height if vertical, otherwise to the width) and the border width on
	 * each side. A hint other than SWT.DEFAULT replaces the computed value for its dimension.
	 */
	protected Point computeSize( Composite composite, int widthHint, int heightHint, boolean flushCache ) {
		final DoubleSashPane sashPane = (DoubleSashPane)composite;

		int rw = 0;
		int rh = 0;

		final List<Control> items = new ArrayList<Control>( 2 );

		final Control firstPane = sashPane.firstPane();
		if ( firstPane != null && firstPane.getVisible() ) {
			items.add( firstPane );
		}

		final Control secondPane = sashPane.secondPane();
		if ( secondPane != null && secondPane.getVisible() ) {
			items.add( secondPane );
		}

		for ( Control item: items ) {
			final Point size = Layouts.getSizeDefault( item );
			rw += size.x;
			rh += size.y;
		}

		if ( items.size() > 1 ) {
			if ( sashPane.getOrientation() == SWT.VERTICAL ) {
				rh += 3;
			} else {
				rw += 3;
			}
		}

		final int bw = sashPane.getBorderWidth();
		rw += bw * 2;
		rh += bw * 2;

		if ( widthHint != SWT.DEFAULT ) rw = widthHint;
		if ( heightHint != SWT.DEFAULT ) rh = heightHint;

		return new Point( rw, rh );
	}
	
	/**
	 * Always reports true, since this layout keeps no cached sizes.
	 */
	protected boolean flushCache( Control control ) {
		return true;
	}
	
	protected void layout( Composite composite, boolean flushCache ) {
		final DoubleSashPane sashPane = (DoubleSashPane)composite;
		final Rectangle area = sashPane.getClientArea();
		// Below 3 pixels in either dimension not even the sash fits, so the children keep their
		// current bounds.
		if ( area.width < 3 || area.height < 3 ) {
			return;
		}

		final Sash firstSash = sashPane.getFirstSash();
		final Sash secondSash = sashPane.getSecondSash();

		final Control firstPane = visibleOrNull( sashPane.firstPane() );
		final Control secondPane = visibleOrNull( sashPane.secondPane() );

		if ( firstPane != null && secondPane != null ) {
			final double ratio = sashPane.getRatio();

			final Point size1 = Layouts.getSizeDefault( firstPane );
			final Point size2 = Layouts.getSizeDefault( secondPane );

			if ( sashPane.getOrientation() == SWT.HORIZONTAL ) {
				// Example: width 400, default widths 100 and 50, ratio 0.5 gives free space 247
				// and a first pane 224 wide. The sash then sits at 224, and the second pane gets
				// max(400-224-3, 50) = 173.
				final int w1 = computeSplitPosition( area.width, size1.x, size2.x, ratio );
				firstPane.setBounds( area.x, area.y, w1, area.height );

				area.x += w1;
				// Horizontal splits use the first sash and vertical splits the second, so the
				// unused sash is hidden on every pass.
				firstSash.setVisible( true );
				firstSash.setBounds( area.x, area.y, 3, area.height );
				secondSash.setVisible( false );
				area.x += 3;

				// area.width still holds the full width here, because only area.x was moved.
				secondPane.setBounds( area.x, area.y, Math.max( area.width - w1 - 3, size2.x ), area.height );
			} else {			
				final int h1 = computeSplitPosition( area.height, size1.y, size2.y, ratio );

				firstPane.setBounds( area.x, area.y, area.width, h1 );

				area.y += h1;
				firstSash.setVisible( false );
				secondSash.setVisible( true );
				secondSash.setBounds( area.x, area.y, area.width, 3 );
				area.y += 3;

				secondPane.setBounds( area.x, area.y, area.width, Math.max( area.height - h1 - 3, size2.y ) );
			}

			return;
		}

		firstSash.setVisible( false );
		secondSash.setVisible( false );

		Control singlePane = null;
		if ( firstPane != null ) singlePane = firstPane;
		else singlePane = secondPane;
		if ( singlePane == null ) return;

		final Point size = Layouts.getSizeDefault( singlePane );
		// A lone pane fills the client area but never shrinks below its default size.
		area.width = Math.max( area.width, size.x );
		area.height = Math.max( area.height, size.y );
		singlePane.setBounds( area );
	}
	
	/**
	 * Work out the drag for a sash.
	 * <p>
	 * If the sash already sits at its limit, the event's <code>doit</code> is set to <code>false</code>.
	 */
	public void adjustSashDrag( final Event event, final DoubleSashPane pane ) {
		final Rectangle area = pane.getClientArea();

		final Control first = Assertions.checkNotNull( pane.firstPane() );
		final Control second = Assertions.checkNotNull( pane.secondPane() );

		final Point size1 = Layouts.getSizeDefault( first );
		final Point size2 = Layouts.getSizeDefault( second );

		final Rectangle verbArea = ( (Sash)event.widget ).getBounds();
		if ( pane.getOrientation() == SWT.HORIZONTAL ) {
			// An event at the sash's current position changes nothing.
			if ( event.x - verbArea.x == 0 ) return;

			// The sash may move no further left than the first pane's default width and no further
			// right than leaves room for the sash plus the second pane's default width.
			final int minX = area.x + size1.x;
			if ( event.x < minX ) {
				event.x = minX;

				if ( verbArea.x == minX ) {
					event.doit = false;
					return;
				}
			}

			final int maxX = area.x + area.width - size2.x - 3;
			if ( event.x > maxX ) {
				event.x = maxX;
				if ( verbArea.x == maxX ) {
					event.doit = false;
					return;
				}
			}

			first.setBounds( area.x, area.y, event.x, Math.max( area.height, size1.y ) );
			second.setBounds( area.x + event.x + 3, area.y, Math.max( area.width - 3 - event.x, size2.x ), Math.max( area.height, size2.y ) );

			// The stored ratio is the first pane's share of the free space, the inverse of
			// computeSplitPosition. With width 400 and defaults 100 and 50, rest is 247, so a drop
			// at 224 stores (224-100)/247 ≈ 0.50. At 5 pixels or less of free space the old ratio
			// is kept.
			final int rest = area.width - size1.x - size2.x - 3;
			if ( rest > 5 ) pane.setRatio( (double)( event.x - minX ) / (double)rest );
		} else {
			if ( event.y - verbArea.y == 0 ) return;

			final int minY = area.y + size1.y;
			if ( event.y < minY ) {
				event.y = minY;
				if ( verbArea.y == minY ) {
					event.doit = false;
					return;
				}
			}

			final int maxY = area.y + area.height - size2.y - 3;
			if ( event.y > maxY ) {
				event.y = maxY;
				if ( verbArea.y == maxY ) {
					event.doit = false;
					return;
				}
			}

			first.setBounds( area.x, area.y, Math.max( area.width, size1.x ), event.y );
			second.setBounds( area.x, area.y + event.y + 3, Math.max( area.width, size2.x ), Math.max( area.height - 3 - event.y, size2.y ) );

			final int rest = area.height - size1.y - size2.y - 3;
			if ( rest > 5 ) pane.setRatio( (double)( event.y - minY ) / (double)rest );
		}
	}

	/**
	 * Returns the first pane's default extent plus the rounded ratio share of what remains after
	 * both defaults and the sash. When nothing remains, the first pane gets exactly its default,
	 * and layout still gives the second pane at least its own default.
	 */
	private int computeSplitPosition( int avail, int w1, int w2, double ratio ) {
		final int free = avail - ( w1 + 3 + w2 );
		if ( free <= 0 ) {
			return w1;
		}
		return w1 + (int)Math.round( free * ratio );
	}
	
	@Nullable
	private Control visibleOrNull( @Nullable Control control ) {
		// Treats hidden panes like absent ones, so layout only ever sees visible panes.
		if ( control != null && !control.getVisible() ) {
			control = null;
		}
		return control;
	}
}
