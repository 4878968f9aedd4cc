/*
 * One link in a chain of request checks: a subclass refuses a request by throwing, and the
 * successor, null at the chain's end, is the next link.
 */
package com.ai.bss.iot.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * 请求处理器，处理器链中的一环
 * 后继为链中的下一个处理器
 * </pre>
 */
public abstract class HttpServletRequestHandler {

  private HttpServletRequestHandler successor;

  public abstract void handleRequest(HttpServletRequest httpServletRequest);

  public HttpServletRequestHandler getSuccessor() {
    return successor;
  }

  public void setSuccessor(HttpServletRequestHandler successor) {
    this.successor = successor;
  }

}
