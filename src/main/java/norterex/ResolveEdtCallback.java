/*
 * Receives the conflict labels computed by ResolveOperation and, in runInEdt, opens a
 * ConflictResolveDialog offering that operation's two resolution sets.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class ResolveEdtCallback implements EdtResult {

  final ConflictLabels client;

  final ResolveOperation operation;

  ResolveEdtCallback(ResolveOperation operation, ConflictLabels labels) {

    this.operation = operation;
    client = labels;
  }

  @Override
  public void runInEdt(@NotNull DialogParent parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // The selected items are reduced to their paths, and this path list is what
      // ApplyResolutionTask later resolves.
      Collection arrayList = new ArrayList<>();
      Iterator iterator = operation.selection.iterator();

      while (true) {
        if (!iterator.hasNext()) {
          ConflictResolveDialog dialog = new ConflictResolveDialog(client, operation.solutions, operation.ourTheirSolutions, parent);
          dialog.show(new ApplyResolutionTask(this, dialog, arrayList));
          break;
        }

        Object next = iterator.next();
        ItemDetail item = (ItemDetail) next;
        arrayList.add(item.getPath());
      }
    }
  }
}
