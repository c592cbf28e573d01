/*
 * Holds an editor file and its parsed document, and on the EDT opens them in an editor window with
 * the owning factory's callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EdtFileResult implements EdtResult {

    final EditorFile task;
    final ParsedDocument result;
    final FileTaskFactory owner;

    EdtFileResult(FileTaskFactory owner, EditorFile task, ParsedDocument result) {
        this.owner = owner;
        this.task = task;
        this.result = result;
    }

    @Override
    public void runInEdt(@NotNull DialogParent context) {
        EditorWindow.open(task, result, owner.callback);
    }

}
