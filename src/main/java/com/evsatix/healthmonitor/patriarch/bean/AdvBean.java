/*
 * Holds one advertisement entry: picture, target URL, order, record status and rid, all as Strings
 * with plain getters and setters. Unlike the other beans here it is not Serializable, so it cannot
 * be passed to Bundle.putSerializable.
 */
package com.evsatix.healthmonitor.patriarch.bean;

public class AdvBean {
    /**
     * The order is text, so sorting on it compares character by character: "10" sorts before "9"
     * unless it is first parsed to a number.
     */
    private String advOrder;
    private String advPic;
    private String advUrl;
    private String recordStatus;
    private String rid;

    public String getAdvOrder() {
        return this.advOrder;
    }

    public String getAdvPic() {
        return this.advPic;
    }

    public String getAdvUrl() {
        return this.advUrl;
    }

    public String getRecordStatus() {
        return this.recordStatus;
    }

    public String getRid() {
        return this.rid;
    }

    public void setAdvOrder(String advOrder) {
        this.advOrder = advOrder;
    }

    public void setAdvPic(String advPic) {
        this.advPic = advPic;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
