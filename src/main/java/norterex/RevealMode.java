/*
 * Lists three modes that have no fields or behaviour of their own.
 */
package norterex;

public enum RevealMode {
   PRESERVE,
   EXTEND,
   SET;
}
