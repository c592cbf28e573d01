/*
 * Writes the detail text for a ProviderPrCommentNode. With no comment thread set, it shows a fixed
 * notice. Otherwise it writes a warning first when the node is locally outdated, then the thread
 * body with the given date formats.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProviderPrCommentRenderer implements InfoWriter {
	final DateFormatSource formats;
	final ProviderPrCommentNode node;

	ProviderPrCommentRenderer(ProviderPrCommentNode node2, DateFormatSource dateFormatSource) {
		node = node2;
		formats = dateFormatSource;
	}

	 @Override
	 public void write(@NotNull TextAttributes attributes) {
        if (attributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
		if (node.commentThread == null) {
			attributes.setLinkData("Not yet loaded or not present on the Provider server anymore.");
		} else {
			if (node.isLocallyOutdated()) {
				attributes.appendColored(("The " + node.labels.getFifth() + " contains new commits on the server; comments won't be displayed. Refetch the " + node.labels.getSecond() + " to fix."), new ColorSpec(4));
				// Two trailing newlines separate the warning from the body.
				attributes.ensureTrailingNewlines(2);
			}
			node.commentThread.writeBody(attributes, formats);
		}
	}

}
