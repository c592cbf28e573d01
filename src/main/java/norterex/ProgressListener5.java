package norterex;

/**
 * Listener that is told about the progress of a walk or load over the commit graph.
 */
public interface ProgressListener5 {

	/**
	 * A listener for walks and loads whose progress nobody shows.
	 */
	ProgressListener5 DUMMY = new ProgressListener5() {
	};
}
