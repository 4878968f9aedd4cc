/*
 * Authenticates a front-end request only when the request's HTTP session holds no Session yet. It
 * reads the session id and sign from a cookie or header and has SSORedisManager check the sign. It
 * then turns the user info SSORedisManager returns for that id into a SessionContext and stores
 * the new Session in the HTTP session. A request that already has a Session passes with no checks,
 * and each failed step throws its own exception.
 */
package com.ai.bss.iot.auth;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.bss.iot.auth.exception.AuthenticationException;
import com.ai.bss.iot.auth.exception.InvalidSessionIdException;
import com.ai.bss.iot.auth.exception.ResolveUserException;
import com.ai.bss.iot.auth.util.HttpServletRequestUtils;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 前台界面操作的请求处理器
 * 前台界面操作时，如果会话不存在，则需要解析用户的会话标识、用户标识、用户名、组织机构标识、操作员权限类型,并通过会话解析
 * </pre>
 */
@Component
@ConditionalOnProperty(name = "auth.fe.http-servlet-request.handler.enable", havingValue = "true", matchIfMissing =
        true)
public class FeHttpServletRequestHandler extends HttpServletRequestHandler {

  private static final Logger log = LoggerFactory.getLogger(FeHttpServletRequestHandler.class);
  
  @Autowired
  SSORedisManager ssoRedisManager;

  @Override
  public void handleRequest(HttpServletRequest httpServletRequest) {
    // getSession has a side effect: it re-registers a stored Session with SessionManager if the
    // manager no longer holds its id.
    Session existedSession = HttpServletRequestUtils.getSession(httpServletRequest);
    if (existedSession == null) { // 会话不存在，则需要解析用户的会话标识、用户标识、用户名、组织机构标识、操作员权限类型
      String sessionId = HttpServletRequestUtils.getSessionId(httpServletRequest);
      // An id that is missing from both the cookie and the header stops the request here, before
      // any sign check.
      if (StringUtils.isEmpty(sessionId)) {
        throw new InvalidSessionIdException("无效的会话标识");
      }
      String sign = HttpServletRequestUtils.getSign(httpServletRequest);
      if (!ssoRedisManager.checkUserSign(sessionId, sign)) {
        throw new AuthenticationException("登录用户认证失败");
      }
      JSONObject originalUserInfo = ssoRedisManager.getUserInfo(sessionId);
      SessionContext sessionContext = HttpServletRequestUtils.resolveSessionContext(originalUserInfo);
      // resolveSessionContext returns null in two cases: when no user info was returned, and when
      // that info has no non-empty STAFF_ID.
      if (sessionContext == null) {
        log.error("解析用户信息失败");
        throw new ResolveUserException("解析用户信息失败");
      }
      // setSession also registers the Session with SessionManager if its id is not there yet, so
      // later requests find it by either route.
      HttpServletRequestUtils.setSession(new Session(sessionId, sessionContext), httpServletRequest); // 创建会话, 同时放入请求的上下文中
    }
  }

}
