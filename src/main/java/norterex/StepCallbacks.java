package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the steps of installing an update as they happen, and their outcome.
 */
public interface StepCallbacks {

	void showChecking();

	void showBuilding();

	void showVerifying();

	void showActivating();

	void showCleaning();

	void showFinished();

	void showInfo(@NotNull String title, @NotNull String message);

	void reportError(@NotNull String title, @NotNull String message);

	void showExit(@NotNull String title, @NotNull String message);
}

