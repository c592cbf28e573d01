/*
 * UI action that, when executed, runs the owning panel's license with the panel's context.
 */
package norterex;

class RefreshAction5 extends UiAction {
  final AccountPanel owner;

  RefreshAction5(AccountPanel owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    owner.license.run(owner.context);
  }
}
