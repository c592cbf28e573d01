/*
 * After the customize dialog is confirmed, publishes the task's accelerators value on the task's
 * event bus under "settings.accelerators".
 */
package norterex;

class AcceleratorSaver extends ConfirmedAction {
    final AcceleratorTask task;

    AcceleratorSaver(AcceleratorTask task) {
        this.task = task;
    }

    @Override
    protected void onConfirmed() {
        task.settingsStore.fireEvent("settings.accelerators", task.acceleratorsValue);
    }
}
