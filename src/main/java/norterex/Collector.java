/*
 * Declares a collect action plus a timestamp getter; implementations define both meanings.
 */
package norterex;

import java.util.Date;

public abstract interface Collector
{
  public abstract Date getTimestamp();

  public abstract void collect();
}
