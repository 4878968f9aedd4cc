/*
 * Unchecked; the tests expect it for white-list and successor refusals.
 */
package com.ai.bss.iot.auth.exception;

public class IllegalUserAccessException extends RuntimeException {

  public IllegalUserAccessException(String message) {
    super(message);
  }

}
