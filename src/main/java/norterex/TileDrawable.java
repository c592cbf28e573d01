/*
 * Drawable for one tile of a TileSheet, painted from the sheet's shared image at a fixed source
 * offset.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class TileDrawable implements Drawable {

	final int srcX;
	final int srcY;
	final TileSheet sheet;

	TileDrawable(TileSheet sheet, int srcX, int srcY) {
		this.srcX = srcX;
		this.srcY = srcY;
		this.sheet = sheet;
	}

	/**
	 * With totalHeight 20 and a tile height of 10 the tile is drawn at y+5; with totalHeight 21 it
	 * is drawn at y+6, so an odd remainder goes to the top.
	 */
	@Override
	public void draw(int x, int y, int totalHeight, @NotNull Event event) {
		// center the tile vertically within the given height
		int dstY = y - (totalHeight - sheet.tileHeight) / 2 + (totalHeight - sheet.tileHeight);
		event.gc.drawImage(sheet.image, srcX, srcY, sheet.tileWidth, sheet.tileHeight, x, dstY, sheet.tileWidth,
				sheet.tileHeight);
	}

	@Override
	public int getWidth() {
		return sheet.tileWidth;
	}

	@Override
	public int getHeight() {
		return sheet.tileHeight;
	}
}
