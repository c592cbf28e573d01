package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the annotation model and revision range on top of ServiceLocator.
 */
public interface AnnotateSource extends ServiceLocator
{
	@NotNull
	ClientEnvironmentFactory2 getAnnotationModel();

	@NotNull
	ChangeListener6 getRevisionRange();
}
