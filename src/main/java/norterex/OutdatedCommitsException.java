/*
 * Signals that the listed commits no longer match the repository; AbstractRepositoryCommand.run
 * turns it into an error dialog.
 */
package norterex;

public final class OutdatedCommitsException extends NorteRexException {
}
