package norterex;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Verify listener of the start dialog's name field that replaces inserted text with its
 * sanitized form.
 */
class NameVerifyListener implements VerifyListener {
  final AbstractStartDialog dialog;

  NameVerifyListener(AbstractStartDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void verifyText(VerifyEvent verifyEvent) {
    verifyEvent.text = TagUtils.sanitizeName(verifyEvent.text);
  }
}
