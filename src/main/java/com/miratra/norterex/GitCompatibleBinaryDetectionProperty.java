package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether files are told binary the way Git does it, by a NUL byte in their first 8000 bytes,
 * rather than by scanning the first 512 KiB. Off by default.
 */
final class GitCompatibleBinaryDetectionProperty extends @QPropDescB(
	key = "core.gitCompatibleBinaryDetection",
	def = false,
	desc = "If `true`, a file is treated as binary like Git does it: when its first 8000 bytes contain a NUL byte. Otherwise the first 512 KiB are scanned."
) BooleanProperty {
}
