/*
 * Declares the integer system property core.jgit.similarityFileSizeLimit, in bytes, above which a
 * file counts as large for rename detection. It defaults to 1,000,000 and also accepts the
 * hyphenated alternate key.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SimilarityFileSizeLimitProperty extends @QPropDescI(key = "core.jgit.similarityFileSizeLimit", def = 1_000_000, desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.", alternates = "core.jgit.similarity-file-size-limit") IntProperty {

	final NorteRexMain main;

	SimilarityFileSizeLimitProperty(final NorteRexMain main) {
		this.main = main;
	}
}
