/*
 * Empty type used as the extra parameter type of ButtonRowBuilder's package constructor;
 * ActionBarBuilder passes null for it.
 */
package norterex;

class UnusedHolder {}
