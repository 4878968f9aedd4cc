// 替身（stand-in）：会话框架无处可取，这里只写本模块调用的成员，会话保存在内存中
package com.ai.abc.core.session;

public class Session {

  private final String sessionId;

  private final SessionContext sessionContext;

  public Session(String sessionId, SessionContext sessionContext) {
    this.sessionId = sessionId;
    this.sessionContext = sessionContext;
  }

  public String getSessionId() {
    return sessionId;
  }

  public SessionContext getSessionContext() {
    return sessionContext;
  }

}
