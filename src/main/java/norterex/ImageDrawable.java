/*
 * Drawable backed by a whole SWT image, drawn at the given point in its natural size; totalHeight
 * is ignored. wrap returns null for a null image.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageDrawable implements Drawable {

	private final Image image;

	@Nullable
	public static Drawable wrap(@Nullable Image image) {
		return image != null ? new ImageDrawable(image) : null;
	}

	public ImageDrawable(@NotNull Image image) {
		this.image = image;
	}

	@Override
	public void draw(int x, int y, int totalHeight, @NotNull Event event) {
		event.gc.drawImage(image, x, y);
	}

	@Override
	public int getWidth() {
		return image.getBounds().width;
	}

	@Override
	public int getHeight() {
		return image.getBounds().height;
	}
}
