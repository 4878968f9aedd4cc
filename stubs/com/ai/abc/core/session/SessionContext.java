// 替身（stand-in）：会话框架无处可取，这里只写本模块调用的成员，会话保存在内存中
package com.ai.abc.core.session;

public class SessionContext {

  private final String operatorId;

  private final String operatorName;

  private final String organizationId;

  private final String organizationType;

  public SessionContext(String operatorId, String operatorName, String organizationId, String organizationType) {
    this.operatorId = operatorId;
    this.operatorName = operatorName;
    this.organizationId = organizationId;
    this.organizationType = organizationType;
  }

  public String getOperatorId() {
    return operatorId;
  }

  public String getOperatorName() {
    return operatorName;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public String getOrganizationType() {
    return organizationType;
  }

}
