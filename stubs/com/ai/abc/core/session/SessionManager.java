// 替身（stand-in）：会话框架无处可取，这里只写本模块调用的成员，会话保存在内存中
package com.ai.abc.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

  private static final SessionManager INSTANCE = new SessionManager();

  private final Map<String, Session> sessions = new ConcurrentHashMap<>();

  private SessionManager() {
  }

  public static SessionManager getInstance() {
    return INSTANCE;
  }

  public Session getSession(String sessionId) {
    return sessions.get(sessionId);
  }

  public void createSession(Session session) {
    sessions.put(session.getSessionId(), session);
  }

  public void createSession(String sessionId, SessionContext sessionContext) {
    createSession(new Session(sessionId, sessionContext));
  }

  // 按员工标识创建会话，会话以员工标识保存，操作员即该员工
  public void createSession(String staffId) {
    createSession(staffId, new SessionContext(staffId, null, null, null));
  }

}
