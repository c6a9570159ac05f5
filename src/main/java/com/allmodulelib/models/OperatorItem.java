/*
 * Holds one operator from the service list as text fields, all starting as empty strings.
 * ServiceListRequest fills one item for each parsed reply row.
 */
package com.allmodulelib.models;

/**
 * One operator of the service list.
 */
public class OperatorItem {
    private String serviceId = "";
    private String serviceName = "";
    private String operatorName = "";
    private String operatorCode = "";
    private String operatorId = "";
    private String planLink = "";

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * In ServiceListRequest this gets the same column as setServiceName, so for operators loaded
     * there both getters return the same text.
     */
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        // ServiceListRequest fills this from the SMS code column, not from a separate operator
        // code column.
        this.operatorCode = operatorCode;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getPlanLink() {
        return planLink;
    }
}
