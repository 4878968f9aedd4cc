/*
 * Looks up the staff id configured for an application id in the Spring environment, so no code
 * change is needed to map a new application.
 */
package com.ai.bss.iot.auth.osp;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 应用标识与员工标识的映射：配置 auth.osp.staff-id-mapping.&lt;application_id&gt;=&lt;staff_id&gt;
 */
@Component
public class OspUspaStaffIdMappingManager {

  private static final String STAFF_ID_MAPPING = "auth.osp.staff-id-mapping.";

  @Autowired
  Environment environment;

  /**
   * An empty or null id gives null without a lookup; otherwise, for example, test-app reads
   * auth.osp.staff-id-mapping.test-app, which gives null if unset.
   */
  public String getStaffId(String applicationId) {
    if (StringUtils.isEmpty(applicationId)) {
      return null;
    }
    return environment.getProperty(STAFF_ID_MAPPING + applicationId);
  }

}
