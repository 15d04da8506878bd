/*
 * Declares an empty class in the same package.
 */
package DL;

public class PILossDJL {}
