package com.allmodulelib.models;

/**
 * One member row of GetMemberList.
 */
public class MemberItem {
}
