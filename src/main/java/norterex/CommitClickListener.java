/*
 * Receives commit clicks and whether to extend the selection.
 */
package norterex;

public interface CommitClickListener {

   void handleCommitClicked(TextSource2 commit, boolean addToSelection);
}
