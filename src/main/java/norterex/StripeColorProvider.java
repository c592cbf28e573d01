package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells a {@link StripeBar} which lines a marker covers and how to paint it.
 *
 * @param <T> the marker type
 */
public interface StripeColorProvider<T> {

	/**
	 * @return the first line the marker covers
	 */
	int getStart(T marker);

	/**
	 * @return the line after the last line the marker covers
	 */
	int getEnd(T marker);

	/**
	 * @return the fill color of the marker's stripe, or null to draw no stripe
	 */
	@Nullable
	Color getColor(@NotNull T marker);

	/**
	 * @return the color of the stripe's outline, or null for none
	 */
	@Nullable
	Color getAlternateColor(@NotNull T marker);
}
