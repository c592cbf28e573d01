/*
 * A UI action that saves the clone session it was constructed with each time it runs.
 */
package norterex;

final class ApplySettingsAction extends UiAction {
    final CloneSession settingsHolder;

    ApplySettingsAction(CloneSession session) {
        this.settingsHolder = session;
    }

    @Override
    protected void executeAction() {
        this.settingsHolder.save();
    }
}
