package norterex;

import org.jetbrains.annotations.NotNull;

/**
	Shortens commit IDs to the configured short SHA length.
**/
public class ShortSha
{
		/**
		 * Read once at class load; later property changes are not picked up.
		 */
		public static final int SHORT_SHA_LENGTH	=	new ShortShaLengthProp().getValue();

		public static String shortenSource(@NotNull TextSource2 source) {
			return shorten(source.getValue()); }

		/**
		 * Throws StringIndexOutOfBoundsException when sha1 is shorter than SHORT_SHA_LENGTH.
		 */
		public static String shorten(@NotNull String sha1) {
			return sha1.substring(0, SHORT_SHA_LENGTH); }
}
