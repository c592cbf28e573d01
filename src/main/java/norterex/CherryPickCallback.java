/*
 * Receives the option dialog's answer: whether to commit after cherry-picking and whether to
 * append the source SHA.
 */
package norterex;

interface CherryPickCallback {

	void cherryPick(boolean commit, boolean appendTransferredInfo);
}
