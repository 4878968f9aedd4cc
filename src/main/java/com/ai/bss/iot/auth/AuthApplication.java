/*
 * Spring Boot entry point; component scanning from this package picks up the filter and the
 * managers in its subpackages.
 */
package com.ai.bss.iot.auth;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AuthApplication {

  public static void main(String[] args) {
    SpringApplication.run(AuthApplication.class, args);
  }

}
