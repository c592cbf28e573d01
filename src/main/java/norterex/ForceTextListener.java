/*
 * Sends formatter text to the panel's label, or parks it in pendingText while that label does not
 * exist yet.
 */
package norterex;

class ForceTextListener extends CountStatusFormatter {
    final ForceTextPanel panel;

    ForceTextListener(ForceTextPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void setText(String string) {
        if (panel.textWidget == null) {
            panel.pendingText = string;
        } else {
            panel.textWidget.setTextDeferred(string);
        }
    }
}
