/*
 * Draws an arrow cell and then a ref arrow graphic on the same row. The second graphic is shifted
 * left so that it overlaps the end of the first one.
 */
package norterex;

import org.eclipse.swt.graphics.GC;

class ArrowPairCell extends GraphPart {
	final ArrowCell leftCell;
	final RefArrowGraphic rightCell;
	final CommitGraphNode owner;

	ArrowPairCell(CommitGraphNode owner, CommitGraphNode node, int order, ArrowCell leftCell, RefArrowGraphic rightCell) {
		super(node, order);
		this.owner = owner;
		this.leftCell = leftCell;
		this.rightCell = rightCell;
	}

	@Override
	public int paint(int x, int y,
					 int laneWidth, boolean selected,
					 PaintState scheme,
					 GC gc,
					 boolean focused) {
		int right = this.leftCell.paint(x, y, laneWidth, true, scheme, gc, focused);
		// Overlap is a quarter of shrinkByThree(laneWidth); the extra 3 pixels below pull the
		// second graphic further left. Both parts are painted with selected set to true whatever
		// the caller passed.
		int delta = (int)(0.5F * shrinkByThree(laneWidth) / 2.0F);
		return this.rightCell.paint(right - delta - 3, y, laneWidth, true, scheme, gc, focused);
	}
}
