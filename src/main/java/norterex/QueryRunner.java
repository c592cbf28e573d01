/*
 * Single hook through which a QueryTask is handed off to be run.
 */
package norterex;

public interface QueryRunner {
  void runQuery(QueryTask task);
}
