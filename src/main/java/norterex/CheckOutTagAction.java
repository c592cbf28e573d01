/*
 * Repository task that checks out the selected tag. It applies only when the request has a single
 * selection, and on execution opens a checkout chooser for that selection after checkNotEmpty
 * approves it. Confirming the chooser runs CheckOutTagTask, which reads tagSelection,
 * checkoutHelper and the inherited context from this action to queue the checkout operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CheckOutTagAction extends AbstractRepoTask {
  private final ChooserContext repositoryView;
  final StashSettingsProvider tagSelection;
  final BranchCallback checkoutHelper;

  public CheckOutTagAction(StashViewModel request, ChooserContext repositoryView, ViewActionContext context, @NotNull StashSettingsProvider tagSelection, @NotNull BranchCallback checkoutHelper) {
    super(request, context);
    if (tagSelection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else if (checkoutHelper == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
    } else {
      this.repositoryView = repositoryView;
      this.tagSelection = tagSelection;
      this.checkoutHelper = checkoutHelper;
      // register is called last, after all fields are assigned.
      this.register();
    }
  }

  protected boolean hasTagTarget(@NotNull StashViewModel request) {
    if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      return request.getSingleSelection() != null;
    }
  }

  protected void performCheckout(@NotNull StashViewModel request) {
    if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // isApplicableTo only accepts requests with a single selection, and this relies on it.
      RepoScanner2 scanner = Assertions.checkNotNull(request.getSingleSelection());
      DialogParent parent = this.context.getDialogParent();
      // Continues only when checkNotEmpty approves the selection; otherwise no chooser is shown
      // here.
      if (RepositoryAction.checkNotEmpty(scanner, CheckoutStrings.getTitle(), parent)) {
        CheckoutChooserPanel chooser = new CheckoutChooserPanel(scanner, this.repositoryView, this.context.getTaskQueue(), parent);
        chooser.show(new CheckOutTagTask(this, chooser, scanner, parent));
      }

    }
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel item) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // Items are assumed to be StashViewModel instances; others fail with ClassCastException.
      return this.hasTagTarget(item);
    }
  }

  @Override
  protected void performOn(@NotNull StashViewModel o) {
    if (o == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      this.performCheckout(o);
    }
  }
}
