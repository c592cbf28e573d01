/*
 * Read-only view of one commit: its reference, message, summary, date and the checks that
 * squashing relies on.
 */
package norterex;

import java.util.Date;

public interface CommitInfo4 {

	TextSource2 getCommitRef();


	BlockSplit getMessageResult();


	String getSummary();


	Date getDate();


	boolean isPublished ();


	boolean canBeSquashed ();


	boolean isSequentialWith (CommitInfo4 other);

}
