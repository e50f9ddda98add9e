/*
 * Defines storage for connection statistics keyed by host, IP and a date string. It is implemented
 * by DnsDaoImpl and reached through QueryManager.
 */
package com.lanrato.riversdk.core.net.dns.db;

import com.lanrato.riversdk.core.net.dns.model.IPAddressData;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

interface DnsDao {

    //----------------------------接口已废弃----------------------------//

    @Deprecated
    public void addAddressData(IPAddressData addrDat);

    @Deprecated
    public void updateAddressData(IPAddressData addrDat);

    @Deprecated
    public List<IPAddressData> getAllAddressDatas();

    //----------------------------接口已废弃----------------------------//

    public void addConnectInfo(IPConnectInfo connectInfo);

    public void updateConnectInfo(IPConnectInfo connectInfo);

    /**
     * Removes rows dated strictly before the argument, compared as text.
     */
    public void deleteConnectInfos(String date);

    /**
     * Clears every row and keeps the table.
     */
    public void deleteTable();

    /**
     * Returns null when no row matches all three values.
     */
    public IPConnectInfo getConnectInfo(String hostName, String ip, String date);

    public List<IPConnectInfo> getAllConnectInfos(String date);

}
