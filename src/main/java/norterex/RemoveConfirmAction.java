/*
 * On confirmation, removes the single changeset with local deletion switched on and reports output
 * under the "Remove" label.
 */
package norterex;

import java.util.Collections;

class RemoveConfirmAction extends ConfirmOrDeclineAction {

  final Changeset file;
  final RemoveAction owner;

  RemoveConfirmAction(final RemoveAction removeAction,
      final Changeset changeSet) {
    owner = removeAction;
    file = changeSet;
  }

  @Override
  protected void onConfirmed() {
    owner.context.getSettings().execute(
        new RemoveOperation(Collections.singletonList(file), true),
        new BaseOutputSource("Remove"));
  }
}
