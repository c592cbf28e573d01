/*
 * Divides an image into a grid of equal tiles and hands out Drawables that each paint one tile
 * straight from the shared image, without copying pixels.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

public final class TileSheet {

	final Image image;
	final int tileHeight;
	final int tileWidth;

	/**
	 * @param rowCount
	 * 		number of rows
	 * @param columnCount
	 * 		number of columns
	 */
	public TileSheet(int rowCount, int columnCount, @NotNull Image image) {
		Assertions.check(rowCount > 0);
		Assertions.check(columnCount > 0);

		Rectangle bounds = image.getBounds();
		// The image dimensions must divide evenly; for example, a 64x32 image with 2 rows and 4
		// columns gives 16x16 tiles.
		Assertions.check(bounds.height % rowCount == 0);
		Assertions.check(bounds.width % columnCount == 0);

		this.image = image;
		tileHeight = bounds.height / rowCount;
		tileWidth = bounds.width / columnCount;
	}

	/**
	 * In the 16x16 example, tile (1, 2) starts at source point (32, 16).
	 */
	public Drawable getTile(int row, int column) {
		int srcX = column * tileWidth;
		int srcY = row * tileHeight;
		return new TileDrawable(this, srcX, srcY);
	}
}
