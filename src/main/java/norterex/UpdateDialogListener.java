package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out what the update check decides: besides reporting download progress and the outcome,
 * shows the messages and upgrade prompts the check delivered.
 */
public interface UpdateDialogListener extends UpdateReporter {

	void showMessage(int minorBuild, @NotNull String version, @Nullable String message, @Nullable String url, @Nullable Runnable downloadAction, @NotNull UpdateSettings settings);

	void showUpgradePrompt(@NotNull String majorBuild, @NotNull String version, @NotNull String message, @NotNull String url, @Nullable String downloadAction, @NotNull UpdateSettings settings);

	void showOptionalUpgrade(@NotNull String urlSuffix, @NotNull String version, @NotNull String message, @Nullable String downloadUrl, @NotNull UpdateSettings settings);

	void showErrorDialog(@NotNull SurveyConfig survey, @NotNull UpdateSettings settings);
}
