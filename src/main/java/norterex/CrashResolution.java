/*
 * How classifyThrowable handled a throwable; reportThrowable picks its file hint from this.
 */
package norterex;

enum CrashResolution {
	processed,
	processedSilently;
}
