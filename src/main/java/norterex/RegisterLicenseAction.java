/*
 * Menu action that opens the license check dialog created by the subscription updater, with the
 * given restarter and parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RegisterLicenseAction extends UiAction {
    private final SubscriptionLicenseUpdater updater;
    private final Restarter restarter;
    private final DialogParent parent;

    /**
     * Null-checks all three arguments, builds the action, then sets its Register-with-ellipsis
     * name and its tooltip; the constructor alone sets neither.
     */
    public static UiAction create(@NotNull final SubscriptionLicenseUpdater updater,
                                  @NotNull final Restarter restarter,
                                  @NotNull final DialogParent parent) {
        if (updater == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (restarter == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (parent == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        final UiAction action = new RegisterLicenseAction(updater, restarter, parent);
        action.setName(RegisterTexts.registerTitle());
        action.setToolTip(RegisterTexts.registerHint());
        return action;
    }

    public RegisterLicenseAction(@NotNull final SubscriptionLicenseUpdater updater,
                                 @NotNull final Restarter restarter,
                                 @NotNull final DialogParent parent) {
        // The same null checks run here, so an instance built directly is also guarded, without a
        // name or tooltip.
        super();
        if (updater == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (restarter == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (parent == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        this.updater = updater;
        this.restarter = restarter;
        this.parent = parent;
    }

    @Override
    protected void executeAction() {
        // A new check dialog is created on every execution and shown with a handler that does
        // nothing with the result.
        this.updater.createCheckTask(null, this.restarter, this.parent)
                .show(OptionHandler.DUMMY);
    }
}
