/*
 * Boolean property, default true, that ErrorDialogs reads once to decide whether error dialogs get
 * markup formatting.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class MarkdownSupportProp extends @QPropDescB(
    key = "ui.errorDialog.markdownSupport",
    def = true,
    desc = "Set this option to `false` to disable simple markdown formatting for error dialogs."
) BooleanProperty {
}
