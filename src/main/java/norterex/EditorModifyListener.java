/*
 * Forwards every modify event of the editor widget to the owning field's fireChanged;
 * CommitMessageField registers it from onFinish.
 */
package norterex;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class EditorModifyListener implements ModifyListener {
    final CommitMessageField owner;

    EditorModifyListener(CommitMessageField owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        owner.fireChanged();
    }
}
