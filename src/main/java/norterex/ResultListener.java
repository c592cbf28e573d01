/*
 * An ImportHandler that also receives a wizard dialog's result together with the isBack flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResultListener extends ImportHandler {

	void onResult(boolean isBack, @NotNull WizardDialog wizardDialog);

}
