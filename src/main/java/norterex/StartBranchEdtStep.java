/*
 * EDT step that builds the start dialog from the client job's results and shows it, with a
 * notifier that queues the operation when the user confirms.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class StartBranchEdtStep implements EdtResult {
    final StartBranchClientJob parent;
    final Set results;
    final String name;
    final boolean hasUpstream;

    StartBranchEdtStep(StartBranchClientJob parent, Set results, String name, boolean hasUpstream) {
        this.parent = parent;
        this.results = results;
        this.name = name;
        this.hasUpstream = hasUpstream;
    }

    @Override
    public void runInEdt(@NotNull DialogParent dialogParent) {
        // Reaches the start action through parent.owner.owner for context11 and settings; the name
        // field is passed as the fetchLabelId argument.
        AbstractStartDialog action = parent.owner.owner.createAction(results, parent.owner.owner.context11,
                name, parent.ref, hasUpstream, parent.owner.owner.settings, dialogParent);

        action.show(new StartBranchNotifier(this, action));
    }
}
