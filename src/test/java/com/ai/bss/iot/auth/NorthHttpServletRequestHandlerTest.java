package com.ai.bss.iot.auth;

import static com.ai.bss.iot.auth.FeHttpServletRequestHandlerTest.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.abc.core.session.SessionManager;
import com.ai.bss.iot.auth.exception.AuthenticationException;
import com.ai.bss.iot.auth.exception.IllegalUserAccessException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Maps application id test-app to staff id test-mapped-staff for the mapping test.
 */
@SpringBootTest(properties = {"auth.white-list=127.0.0.1", "auth.osp.staff-id-mapping.test-app=test-mapped-staff"})
@AutoConfigureMockMvc
class NorthHttpServletRequestHandlerTest {

  // Package-visible so the alone test's requests built by fromOtherHost use the same key.
  static final String SESSION_ID = "iot-auth-test-north-session";

  @Autowired
  MockMvc mockMvc;
  @Autowired
  StringRedisTemplate stringRedisTemplate;

  @AfterEach
  void deleteUserInfo() {
    stringRedisTemplate.delete(SESSION_ID);
  }

  // The request post-processor replaces the remote address with the IPv6 loopback, which is not in
  // the white list.
  static MockHttpServletRequestBuilder fromOtherHost() {
    return get("/").header("session_id", SESSION_ID).header("sign", "s1").with(request -> {
      request.setRemoteAddr("0:0:0:0:0:0:0:1");
      return request;
    });
  }

  // Sessions for white-listed access are stored under the staff id itself, so getSession(staffId)
  // must find one whose operator is that staff id.
  private void assertStaffSession(String staffId) {
    assertEquals(staffId, SessionManager.getInstance().getSession(staffId).getSessionContext().getOperatorId());
  }

  @Test
  void whiteListedHostPassesByStaffId() throws Exception {
    // A staff_id header alone is enough from a white-listed host.
    mockMvc.perform(get("/").header("staff_id", "test-staff")).andExpect(status().isNotFound());
    assertStaffSession("test-staff");
  }

  @Test
  void whiteListedHostMapsApplicationIdToStaffId() throws Exception {
    mockMvc.perform(get("/").header("application_id", "test-app")).andExpect(status().isNotFound());
    assertStaffSession("test-mapped-staff");
    // A white-listed host without usable ids is refused outright and not handed to fe. This holds
    // both with no header and with an unmapped application id.
    assertRefused(mockMvc, IllegalUserAccessException.class, "非法用户访问", get("/"));
    assertRefused(mockMvc, IllegalUserAccessException.class, "非法用户访问",
        get("/").header("application_id", "other-app"));
  }

  @Test
  void otherHostPassesBySsoSessionIdAndSign() throws Exception {
    // Before any user info is stored, the fe check refuses the request with
    // AuthenticationException.
    assertRefused(mockMvc, AuthenticationException.class, "登录用户认证失败", fromOtherHost());
    stringRedisTemplate.opsForValue().set(SESSION_ID, "{\"STAFF_ID\":\"1001\",\"SIGN\":\"s1\"}");
    mockMvc.perform(fromOtherHost()).andExpect(status().isNotFound());
  }

}
