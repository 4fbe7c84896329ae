/*
 * Declares an empty final class that holds no fields or methods.
 */
package LanleRex;

public final class Placeholder {}
