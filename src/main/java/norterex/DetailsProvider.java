/*
 * Supplies LogDetails on demand; HistoryUpdater returns one, and its DUMMY supplies
 * LogDetails.DEFAULT.
 */
package norterex;

public interface DetailsProvider {
	LogDetails getDetails();
}
