/*
 * All push check results of one detection, sent to the web page.
 */
package com.lanrato.riversdk.core.firebase.model;

import java.util.List;

public class DetectResultInfo {
    private List<DetectEntity> detectEntityList;

    public void setDetectEntityList(List<DetectEntity> detectEntityList) {
        this.detectEntityList = detectEntityList;
    }

    @Override
    public String toString() {
        return "DetectResultInfo{detectEntityList=" + detectEntityList + '}';
    }
}
