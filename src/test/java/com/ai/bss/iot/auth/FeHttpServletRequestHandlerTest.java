/*
 * Runs the whole application with the north handler off, so the fe handler is the only link.
 * Requests go through MockMvc to "/", which nothing maps, so a 404 means the filter let the
 * request pass. A refusal shows up as the handler's exception thrown out of perform. User info is
 * written to Redis under one fixed key, which is removed after each test.
 */
package com.ai.bss.iot.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.bss.iot.auth.exception.AuthenticationException;
import com.ai.bss.iot.auth.exception.InvalidSessionIdException;
import com.ai.bss.iot.auth.exception.ResolveUserException;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(properties = "auth.north.http-servlet-request.handler.enable=false")
@AutoConfigureMockMvc
class FeHttpServletRequestHandlerTest {

  /**
   * Differs from the north test's key, so the two classes never read each other's Redis entry.
   */
  private static final String SESSION_ID = "iot-auth-test-fe-session";

  @Autowired
  MockMvc mockMvc;
  @Autowired
  StringRedisTemplate stringRedisTemplate;

  @AfterEach
  void deleteUserInfo() {
    // Removes the stored user info so that one test's entry cannot let a later test pass.
    stringRedisTemplate.delete(SESSION_ID);
  }

  /**
   * The handler's exception escapes the filter and mockMvc.perform, so assertThrows catches it and
   * its message is compared. It is static so the north tests can reuse it.
   */
  static void assertRefused(MockMvc mockMvc, Class<? extends RuntimeException> type, String message,
      MockHttpServletRequestBuilder request) {
    assertEquals(message, assertThrows(type, () -> mockMvc.perform(request)).getMessage());
  }

  @Test
  void passesBySsoSessionIdAndSign() throws Exception {
    // Stored fields map to the session context: STAFF_ID (not ID) becomes the operator id, NAME
    // the operator name, ORG_ID the organization and ORGTYPECODE its type.
    stringRedisTemplate.opsForValue().set(SESSION_ID, "{\"NAME\":\"张三\",\"ID\":\"1\",\"STAFF_ID\":\"1001\","
        + "\"ORG_ID\":\"10\",\"ORGTYPECODE\":\"01\",\"SIGN\":\"s1\"}");
    // Cookies carry session_id and sign here, and the later test passes them as headers, so either
    // carrier is accepted.
    MockHttpSession httpSession = (MockHttpSession) mockMvc.perform(get("/")
        .cookie(new Cookie("session_id", SESSION_ID), new Cookie("sign", "s1")))
        .andExpect(status().isNotFound()).andReturn().getRequest().getSession();
    // The built session is kept in the HTTP session under the attribute "session".
    Session session = (Session) httpSession.getAttribute("session");
    SessionContext sessionContext = session.getSessionContext();
    assertEquals("1001", sessionContext.getOperatorId());
    assertEquals("张三", sessionContext.getOperatorName());
    assertEquals("10", sessionContext.getOrganizationId());
    assertEquals("01", sessionContext.getOrganizationType());
    // The same session is also registered in SessionManager under the single sign-on session id.
    assertSame(session, SessionManager.getInstance().getSession(SESSION_ID));
    // 之后的请求只带该 HTTP 会话，按保存的会话通过
    stringRedisTemplate.delete(SESSION_ID);
    mockMvc.perform(get("/").session(httpSession)).andExpect(status().isNotFound());
  }

  @Test
  void checksHeadersSignAndUserInfo() throws Exception {
    stringRedisTemplate.opsForValue().set(SESSION_ID, "{\"NAME\":\"张三\",\"SIGN\":\"s1\"}");
    // The order of refusals: no session_id gives InvalidSessionIdException, then a missing or
    // wrong sign gives AuthenticationException.
    assertRefused(mockMvc, InvalidSessionIdException.class, "无效的会话标识", get("/"));
    assertRefused(mockMvc, AuthenticationException.class, "登录用户认证失败", get("/").header("session_id", SESSION_ID));
    assertRefused(mockMvc, AuthenticationException.class, "登录用户认证失败",
        get("/").header("session_id", SESSION_ID).header("sign", "s2"));
    // The sign matches, but the stored info has no STAFF_ID, so the user cannot be resolved.
    assertRefused(mockMvc, ResolveUserException.class, "解析用户信息失败",
        get("/").header("session_id", SESSION_ID).header("sign", "s1"));
    stringRedisTemplate.opsForValue().set(SESSION_ID, "{\"STAFF_ID\":\"1001\",\"SIGN\":\"s1\"}");
    // Adding STAFF_ID is enough to pass; the other fields may be absent.
    mockMvc.perform(get("/").header("session_id", SESSION_ID).header("sign", "s1")).andExpect(status().isNotFound());
    stringRedisTemplate.delete(SESSION_ID);
    // With the Redis entry gone, the same headers are refused. The session created by the pass
    // above does not let a fresh request through.
    assertRefused(mockMvc, AuthenticationException.class, "登录用户认证失败",
        get("/").header("session_id", SESSION_ID).header("sign", "s1"));
  }

}
