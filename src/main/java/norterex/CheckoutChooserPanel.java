/*
 * Dialog panel for choosing one commit to check out. The constructor sets the texts, reloads the
 * chooser and restores window state under "git.checkout" with a 710 by 520 default. On
 * affirmation, the chosen commit is resolved through CheckoutSelection.checkoutAny, and only the
 * consumer stores selection and runs the base affirmation, so getSelection should be read only
 * after an affirmative close.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;


final class CheckoutChooserPanel extends AbstractChooserPanel {
  private final TaskQueue taskQueue;
  CheckoutSelection selection;

  public CheckoutChooserPanel(@NotNull RepoScanner2 repoScanner, @NotNull ChooserContext context, @NotNull TaskQueue taskQueue, @NotNull DialogParent monitor) {
    super(repoScanner, CheckoutStrings.getTitle(), CheckoutStrings.getHelpText(), Icons.getCheckout(), null, context, monitor);

    this.taskQueue = taskQueue;

    setTitle(CheckoutStrings.getLabel());
    affirmativeAction().setName(CheckoutStrings.getName());

    getChooser().reload();

    setSettings("git.checkout", 710, 520, context.getWindowStateProvider());
  }

  @Override
  protected void initChooser(LogChooserSupport logChooserSupport) throws ValidationException2 {
    // Validation rejects any selection other than exactly one commit.
    logChooserSupport.requireSingleSelection("Select exactly one commit to check out.");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite) {
    Control control = createControl(composite);
    // The chooser's buttons get their mnemonics with the dialog's.
    addToolbar(layout);
    return control;
  }

  @Override
  protected void onAffirmation() {
    // findSingle is asserted non-null, relying on the single-selection rule set in initChooser.
    CheckoutSelection.checkoutAny(Assertions.checkNotNull(getChooser().findSingle()), getChooser().requireCache().getCurrent().getRepository(), taskQueue, new ObjectConsumer() {
      public void consume(@NotNull Object o) {
        CheckoutSelection nc = (CheckoutSelection)o;
        selection = nc;
        // The base affirmation runs only here, after selection is assigned, so the dialog cannot
        // close affirmatively without a selection.
        CheckoutChooserPanel.super.onAffirmation();
      }
    });
  }

  @NotNull
  public CheckoutSelection getSelection() {
    return selection;
  }
}
