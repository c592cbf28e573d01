/*
 * Rewrites each fragment of text typed or pasted into the rename dialog's name field by passing it
 * through TagUtils.sanitizeName before SWT applies it.
 */
package norterex;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

class BranchNameVerifyListener implements VerifyListener {
    final RenameBranchDialog dialog;

    BranchNameVerifyListener(RenameBranchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void verifyText(VerifyEvent verifyEvent) {
        verifyEvent.text = TagUtils.sanitizeName(verifyEvent.text);
    }
}
