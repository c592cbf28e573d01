package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Model of preferences: the settings groups it offers next to those of {@link AppContext3}.
 */
public interface PreferencesModel {

	/**
	 * The options of the conflict solver, kept with the action settings.
	 */
	@NotNull
	ConflictOptions getConflictSolverSettings();

	/**
	 * The live view on whether the preferences allow access.
	 */
	@NotNull
	ChangeStatus2 getAccessView();

	/**
	 * The action settings.
	 */
	@NotNull
	GitSettings getValue();
}
