/*
 * Event-thread follow-up returned by SubmoduleUpdateTask when no update ran after the sync; it
 * shows an asynchronous warning with the configured and pull-hint texts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SubmoduleUpdateResult implements EdtResult {
    final SubmoduleUpdateTask owner;

    SubmoduleUpdateResult(SubmoduleUpdateTask ownerArg0) {
        owner = ownerArg0;
    }


    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        Dialogs.showWarningAsync(SubmoduleLabels.getSynchronizeSubmodulesText(), SubmoduleTexts.configuredText(), SubmoduleTexts.pullHintText(), false, parent);
    }
}
