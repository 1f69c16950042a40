package com.smart.p2p.superfile.model;

/**
 * The signed-in account as kept in SYSTEM_CONFIG_TABLE. An empty account means nobody has signed
 * in. The table has no quota columns, so both quotas stay 0 unless something grants one.
 */
public class UserInfo {
    public String account;
    public String deviceName;
    public int privacyQuota;
    public int privacyTrialQuota;
}
