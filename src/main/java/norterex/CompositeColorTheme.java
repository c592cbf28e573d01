/*
 * Layers two colour sources so that the first one wins. Each lookup asks first and falls back to
 * second only when first yields null. ThemeHelper stacks themes this way and removes one layer by
 * reading second.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CompositeColorTheme implements KeyedColorSource {

    private final KeyedColorSource first;
    /**
     * Package-visible so ThemeHelper.mergeThemes can pop the top layer and bring this one back.
     */
    final KeyedColorSource second;

    public CompositeColorTheme(@NotNull final KeyedColorSource first, @NotNull final KeyedColorSource second) {
        if (first == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (second == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        this.first = first;
        this.second = second;
    }

    @Override
    @Nullable
    public Color getColor(final String key) {
        final Color color = first.getColor(key);
        return color != null ? color : second.getColor(key);
    }

    @Override
    @Nullable
    public Color getColorOr(final String key, @Nullable final String parentNode, @Nullable final Color fallback) {
        // Both layers receive the same key and parentNode; only the fallback argument differs
        // between the two calls.
        @Nullable
        final Color color = first.getColorOr(key, parentNode, null);
        // Only second gets the fallback, so a real colour in second is used before the
        // fallback.
        return color != null ? color : second.getColorOr(key, parentNode, fallback);
    }
}
