package norterex;

/**
 * Has no members.
 */
class StyleDefaults
{
}
