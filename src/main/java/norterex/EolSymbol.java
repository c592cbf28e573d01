/*
 * EolDetector's input classes; EOF comes only from finish.
 */
package norterex;

enum EolSymbol {
    SYMBOL,
    CR,
    LF,
    EOF
}
