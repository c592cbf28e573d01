/*
 * Never signals cancellation, because checkCancelled returns without throwing.
 */
package norterex;

import org.tmatesoft.svn.core.ISVNCanceller;

final class SvnCanceller implements ISVNCanceller {
	@Override
	public void checkCancelled() {
	}
}
