/*
 * Adapts the view's active renderer to StripeColorProvider. Each row becomes a stripe from its
 * line number to that number plus one, for example 7 to 8. getColor returns the node color and
 * getAlternateColor returns the background color. The renderer is looked up on every call, so a
 * swap applies immediately. Every sample must be an AnnotateRow.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RendererAdapter implements StripeColorProvider {

    private final AnnotateModel lines;
    private final RendererProvider rendererProvider;

    public RendererAdapter(AnnotateModel lines, RendererProvider rendererProvider) {
        this.lines = lines;
        this.rendererProvider = rendererProvider;
    }

    public int getLineNumber(AnnotateRow line) {
        return lines.lineNumberOf(line);
    }

    public int getNextLineNumber(AnnotateRow line) {
        return lines.lineNumberOf(line) + 1;
    }

    public Color getHighlightColor(@NotNull AnnotateRow line) {
        return rendererProvider.getRenderer().getBackgroundColor(line);
    }

    @Nullable
    public Color getDimmedColor(@NotNull AnnotateRow line) {
        return rendererProvider.getRenderer().getNodeColor(line);
    }

    @Override
    @Nullable
    public Color getColor(@NotNull Object sample) {
        return getDimmedColor((AnnotateRow) sample);
    }

    @Override
    public Color getAlternateColor(@NotNull Object sample) {
        return getHighlightColor((AnnotateRow) sample);
    }

    @Override
    public int getEnd(Object sample) {
        return getNextLineNumber((AnnotateRow) sample);
    }

    @Override
    public int getStart(Object sample) {
        return getLineNumber((AnnotateRow) sample);
    }
}
