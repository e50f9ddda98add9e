/*
 * Holds one process-wide IgniterManager behind a lazily created singleton, so every caller of
 * getInstance().getIgniterManager() gets the same instance.
 */
package com.lanrato.riversdk.core.init;

import com.lanrato.riversdk.core.igniter.IgniterManager;

/**
 * Description: init igniter manager
 *
 */

public class InitIgniterManager {

    private static volatile InitIgniterManager instance = null;

    private final IgniterManager igniterManager;

    private InitIgniterManager(){
        igniterManager = new IgniterManager();
    }

    public static InitIgniterManager getInstance(){
        // Double-checked locking: the volatile field lets threads that skip the lock see a fully
        // built object.
        if(instance == null){
            synchronized (InitIgniterManager.class){
                if(instance == null){
                    instance = new InitIgniterManager();
                }
            }
        }
        return instance;
    }

    public IgniterManager getIgniterManager(){
        return igniterManager;
    }
}
