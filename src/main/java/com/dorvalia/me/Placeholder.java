/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorvalia.me;

public class Placeholder {}
