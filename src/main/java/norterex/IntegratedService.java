package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository of a hosting provider's service that the application integrates, e.g. a GitLab
 * project: the server it lives on and the label it is shown with.
 */
public interface IntegratedService {

	@NotNull
	RemoteLocation getServer();

	@NotNull
	String getLabel();
}
