/*
 * Defines the contract a real-time action follows: it parses its server config, reports whether
 * that made it active, is initialised and processed for a trigger, and names the update stage it
 * belongs to.
 */
package com.lanrato.riversdk.core.tca.actions;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface IRealTimeAction<T> {
    String getTag();

    void init(Context pContext);

    boolean isActivated();

    void parseParams(int type, JSONObject jsonObject, T object);

    void process(Context pContext, Trigger pTrigger);

    boolean isRepeatable();

    boolean runOnThread();

    Bundle getRequestParams(T object);

    int getStage();

    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateStage {
        int SDK_INIT = 1;
        int ENTER_SERVER = 2;
    }
}
