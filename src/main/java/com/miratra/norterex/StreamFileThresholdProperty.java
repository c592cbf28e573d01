/*
 * Declares the integer system property core.jgit.streamFileThreshold, roughly the largest Git
 * object size in MB that is loaded directly into memory. It defaults to 200, declares a range of
 * 50 to 20,000, and lists two alternate key spellings separated by a comma.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class StreamFileThresholdProperty extends @QPropDescI(key = "core.jgit.streamFileThreshold", min = 50, max = 20_000, def = 200, desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become extremely slow. This value may be used to tune performance, but it should be chosen with care!", alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") IntProperty {

	final NorteRexMain main;

	StreamFileThresholdProperty(final NorteRexMain main) {
		this.main = main;
	}
}
