/*
 * Wraps a TextSource2 as MergeInfo: the path is the source's full value, while label and title are
 * that value cut by ShortSha. Equality, hash and text all defer to the source, so wrappers of
 * equal sources are interchangeable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
	Exposes the text of a {@link TextSource2} in full and in shortened form.
**/
public final class LabeledValue
  implements MergeInfo {

	public LabeledValue(
	  @NotNull TextSource2 source) {
		this.source = source; }

	@Override
	public @NotNull String getPath() {
		return source.getValue(); }

	@Override
	public @NotNull String getLabel() {
		// ShortSha keeps the first configured number of characters, so the value must be at least
		// that long.
		return ShortSha.shortenSource(source); }

	@Override
	public String toString() {
		return source.toString(); }

	@Override
	public @NotNull String getTitle() {
		return ShortSha.shortenSource(source); }

	@Override
	public int hashCode() {
		return source.hashCode(); }

	@Override
	public boolean equals(Object other) {

		if(other == null   ||
		   other.getClass() != this.getClass()) return false;

		return source.equals(((LabeledValue)other).source); }

	public TextSource2 getSource() {
		return source; }

	private final	TextSource2  source;
}
