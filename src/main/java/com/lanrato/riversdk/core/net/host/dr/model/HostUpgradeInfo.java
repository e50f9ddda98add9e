/*
 * Bean holding a main host, a set of backup hosts and a brand host, with a no-argument constructor
 * and setters for filling it field by field.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import java.util.Set;

public class HostUpgradeInfo {

    private String mainHost;
    private Set<String> backupHost;
    private String brandHost;

    public HostUpgradeInfo() {
    }

    public HostUpgradeInfo(String mainHost, Set<String> backupHost, String brandHost) {
        this.mainHost = mainHost;
        // Stores the caller's Set itself, so later changes to that set show through getBackupHost.
        this.backupHost = backupHost;
        this.brandHost = brandHost;
    }

    public Set<String> getBackupHost() {
        return backupHost;
    }

    public String getBrandHost() {
        return brandHost;
    }

    public String getMainHost() {
        return mainHost;
    }

    public void setBackupHost(Set<String> backupHost) {
        this.backupHost = backupHost;
    }

    public void setBrandHost(String brandHost) {
        this.brandHost = brandHost;
    }

    public void setMainHost(String mainHost) {
        this.mainHost = mainHost;
    }

}
