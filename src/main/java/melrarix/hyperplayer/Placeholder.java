/*
 * Declares an empty public class with no fields or methods.
 */
package melrarix.hyperplayer;

public class Placeholder {}
