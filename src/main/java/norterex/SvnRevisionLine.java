/*
 * Writes the SVN revision decoded from a commit's metadata, and writes nothing when the metadata
 * is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnRevisionLine implements InfoWriter {
	private final CommitInfoBase info;

	protected SvnRevisionLine(@NotNull CommitInfoBase info) {
		this.info = info;
	}

	@Override
	public void write(@NotNull TextAttributes attrs) {
		String data = this.info.getSource().getMetaData();
		if (data == null) { return; }

		try {
			// The label is written before parsing, so a parse failure leaves it followed by a
			// dash.
			InfoFormat.appendLabel("SVN Revision", attrs);
			CommitMeta location = new GitSvnMetadataCodec().lookupLocation(data);
			attrs.setLinkData(String.valueOf(location.getRevision()));
		}
        catch (CommitParseException e) {
			attrs.setLinkData("-");
		}

	}
}
