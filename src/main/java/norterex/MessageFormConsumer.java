/*
 * Receives the prepared message editor; the shown implementations check that they run on the SWT
 * thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MessageFormConsumer {

	void consumeCommitMessageFormInEdt (@NotNull TextOption editor);

}
