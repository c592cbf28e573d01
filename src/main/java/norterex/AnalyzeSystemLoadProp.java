/*
 * Boolean setting with default true. FileMonitorController reads it once, when its class is
 * initialised; false turns off the CPU-load check.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class AnalyzeSystemLoadProp
  extends com.miratra.q.core.prop.@QPropDescB(
    key = "fileMonitor.analyzeSystemLoad",
    def = true,
    desc = "If this is set to `false` the refreshing will not be aborted for to high system load."
  ) BooleanProperty
{
}
