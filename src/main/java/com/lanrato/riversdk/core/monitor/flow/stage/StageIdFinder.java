/*
 * Gives each stage of a flow its number: the stage's position (from 1) in the flow's stage list of
 * ReportParams, or 0 for a stage or flow it does not know.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import com.lanrato.riversdk.core.monitor.constants.ReportParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StageIdFinder {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a finder whose map is still being filled.
     */
    private static volatile StageIdFinder instance;

    /**
     * Flow name to its ordered stages; written only in the constructor and only read afterwards.
     */
    private final Map<String, List<String>> stages = new HashMap<>();

    private StageIdFinder() {
        // Order is the numbering: here INIT_START is 1 and RESUPPLY_END is 18, so inserting a
        // stage mid-list renumbers every stage after it.
        stages.put("purchase", Arrays.asList(
                ReportParams.PurchaseStage.INIT_START,
                ReportParams.PurchaseStage.INIT_END,
                ReportParams.PurchaseStage.QUERY_PRODUCT_START,
                ReportParams.PurchaseStage.QUERY_PRODUCT_END,
                ReportParams.PurchaseStage.INAPP_PURCHASE_START,
                ReportParams.PurchaseStage.INAPP_PURCHASE_END,
                ReportParams.PurchaseStage.GET_ORDERID_START,
                ReportParams.PurchaseStage.GET_ORDERID_END,
                ReportParams.PurchaseStage.QUERY_PURCHASE_START,
                ReportParams.PurchaseStage.QUERY_PURCHASE_END,
                ReportParams.PurchaseStage.DELIVER_START,
                ReportParams.PurchaseStage.DELIVER_END,
                ReportParams.PurchaseStage.ACKNOWLEDGE_START,
                ReportParams.PurchaseStage.ACKNOWLEDGE_END,
                ReportParams.PurchaseStage.CONSUME_START,
                ReportParams.PurchaseStage.CONSUME_END,
                ReportParams.PurchaseStage.RESUPPLY_START,
                ReportParams.PurchaseStage.RESUPPLY_END));
        // Login stages run from LOGIN_START as 1 to LOGIN_VIEW as 5.
        stages.put("login", Arrays.asList(
                ReportParams.LoginStage.LOGIN_START,
                ReportParams.LoginStage.SHOW_PRIVACY_DIALOG,
                ReportParams.LoginStage.REQUEST_LOGIN_API,
                ReportParams.LoginStage.THIRD_AUTH,
                ReportParams.LoginStage.LOGIN_VIEW));
    }

    public static StageIdFinder getInstance() {
        // The unlocked check skips the lock once built; the check inside the lock stops two
        // threads that both saw null from building two finders.
        if (instance == null) {
            synchronized (StageIdFinder.class) {
                if (instance == null) {
                    instance = new StageIdFinder();
                }
            }
        }
        return instance;
    }

    public int getStageId(String flowName, String stage) {
        // A null or unknown flow name gets no list from the HashMap and so yields 0.
        List<String> list = stages.get(flowName);
        if (list == null) {
            return 0;
        }
        // indexOf gives -1 for an unknown stage, so adding 1 yields 0, and a repeated stage string
        // takes its first position.
        return list.indexOf(stage) + 1;
    }
}
