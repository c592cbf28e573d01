/*
 * Handles confirmation of the submodule resolve dialog by queuing a ResolveConflictOperation for
 * the conflicted item's path, taking theirs or not as the dialog selection says, and reporting to
 * the given output source.
 */
package norterex;

final class ResolveSubmoduleHandler extends ConfirmOrDeclineAction {

  final ViewActionContext context;

  final ItemDetail conflict;

  final ResolveSubmoduleDialog solver;

  final BaseOutputSource task;

  ResolveSubmoduleHandler(ViewActionContext context, ItemDetail item, ResolveSubmoduleDialog dialog, BaseOutputSource outputSource) {

    this.context = context;
    conflict = item;
    solver = dialog;
    task = outputSource;
  }

  @Override
  protected void onConfirmed() {
    context.getTaskQueue().execute(new ResolveConflictOperation(conflict.getPath(), solver.isTheirsSelected()), task);
  }
}
