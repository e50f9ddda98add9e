// Stand-in for the Adjust SDK: not the real library; the attribution the stand-in reports (an
// organic install, see Adjust).
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
