/*
 * Declares the boolean setting, off by default, that shows a drop-down button's menu on the left
 * press instead of on release or after a press-and-hold delay.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class PopupOnMouseDownProperty
        extends com.miratra.q.core.prop.@QPropDescB(key = "toolbar.popupOnMouseDown", def = false, needsRestart = false, desc = "Clicking on a drop-down menu toolbar button should show the drop-down menu immediately when clicking with the left mouse button. Otherwise the drop-down menu will only be displayed when releasing the mouse button or after a short moment (click and hold).") BooleanProperty {}
