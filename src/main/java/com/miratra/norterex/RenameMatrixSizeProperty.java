/*
 * Declares the integer system property core.jgit.rename.maxMatrixSize, which caps the size of the
 * rename detection matrix and defaults to 100,000,000.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class RenameMatrixSizeProperty extends @QPropDescI(key = "core.jgit.rename.maxMatrixSize", def = 100_000_000, desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.") IntProperty {

	final NorteRexMain main;

	RenameMatrixSizeProperty(final NorteRexMain main) {
		this.main = main;
	}
}
