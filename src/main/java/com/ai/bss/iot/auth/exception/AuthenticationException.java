/*
 * Unchecked; the tests expect it when a sign is missing, wrong or unmatched.
 */
package com.ai.bss.iot.auth.exception;

public class AuthenticationException extends RuntimeException {

  public AuthenticationException(String message) {
    super(message);
  }

}
