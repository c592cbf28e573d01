/*
 * Boolean property, default true, whose annotation declares the key and the description of the
 * text-editor syntax highlighting setting.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class SyntaxHighlightingSetting
        extends @QPropDescB(key = "textEditors.syntaxHighlighting", def = true, desc = "If `true`, text editors try to show syntax highlighting according to the file name and the configured patterns.") BooleanProperty {

}
