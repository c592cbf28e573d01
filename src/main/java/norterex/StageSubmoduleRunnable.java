/*
 * Confirmation callback for the unregister dialog: once confirmed, it queues a StageSubmoduleTask
 * for the single selected submodule, using the action's task queue and the unregister label.
 */
package norterex;

import java.util.Collections;

class StageSubmoduleRunnable extends ConfirmOrDeclineAction {
    final KeyedSource status;
    final SubmoduleUnregisterAction action;

    StageSubmoduleRunnable(SubmoduleUnregisterAction actionArg0, KeyedSource statusArg1) {
        action = actionArg0;
        status = statusArg1;
    }


    @Override
    protected void onConfirmed() {
        BaseOutputSource source = new BaseOutputSource(SubmoduleLabels.getUnregisterSubmoduleText());
        action.context.getTaskQueue().execute(new StageSubmoduleTask(Collections.singletonList(status)), source);
    }
}
