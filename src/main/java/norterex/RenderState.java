/*
 * Formatting context for one node during Markdown rendering. It holds nesting counters for each
 * inline and block style, the heading level and the list nesting.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class RenderState {
    public final Map references;
    public int strongDepth;
    public int emphasisDepth;
    public int monospaceDepth;
    public int strikeDepth;
    public int blockDepth;
    public int codeSpanDepth;
    public int headingLevel;
    public int listDepth;
    /**
     * Null outside any list, and otherwise TRUE or FALSE as set by the outermost ordered or bullet
     * list.
     */
    public Boolean ordered;

    public RenderState(@NotNull Map references) {
        if (references == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            this.references = references;
        }
    }

    /**
     * Copies every counter but shares the same references map, so all states in one render see the
     * same link definitions.
     */
    public RenderState copy() {
        RenderState copy = new RenderState(this.references);
        copy.strongDepth = this.strongDepth;
        copy.emphasisDepth = this.emphasisDepth;
        copy.monospaceDepth = this.monospaceDepth;
        copy.strikeDepth = this.strikeDepth;
        copy.blockDepth = this.blockDepth;
        copy.codeSpanDepth = this.codeSpanDepth;
        copy.headingLevel = this.headingLevel;
        copy.listDepth = this.listDepth;
        copy.ordered = this.ordered;
        return copy;
    }
}
