/*
 * Binding ids: only _all, with value 0, is defined.
 */
package org.renmevik.portal;

public class BR {
  public static final int _all = 0;
}
