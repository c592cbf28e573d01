/*
 * Applies one status update to the owner's label. A positive step defaults the owner's text to a
 * refreshing notice, starts the refresher, and shows that text and the owner's tooltip. A step of
 * zero or less stops any refresher and shows the given text, image and tooltip.
 */
package norterex;

import java.util.Date;

import org.eclipse.swt.graphics.Image;

class UpdateRunnable implements Runnable {

    final int step;
    final String text;
    final Image image;
    final StyledTextBuilder timeSuffix;
    final SelectionStatus owner;

    UpdateRunnable(SelectionStatus selectionStatus, int step, String text, Image image, StyledTextBuilder timeSuffix) {
        owner = selectionStatus;
        this.step = step;
        this.text = text;
        this.image = image;
        this.timeSuffix = timeSuffix;
    }

    @Override
    public void run() {
        if (step > 0) {
            synchronized (this) {
                if (owner.selectionText == null) {
                    owner.selectionText = "Refreshing...";
                }

                if (owner.refresher == null) {
                    // Without a refresher, the method returns before touching the label, although
                    // the default text has already been stored on the owner.
                    return;
                }

                owner.refresher.start();
            }

            owner.cloningLabel.setText(owner.selectionText);
            owner.cloningLabel.setToolTip(owner.tooltip);
        } else {
            synchronized (this) {
                if (owner.refresher != null) {
                    owner.refresher.stop();
                }
            }

            owner.cloningLabel.setText(text);
            // A null image falls back to the empty refreshing icon.
            owner.cloningLabel.setImage(image != null ? image : IconRegistry.getRefreshing13EmptyIcon());
            if (timeSuffix != null) {
                // The copy gets ' (', the current time in the owner's date format, and ')' through
                // setLinkData before it becomes the tooltip source.
                final StyledTextBuilder suffix = timeSuffix.copy();
                suffix.setLinkData(" (");
                suffix.setLinkData(owner.dateFormat.format(new Date()));
                suffix.setLinkData(")");
                owner.cloningLabel.setTooltipSource(suffix);
            } else {
                // timeSuffix is null on this branch, so the tooltip source is set to null.
                owner.cloningLabel.setTooltipSource(timeSuffix);
            }
        }

    }
}
