/*
 * Holds one complaint row as six text fields filled through setters. Each field starts as an empty
 * string, so a value never set reads as "" and not null.
 */
package com.allmodulelib.model;

/**
 * A complaint of the member (GetComplaintList: CID, CTYPE, CDATE, DESC, REPLY, STATUS).
 */
public class Complaint {
    /**
     * Kept as text; the class does not parse or check the id, date or status, so any string set is
     * returned unchanged.
     */
    private String complaintId = "";
    private String complaintType = "";
    private String complaintDate = "";
    private String description = "";
    private String reply = "";
    private String status = "";

    public String getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }

    public String getComplaintType() {
        return complaintType;
    }

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }

    public String getComplaintDate() {
        return complaintDate;
    }

    public void setComplaintDate(String complaintDate) {
        this.complaintDate = complaintDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    /** PENDING, COMPLETED or REJECTED. */
    public String getStatus() {
        return status;
    }

    /**
     * Stores the value as given, with no check against the three statuses listed on the getter.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
