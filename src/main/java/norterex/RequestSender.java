/*
 * Callback that sendWithRetry runs on each attempt to send one request and decode its reply.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface RequestSender {
	@NotNull
	Object send(@NotNull RestResponse response);
}
