package norterex;

/**
 * Push eligibility.
 */
public class PushEligibility {
}
