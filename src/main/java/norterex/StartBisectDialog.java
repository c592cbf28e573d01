/*
 * Two-button dialog for starting a bisect; it passes every argument unchanged to TwoButtonDialog
 * and adds no behaviour of its own.
 */
package norterex;

final class StartBisectDialog
  extends TwoButtonDialog
{
  StartBisectDialog(String title, String question, String hint, String primaryButton, String secondaryButton, boolean primaryDefault, boolean secondaryDefault, DialogParent dialogParent)
  {
    super(title, question, hint, primaryButton, secondaryButton, primaryDefault, secondaryDefault, dialogParent);
  }
}
