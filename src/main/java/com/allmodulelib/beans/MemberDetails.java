package com.allmodulelib.beans;

/**
 * A member below the signed-in one, as kept in the local member table.
 */
public class MemberDetails {
    private String firmName = "";
    private String memberCode = "";
    private String memberId = "";

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /** The text a picked suggestion leaves in the search field. */
    @Override
    public String toString() {
        return firmName;
    }
}
