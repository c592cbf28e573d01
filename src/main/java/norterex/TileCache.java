package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits up an image into given number of tiles and allows access to individual tiles. It also correctly
 * recombines tiles into a new {@link ImageData} and takes care of transparency information.
 */
final class TileCache {

	private final Device device;
	private final Image image;

	private final int tileHeight;
	private final int tileWidth;
	private final int transparencyType;
	private final int transparentPixel;

	/**
	 * Null when the source image has no alpha data; otherwise indexed by row, then column.
	 */
	private final Object[][]/*[row][column]*/ alphaTiles;

	private final Object[][]/*[row][column]*/ maskTiles;

	/**
	 * Unlike TileSheet, the row and column counts are not checked to be positive here.
	 */
	public TileCache(int rowCount, int columnCount, @NotNull Image image) {
		device = image.getDevice();

		Rectangle bounds = image.getBounds();
		Assertions.check(bounds.height % rowCount == 0);
		Assertions.check(bounds.width % columnCount == 0);

		tileHeight = bounds.height / rowCount;
		tileWidth = bounds.width / columnCount;

		ImageData data = image.getImageData();
		this.transparencyType = data.getTransparencyType();
		this.transparentPixel = data.transparentPixel;

		// Must run before the data is cleared below, which drops alpha and mask from the image
		// used for drawing.
		this.alphaTiles = splitTiles(data.alphaData, data.width, data.height);
		this.maskTiles = splitTiles(unpackMask(data), data.width, data.height);

		data.maskData = null;
		// Cleared so the drawing copy is opaque and the GC copies every pixel unchanged.
		data.transparentPixel = -1;

		data.alphaData = null;
		data.alpha = -1;

		// A new image is made from the stripped data; the caller keeps ownership of the image
		// passed in, and dispose releases only this copy.
		this.image = new Image(image.getDevice(), data);
	}

	public void dispose() {
		image.dispose();
	}

	@NotNull
	public ImageData getTile(int row, int column) {
		// draw onto new tile
		Image image2 = new Image(device, tileWidth, tileHeight);
		{
			GC gc = new GC(image2);
			gc.drawImage(image, tileWidth * column, tileHeight * row, tileWidth, tileHeight, 0, 0, tileWidth,
					tileHeight);
			gc.dispose();
		}

		ImageData result = image2.getImageData();
		image2.dispose();

		// insert alpha mask data and return
		switch (transparencyType) {
		case SWT.TRANSPARENCY_ALPHA:
			// The cached array is shared, not copied, so changing the returned alphaData changes
			// every later result for this tile.
			result.alphaData = (byte[]) alphaTiles[row][column];
			break;
		case SWT.TRANSPARENCY_MASK:
		{
			ImageData mask = new ImageData(tileWidth, tileHeight, 1,
					new PaletteData(new RGB[] { new RGB(0, 0, 0), new RGB(255, 255, 255) }));
			byte[] maskTile = (byte[]) maskTiles[row][column];
			for (int y = 0; y < tileHeight; ++y) {
				mask.setPixels(0, y, tileWidth, maskTile, y * tileWidth);
			}
			result.maskPad = mask.scanlinePad;
			result.maskData = mask.data;
		}
			break;
		case SWT.TRANSPARENCY_PIXEL:
			result.transparentPixel = transparentPixel;
			break;
		}
		return result;
	}

	/**
	 * Returns the bit-packed mask of the given data as one byte per pixel, or null without a mask.
	 */
	@Nullable
	private static byte[] unpackMask(@NotNull ImageData data) {
		if (data.maskData == null) {
			return null;
		}
		ImageData mask = data.getTransparencyMask();
		byte[] pixels = new byte[data.width * data.height];
		for (int y = 0; y < data.height; ++y) {
			mask.getPixels(0, y, data.width, pixels, y * data.width);
		}
		return pixels;
	}

	@Nullable
	private Object[][]/*[y][x]*/ splitTiles(@Nullable byte[] bytes, int width, int height) {
		if (bytes == null) {
			return null;
		} else {
			return splitBytes(bytes, width, height, tileWidth, tileHeight);
		}
	}

	/**
	 * Splits up a bytes array of a given image into tiles of a given tile size.
	 *
	 * @param bytes
	 * 		input bytes
	 * @param width
	 * 		raw image width
	 * @param height
	 * 		raw image height
	 * @return result[y/tileHeight][x/tileWidth]
	 * 		tiles
	 */
	@org.jetbrains.annotations.NotNull
	private static Object[][] splitBytes(@org.jetbrains.annotations.NotNull byte[] bytes, int width, int height, int tileWidth,
							int tileHeight) {
		// Expects one byte per pixel, which suits alpha data; example: a 4x2 image needs 8 bytes.
		Assertions.checkEquals(bytes.length, width * height);

		Object[][]/*[y][x]*/ result = new Object[height / tileHeight][width / tileWidth];
		for (int i = 0; i < bytes.length; ++i) {
			int srcX = i % width;
			int srcY = i / width;

			int dstX = srcX / tileWidth;
			int dstY = srcY / tileHeight;

			// Example with 16x16 tiles and width 64: byte 1041 is at x=17, y=16, so it lands in
			// tile [1][1] at offset 1.
			int shiftY = (srcY - dstY * tileHeight) * tileWidth;
			int shiftX = srcX - dstX * tileWidth;

			byte[] maskTile = (byte[]) result[dstY][dstX];
			if (null == maskTile) {
				maskTile = new byte[tileWidth * tileHeight];
				result[dstY][dstX] = maskTile;
			}
			maskTile[shiftX + shiftY] = bytes[i];
		}
		return result;
	}
}
