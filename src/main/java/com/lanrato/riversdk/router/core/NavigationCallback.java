/*
 * Hears how a navigation went: route found or not, and the Activity started.
 */
package com.lanrato.riversdk.router.core;

import com.lanrato.riversdk.router.core.model.Card;

public interface NavigationCallback {

    void onFound(Card card);

    void notFound(Card card);

    void onSuccess(Card card);
}
