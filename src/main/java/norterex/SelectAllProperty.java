/*
 * Declares the boolean setting ui.textFields.selectAll, default true, which TextFieldSupport reads
 * for its selection behavior.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class SelectAllProperty
        extends com.miratra.q.core.prop.@QPropDescB(key = "ui.textFields.selectAll", def = true, desc = "By default the text in input fields will get selected. To prevent this, set this option to `false`. ") BooleanProperty {}
