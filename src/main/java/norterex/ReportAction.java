/*
 * The three operations a ReportEntry can send to a reporter.
 */
package norterex;

enum ReportAction {
    SET_PATH, LINK_PATH, DELETE_PATH
}
