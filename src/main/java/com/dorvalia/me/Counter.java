/*
 * Declares a class holding one private int, count, which starts at zero.
 */
package com.dorvalia.me;

public class Counter {
  private int count = 0;
}
