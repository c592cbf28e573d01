/*
 * Declares the integer property renameDetection.similarityThreshold, limited to -1 to 100 with a
 * default of -1. RenameFinder reads it once and turns any negative value into a score of 50.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class RenameScoreThreshold
    extends @QPropDescI(key = "renameDetection.similarityThreshold", min = -1, max = 100, def = -1, desc = "Specifies the minimum required score for two files being considered as renamed:\n# `-1` denotes the internal default\n# `0` will match additions\\/removals regardless of their content\n# `100` will only detect exact matches") IntProperty {}
