/*
 * Unchecked; the tests expect it when no session id arrives.
 */
package com.ai.bss.iot.auth.exception;

public class InvalidSessionIdException extends RuntimeException {

  public InvalidSessionIdException(String message) {
    super(message);
  }

}
