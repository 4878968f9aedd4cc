/*
 * Unchecked; the tests expect it when stored info lacks STAFF_ID.
 */
package com.ai.bss.iot.auth.exception;

public class ResolveUserException extends RuntimeException {

  public ResolveUserException(String message) {
    super(message);
  }

}
