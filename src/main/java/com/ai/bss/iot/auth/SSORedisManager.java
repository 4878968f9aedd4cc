/*
 * Reads the login user info that single sign-on keeps in Redis as a JSON string keyed by session
 * id, and checks a request's sign against that info's SIGN field.
 */
package com.ai.bss.iot.auth;

import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 单点登录在 Redis 中保存的登录用户信息
 * 登录时以会话标识为键写入用户信息的 JSON 对象，其中 SIGN 为该会话的签名
 * </pre>
 */
@Component
public class SSORedisManager {

  private static final String SIGN = "SIGN";

  @Autowired
  StringRedisTemplate stringRedisTemplate;

  public JSONObject getUserInfo(String sessionId) {
    String userInfo = stringRedisTemplate.opsForValue().get(sessionId);
    return userInfo == null ? null : JSONObject.parseObject(userInfo);
  }

  /**
   * False on a missing entry, a null sign or a mismatch; for example, stored SIGN s1 with sign s2
   * gives false.
   */
  public boolean checkUserSign(String sessionId, String sign) {
    JSONObject userInfo = getUserInfo(sessionId);
    return userInfo != null && sign != null && sign.equals(userInfo.getString(SIGN));
  }

}
