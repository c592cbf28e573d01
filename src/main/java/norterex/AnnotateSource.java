package norterex;

import com.miratra.norterex.Preferences;
import org.jetbrains.annotations.NotNull;

/**
 * Supplies the Git environments, the file log and the other services of an annotate window on top
 * of ServiceLocator.
 */
public interface AnnotateSource extends ServiceLocator
{
	@NotNull
	EnvironmentServices getEnvironmentServices();

	@NotNull
	ChangeListener6 getLogContext();

	/** The compare launcher that the annotate window opens its diffs with. */
	@NotNull
	RepositoryIndexes getRepositoryIndexes();

	/** The preferences; the annotate window reads its date formats from them. */
	@NotNull
	Preferences getPreferences();

	@NotNull
	KeyStrokeMapping getKeyStrokeMapper();

	/** Runs the background work of the annotate window, as opening the log of a file. */
	@NotNull
	TaskContext getTaskContext();
}
