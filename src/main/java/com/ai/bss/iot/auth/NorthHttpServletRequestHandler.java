/*
 * Authenticates a northbound request by one of two paths. If the caller's remote address is in the
 * white list, a staff id is taken from the staff_id header or, failing that, mapped from the
 * application_id header. That id is used to create a SessionManager session directly, with no sign
 * check. Any other caller must have a successor handler and then passes the same session-id and
 * sign check as the front-end handler. On that path the resolved Session is stored in the HTTP
 * session.
 */
package com.ai.bss.iot.auth;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.bss.iot.auth.exception.AuthenticationException;
import com.ai.bss.iot.auth.exception.IllegalUserAccessException;
import com.ai.bss.iot.auth.exception.InvalidSessionIdException;
import com.ai.bss.iot.auth.exception.ResolveUserException;
import com.ai.bss.iot.auth.osp.OspUspaStaffIdMappingManager;
import com.ai.bss.iot.auth.util.HttpServletRequestUtils;
import com.ai.bss.iot.auth.white.list.AuthWhiteListManager;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <pre>
 * 北向业务执行请求处理器
 * 通过获取请求的IP地址与白名单中的地址对比，如果命中，则根据请求的员工标识创建会话；
 * 否则按会话标识与签名校验用户并创建会话
 * </pre>
 */
@Component
@ConditionalOnProperty(name = "auth.north.http-servlet-request.handler.enable", havingValue = "true", matchIfMissing =
        true)
public class NorthHttpServletRequestHandler extends HttpServletRequestHandler {

  private static final Logger log = LoggerFactory.getLogger(NorthHttpServletRequestHandler.class);
  
  @Autowired
  AuthWhiteListManager authWhiteListManager;
  @Autowired
  OspUspaStaffIdMappingManager ospUspaStaffIdMappingManager;
  @Autowired
  SSORedisManager ssoRedisManager;

  @Override
  public void handleRequest(HttpServletRequest httpServletRequest) {
    // The match uses getRemoteAddr as it is, so proxy forwarding headers take no part in it. A
    // null or empty list sends every request down the sign path.
    List<String> authWhiteLists = authWhiteListManager.getAuthWhiteLists();
    if (!CollectionUtils.isEmpty(authWhiteLists)
        && authWhiteLists.contains(httpServletRequest.getRemoteAddr())) {
      // 解析请求过来的 staff_id
      String staffId = resolveStaffId(httpServletRequest);
      // Thrown when neither the header nor the application-id mapping yields a staff id.
      if(StringUtils.isEmpty(staffId)) {
        throw new IllegalUserAccessException("非法用户访问");
      }
      // Unlike the sign path, this session goes only to SessionManager and is not set as the HTTP
      // session attribute.
      SessionManager.getInstance().createSession(staffId);
    } else {
      // With no successor handler, a caller outside the white list is refused before any session
      // lookup, even if it already has a stored Session.
      if (getSuccessor() == null) {
        throw new IllegalUserAccessException("非法用户访问");
      }
      // 先判断是否已经存在会话
      Session existedSession = HttpServletRequestUtils.getSession(httpServletRequest);
      if (existedSession == null) { // 会话不存在，则需要解析用户的会话标识、用户标识、用户名、组织机构标识、操作员权限类型
        String sessionId = HttpServletRequestUtils.getSessionId(httpServletRequest);
        if (StringUtils.isEmpty(sessionId)) {
          throw new InvalidSessionIdException("无效的会话标识");
        }
        String sign = HttpServletRequestUtils.getSign(httpServletRequest);
        if (!ssoRedisManager.checkUserSign(sessionId, sign)) {
          throw new AuthenticationException("登录用户认证失败");
        }
        JSONObject originalUserInfo = ssoRedisManager.getUserInfo(sessionId);
        SessionContext sessionContext = HttpServletRequestUtils.resolveSessionContext(originalUserInfo);
        if (sessionContext == null) {
          log.error("解析用户信息失败");
          throw new ResolveUserException("解析用户信息失败");
        }
        HttpServletRequestUtils.setSession(new Session(sessionId, sessionContext), httpServletRequest); // 创建会话, 同时放入请求的上下文中
      }
    }
  }
  
  /**
   * The staff_id header takes priority. Only when it is null or empty is application_id mapped
   * through OspUspaStaffIdMappingManager, whose result the caller checks for emptiness.
   */
  private String resolveStaffId(HttpServletRequest httpServletRequest) {
    String staffId = HttpServletRequestUtils.getStaffId(httpServletRequest);
    if (StringUtils.isEmpty(staffId)) {
      // 请求头中没有员工标识时，根据请求的 application_id 映射
      return ospUspaStaffIdMappingManager.getStaffId(HttpServletRequestUtils.getApplicationId(httpServletRequest));
    }
    return staffId;
  }

}
