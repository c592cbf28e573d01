/*
 * Asks for confirmation and then queues an unregister operation for one submodule on the owning
 * action's task queue, titled "Deactivate Submodule".
 */
package norterex;

import java.util.Collections;

/**
 * Action to deactivate a submodule.
 */
class DeactivateSubmoduleAction extends ConfirmedAction
{
  final KeyedSource submodule;
  final SubmoduleDeactivateAction owner;

  DeactivateSubmoduleAction(SubmoduleDeactivateAction owner, KeyedSource key)
  {
    this.owner = owner;
    this.submodule = key;
  }

  @Override
  protected void onConfirmed()
  {
    BaseOutputSource title = new BaseOutputSource("Deactivate Submodule");
    // The single key is wrapped in a one-element list, because the operation takes a list of
    // submodules.
    owner.context.getTaskQueue().execute(new SubmoduleUnregisterOperation(Collections.singletonList(submodule)), title);
  }
}
