/*
 * Generic lookup contract that returns a T matched by key or by value.
 */
package com.belbelor;

public interface interface_fnd<T> {
  T is_key(STR key);
  T is_value(STR value);
}
