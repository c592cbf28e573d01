/*
 * Commit option action whose enablement is also gated by a flag fixed at construction.
 */
package norterex;

class ConditionalCommitCheckBox extends CommitOptionCheckBox
{
  final boolean enabledByOwner;
  final RevertDialog owner11;


  ConditionalCommitCheckBox( RevertDialog owner, String name, final boolean commitAfterAction, final boolean enabledByOwner )
  {
    super( owner, name, commitAfterAction );
    owner11 = owner;
    this.enabledByOwner = enabledByOwner;
  }

  @Override
  protected boolean canEnable()
  {
    // Both checks must pass, so with enabledByOwner false the action stays disabled whatever the
    // base check says.
    return super.canEnable() && enabledByOwner;
  }
}
