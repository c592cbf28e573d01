package norterex;

/**
 * Notified of diff changes.
 */
public interface DiffListener {
	/**
	 * Lines indexA..indexA2 of the left side equal lines indexB..indexB2 of the right side; all
	 * four count from 0 and the ends are inclusive.
	 */
	void markEqual( int indexA, int indexA2, int indexB, int indexB2 );
}
