package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A payload for drag operations.
 */
public final class DragPayload {

	/**
	 * A dummy payload that contains no objects.
	 */
	public static final DragPayload EMPTY = new DragPayload(Collections.emptyList(), null, 0, 0);

	/**
	 * May be null, in which case drag start leaves the event's image and offsets unchanged.
	 */
	private final Image image;
	private final List items;
	private final int offsetX;
	private final int offsetY;

	/**
	 * A payload with no image and zero offsets.
	 */
	public static DragPayload of(@NotNull final List items) {
		if (items == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}

		return new DragPayload(items, null, 0, 0);
	}

	/**
	 * Constructor.
	 *
	 * @param items
	 *            the objects that are dragged
	 * @param image
	 *            the drag image used as a drag feedback
	 * @param offsetX
	 *            x-cursor offset of image
	 * @param offsetY
	 *            y-cursor offset of image
	 */
	public DragPayload(@NotNull final List items, @Nullable final Image image, final int offsetX, final int offsetY) {
		if (items == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		this.image = image;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// A copy is taken, so later changes to the caller's list do not change the payload.
		this.items = new ArrayList<>(items);

	}

	/**
	 * @return the image
	 */
	@Nullable
	public Image getImage() {
		return this.image;
	}

	/**
	 * @return the items
	 */
	@NotNull
	public List getItems() {
		// This returns the internal list itself, not a copy, so changes made by callers affect the
		// payload.
		List r = this.items;
		if (r == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		} else {
			return r;
		}
	}

	/**
	 * @return the offsetX
	 */
	public int getOffsetX() {
		return this.offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public int getOffsetY() {
		return this.offsetY;
	}
}
