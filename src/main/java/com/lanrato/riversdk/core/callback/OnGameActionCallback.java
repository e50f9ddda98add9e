/*
 * Game-side actions that the SDK asks the game to perform, registered for the GAME_ACTION type.
 */
package com.lanrato.riversdk.core.callback;

public abstract class OnGameActionCallback extends BaseCallback {

    /**
     * 游戏打开游戏内商店
     */
    public abstract void onOpenGameStore();
}
