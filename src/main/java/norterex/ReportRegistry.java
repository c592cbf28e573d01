package norterex;

/**
 * Registry of reports.
 */
public class ReportRegistry {
}
