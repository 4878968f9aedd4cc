/*
 * Checks each request once by handing it to the head of a handler chain built at startup, then
 * continues the filter chain. A handler refuses by throwing an unchecked exception. That exception
 * leaves doFilterInternal before filterChain.doFilter, so a refused request reaches no later
 * filter or servlet.
 */
package com.ai.bss.iot.auth;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * <pre>
 * 认证过滤器
 * 每个请求先交给处理器链的链首处理，处理器抛出的异常结束该请求；
 * 两个处理器都启用时，北向请求处理器为链首，前台界面操作的请求处理器为其后继
 * </pre>
 */
@Component
public class AuthFilter extends OncePerRequestFilter {

  /**
   * Not required, so either handler bean may be absent; the tests switch each one off through a
   * property.
   */
  @Autowired(required = false)
  NorthHttpServletRequestHandler northHttpServletRequestHandler;
  @Autowired(required = false)
  FeHttpServletRequestHandler feHttpServletRequestHandler;

  private HttpServletRequestHandler httpServletRequestHandler;

  /**
   * Called during filter initialisation, before requests are served, so the chain order is fixed
   * here.
   */
  @Override
  protected void initFilterBean() {
    if (northHttpServletRequestHandler != null) {
      // The fe handler may be null here, which leaves north as the only link.
      northHttpServletRequestHandler.setSuccessor(feHttpServletRequestHandler);
      httpServletRequestHandler = northHttpServletRequestHandler;
    } else {
      httpServletRequestHandler = feHttpServletRequestHandler;
    }
  }

  @Override
  protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
      FilterChain filterChain) throws ServletException, IOException {
    // With neither handler present, the request goes on unchecked.
    if (httpServletRequestHandler != null) {
      httpServletRequestHandler.handleRequest(httpServletRequest);
    }
    filterChain.doFilter(httpServletRequest, httpServletResponse);
  }

}
