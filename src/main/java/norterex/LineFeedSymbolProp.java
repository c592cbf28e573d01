/*
 * Declares, by annotation, a string setting for the symbol that replaces line endings when a
 * commit message is shortened.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class LineFeedSymbolProp
        extends com.miratra.q.core.prop.@QPropDescS(key = "log.commitMessage.lineFeedSymbol", def = " \u21b2 ", desc = "This is the character that is used when shortening a commit message to a single-line as replacement for line-ending.") StringProperty {
}
