package norterex;

import java.util.Collections;

/**
 * After deinit is confirmed, queues a SubmoduleStateTask for the single chosen submodule on the
 * owning action's task queue.
 */
class SubmoduleStateAction extends ConfirmedAction
{
  final KeyedSource submodule;
  final SubmoduleDeinitAction owner;

  SubmoduleStateAction(SubmoduleDeinitAction owner, KeyedSource key)
  {
    this.owner = owner;
    this.submodule = key;
  }


  @Override
  protected void onConfirmed()
  {
    BaseOutputSource title = new BaseOutputSource(SubmoduleLabels.getDeinitSubmoduleText());
    owner.context.getTaskQueue().execute(new SubmoduleStateTask(Collections.singletonList(submodule)), title);
  }
}
