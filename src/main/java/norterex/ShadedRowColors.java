package norterex;

/**
 * Base of every shaded row colors.
 */
public abstract class ShadedRowColors implements ChangeColors {
}
