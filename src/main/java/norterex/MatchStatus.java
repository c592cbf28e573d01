/*
 * Three-way match outcome: good, bad, or depending on the counterpart.
 */
package norterex;

enum MatchStatus {
    good,
    depends_on_counterpart,
    bad,
}
