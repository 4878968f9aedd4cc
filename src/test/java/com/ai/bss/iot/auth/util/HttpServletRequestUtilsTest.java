/*
 * Checks getIpAddress's source order: x-forwarded-for, then Proxy-Client-IP, then
 * WL-Proxy-Client-IP, then the remote address 127.0.0.1. Empty or "unknown" values are skipped.
 * For example, Proxy-Client-IP "unknown" with an empty x-forwarded-for still yields 127.0.0.4.
 */
package com.ai.bss.iot.auth.util;

import static com.ai.bss.iot.auth.util.HttpServletRequestUtils.getIpAddress;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class HttpServletRequestUtilsTest {

  @Test
  void getIpAddressTakesHeadersInOrder() {
    MockHttpServletRequest request = new MockHttpServletRequest();
    assertEquals("127.0.0.1", getIpAddress(request));
    request.addHeader("WL-Proxy-Client-IP", "127.0.0.4");
    assertEquals("127.0.0.4", getIpAddress(request));
    request.addHeader("Proxy-Client-IP", "unknown");
    request.addHeader("x-forwarded-for", "");
    assertEquals("127.0.0.4", getIpAddress(request));
    request.removeHeader("Proxy-Client-IP");
    request.addHeader("Proxy-Client-IP", "127.0.0.3");
    assertEquals("127.0.0.3", getIpAddress(request));
    request.removeHeader("x-forwarded-for");
    request.addHeader("x-forwarded-for", "127.0.0.2");
    assertEquals("127.0.0.2", getIpAddress(request));
  }

}
