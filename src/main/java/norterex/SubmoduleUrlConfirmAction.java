package norterex;

/**
 * Button action that stores the URL with the confirmed flag set.
 */
class SubmoduleUrlConfirmAction extends UiAction
{
  final SubmoduleUrlDialog owner;

  SubmoduleUrlConfirmAction(SubmoduleUrlDialog owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  @Override
  protected void executeAction()
  {
    // True asks the follow-up task to also update the submodule.
    this.owner.storeResult(true);
  }
}
