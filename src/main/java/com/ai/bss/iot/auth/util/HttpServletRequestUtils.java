/*
 * Static helpers that read authentication values from an HttpServletRequest and keep the HTTP
 * session in step with the SessionManager registry. Session id and sign come from a cookie first
 * and a header of the same name second; staff id, application id and token come from headers only.
 * getSession and setSession both register a Session with SessionManager when its id is absent
 * there. resolveSessionContext maps a user-info JSON object to a SessionContext and rejects info
 * without a staff id.
 */
package com.ai.bss.iot.auth.util;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServletRequestUtils {

  private static final Logger log = LoggerFactory.getLogger(HttpServletRequestUtils.class);

  private static final String UNKNOWN_STRING = "unknown";

  private static final String STAFF_ID = "STAFF_ID";

  private static final String ORG_ID = "ORG_ID";

  private HttpServletRequestUtils() {
  }

  /**
   * For example, a session_id cookie wins over a session_id header. With no such cookie, the
   * header value is returned, which is null when the header is absent too.
   */
  public static String getSessionId(HttpServletRequest httpServletRequest) {
    String sessionId = getCookieValue(httpServletRequest, "session_id");
    if (StringUtils.isEmpty(sessionId)) {
      sessionId = getHeaderValue(httpServletRequest, "session_id");
    }
    return sessionId;
  }

  public static String getSign(HttpServletRequest httpServletRequest) {
    String sign = getCookieValue(httpServletRequest, "sign");
    if (StringUtils.isEmpty(sign)) {
      sign = getHeaderValue(httpServletRequest, "sign");
    }
    return sign;
  }

  /**
   * Returns the value of the first cookie whose name equals key exactly, case-sensitively. With no
   * cookies or no match it returns an empty string rather than null, so callers test the result
   * with isEmpty.
   */
  private static String getCookieValue(HttpServletRequest httpServletRequest, String key) {
    Cookie[] cookies = httpServletRequest.getCookies();
    if (cookies != null && cookies.length > 0) {
      for (int i = 0; i < cookies.length; i++) {
        log.debug("Cookie Name=" + cookies[i].getName());
        if (cookies[i].getName().equals(key)) {
          return cookies[i].getValue();
        }
      }
    }
    return "";
  }

  private static String getHeaderValue(HttpServletRequest httpServletRequest, String key) {
    return httpServletRequest.getHeader(key);
  }

  /**
   * Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, moving on whenever a
   * value is empty or "unknown" in any letter case. It falls back to getRemoteAddr last. A
   * comma-separated x-forwarded-for value is returned unsplit.
   */
  public static String getIpAddress(HttpServletRequest request) {
    String ip = request.getHeader("x-forwarded-for");
    log.info("远程请求主机IP x-forwarded-for: {}", request.getHeader("x-forwarded-for"));
    if (StringUtils.isEmpty(ip) || UNKNOWN_STRING.equalsIgnoreCase(ip)) {
      ip = request.getHeader("Proxy-Client-IP");
    }
    log.info("远程请求主机IP Proxy-Client-IP: {}", request.getHeader("Proxy-Client-IP"));
    if (StringUtils.isEmpty(ip) || UNKNOWN_STRING.equalsIgnoreCase(ip)) {
      ip = request.getHeader("WL-Proxy-Client-IP");
    }
    log.info("远程请求主机IP WL-Proxy-Client-IP: {}", request.getHeader("WL-Proxy-Client-IP"));
    if (StringUtils.isEmpty(ip) || UNKNOWN_STRING.equalsIgnoreCase(ip)) {
      ip = request.getRemoteAddr();
    }
    log.info("远程请求主机IP getRemoteAddr: {}", request.getRemoteAddr());
    return ip;
  }

  public static String getToken(HttpServletRequest httpServletRequest) {
    return getHeaderValue(httpServletRequest, "token");
  }

  public static String getStaffId(HttpServletRequest httpServletRequest) {
    return getHeaderValue(httpServletRequest, "staff_id");
  }

  public static String getApplicationId(HttpServletRequest httpServletRequest) {
    return getHeaderValue(httpServletRequest, "application_id");
  }

  public static Session getSession(HttpServletRequest httpServletRequest) {
    // getSession() with no argument creates an HTTP session if the request has none, so the
    // attribute lookup always has a session to read from.
    Session existedSession = (Session) httpServletRequest.getSession().getAttribute("session");
    if (existedSession != null) {
      // When the registry lacks this id, the stored Session is re-registered under its own id and
      // context. The object returned is the one from the HTTP session in both cases.
      if (SessionManager.getInstance().getSession(existedSession.getSessionId()) == null) {
        // 会话管理器中不存在该会话时，按请求中保存的会话重新创建
        SessionManager.getInstance().createSession(existedSession.getSessionId(),
            existedSession.getSessionContext());
      }
    }
    return existedSession;
  }

  /**
   * Always overwrites the HTTP session attribute, but registers with SessionManager only when the
   * id is not yet known there, so an existing registry entry is kept as it is.
   */
  public static void setSession(Session session, HttpServletRequest httpServletRequest) {
    httpServletRequest.getSession().setAttribute("session", session);
    if (SessionManager.getInstance().getSession(session.getSessionId()) == null) {
      SessionManager.getInstance().createSession(session);
    }
  }

  /**
   * The result is built from STAFF_ID, NAME, ORG_ID and ORGTYPECODE. organizationId stays empty
   * when ORG_ID is missing, while a missing or empty STAFF_ID makes the result null.
   */
  public static SessionContext resolveSessionContext(JSONObject originalUserInfo) {
    if (originalUserInfo == null) {
      return null;
    }
    JSONObject userInfo = new JSONObject();

    String operatorId = "";
    String organizationId = "";
    String operatorName = originalUserInfo.getString("NAME");
    userInfo.put("username", operatorName);
    userInfo.put("id", originalUserInfo.getString("ID"));
    userInfo.put("responseMsg", originalUserInfo.getString("responseMsg"));
    if (originalUserInfo.containsKey(ORG_ID)) {
      organizationId = originalUserInfo.getString(ORG_ID);
      userInfo.put("orgId", organizationId);
    }
    if (originalUserInfo.containsKey(STAFF_ID)) {
      operatorId = originalUserInfo.getString(STAFF_ID);
      userInfo.put("STAFF_ID", operatorId);
    }
    // This check covers both a STAFF_ID key that is absent and one whose value is null or empty.
    if (StringUtils.isEmpty(operatorId)) {
      return null;
    }
    userInfo.put("avatar", "");
    userInfo.put("success", true);

    String organizationType = originalUserInfo.getString("ORGTYPECODE");

    log.debug("######### originalUserInfo :\n" + originalUserInfo + "###########\n");
    log.debug("######### ORGTYPECODE = " + organizationType + "###########\n");

    return new SessionContext(operatorId, operatorName, organizationId, organizationType);
  }
  
}
