/*
 * Classifies lines by Git conflict markers: a "<<<<<<< " prefix is ignored, an exact "=======" is
 * work in progress, and a ">>>>>>> " prefix is restricted.
 */
package norterex;

final class ConflictMarkers implements CommitFilter {

	@Override
	public boolean isIgnored (final String matchString) {

		return matchString.startsWith("<<<<<<< ");
	}


	@Override
	public boolean isWorkInProgress (final String matchString) {

		return matchString.equals("=======");
	}


	@Override
	public boolean isRestricted (final String matchString) {

		return matchString.startsWith(">>>>>>> ");
	}
}
