/*
 * Holds one business event (type, time, user, server, role, serialized payload and a report
 * status) as it is written to and read back from the local store. The string constants name the
 * event types.
 */
package com.lanrato.riversdk.core.datastore;

/**
 * @desc: 业务数据item
 */
public class BizDataEntry implements Comparable<BizDataEntry> {
    private String  eventType;
    private String  timestamp;
    private String  userId;
    private String  serverId;
    private String  roleId;
    /**
     * Serialized request parameters, including the added type field, that are sent as-is when
     * offline data is reported.
     */
    private String  data;
    /**
     * 0 means not yet reported and 1 means reported; new entries start at 0.
     */
    private int     consumeStatus = 0;


    public static final String STARTUP         = "startup";                                          //启动游戏
    public static final String LOGIN           = "login";                                            //登入
    public static final String CREATE_CHARACTER  = "createCharacter";                                // 创角
    public static final String ENTER_SERVER    = "enterServer";



    public int getConsumeStatus() {
        return consumeStatus;
    }

    public String getData() {
        return data;
    }

    public String getEventType() {
        return eventType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setConsumeStatus( int consumeStatus ) {
        this.consumeStatus = consumeStatus;
    }

    public void setData( String data ) {
        this.data = data;
    }

    public void setEventType( String eventType ) {
        this.eventType = eventType;
    }

    public void setRoleId( String roleId ) {
        this.roleId = roleId;
    }

    public void setServerId( String serverId ) {
        this.serverId = serverId;
    }

    public void setTimestamp( String timestamp ) {
        this.timestamp = timestamp;
    }

    public void setUserId( String userId ) {
        this.userId = userId;
    }

    @Override
    public int compareTo( BizDataEntry another ) {

        // Every pair of entries compares as equal, so a stable sort keeps their existing order.
        return 0;
    }
}
