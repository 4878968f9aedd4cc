/*
 * Holds the white-listed IP addresses bound from the comma-separated auth.white-list property; its
 * empty default lets the context start without that property.
 */
package com.ai.bss.iot.auth.white.list;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 白名单：配置 auth.white-list 中以逗号分隔的 IP 地址
 */
@Component
public class AuthWhiteListManager {

  @Value("${auth.white-list:}")
  List<String> authWhiteLists;

  public List<String> getAuthWhiteLists() {
    return authWhiteLists;
  }

}
