/*
 * Checkable action that flips the builder's sectionize flag, stores it under
 * branches.git.sectionize and fires branches.sectionize. Its check state is copied from the flag
 * when the action is constructed.
 */
package norterex;

final class ToggleSectionizeAction extends UiAction {
  final Settings settings;
  final EventBus eventBus;
  final BranchTreeBuilder branchTreeBuilder;

  public ToggleSectionizeAction(BranchTreeBuilder branchTreeBuilder, Settings settings, EventBus eventBus) {
    this.branchTreeBuilder = branchTreeBuilder;
    this.settings = settings;
    this.eventBus = eventBus;
    this.setSelectable(true);
    this.setSelected(branchTreeBuilder.sectionize);
  }

  @Override
  protected void executeAction() {
    this.branchTreeBuilder.sectionize = !this.branchTreeBuilder.sectionize;
    this.settings.setBoolean("branches.git.sectionize", this.branchTreeBuilder.sectionize);
    this.eventBus.fireEvent("branches.sectionize");
  }
}
