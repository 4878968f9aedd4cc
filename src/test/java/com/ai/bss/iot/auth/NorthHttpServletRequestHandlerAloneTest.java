/*
 * With the fe handler off, the north handler has no successor. A host that is not white-listed is
 * then refused with IllegalUserAccessException, rather than the AuthenticationException it gets
 * when fe follows.
 */
package com.ai.bss.iot.auth;

import static com.ai.bss.iot.auth.FeHttpServletRequestHandlerTest.assertRefused;

import com.ai.bss.iot.auth.exception.IllegalUserAccessException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {"auth.white-list=127.0.0.1", "auth.fe.http-servlet-request.handler.enable=false"})
@AutoConfigureMockMvc
class NorthHttpServletRequestHandlerAloneTest {

  @Autowired
  MockMvc mockMvc;

  @Test
  void otherHostIsRefusedWithoutSuccessor() {
    assertRefused(mockMvc, IllegalUserAccessException.class, "非法用户访问",
        NorthHttpServletRequestHandlerTest.fromOtherHost());
  }

}
