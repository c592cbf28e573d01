package norterex;

/**
 * Push plan.
 */
public class PushPlan {
}
