/*
 * A navigation request for one path: built by RiverRouter.build, filled by the router with the
 * route's destination, type and service, then navigated.
 */
package com.lanrato.riversdk.router.core.model;

import android.text.TextUtils;

import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IServices;

public class Card {

    private String path;
    private String group;
    private Class<?> destination;
    private RouteType type;
    private IServices services;

    /**
     * -1: no flags set.
     */
    private int flags = -1;
    private String action;

    public Card() {
    }

    public Card(String path, String group) {
        this.path = path;
        this.group = group;
    }

    /**
     * A card needs a path to be navigated.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(path);
    }

    /**
     * Navigates with the router's application context and no request code: returns the service
     * for service routes, otherwise null.
     */
    public Object navigation() {
        return RiverRouter.getInstance().navigation(null, this, -1, null);
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public void setDestination(Class<?> destination) {
        this.destination = destination;
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    public IServices getServices() {
        return services;
    }

    public void setServices(IServices services) {
        this.services = services;
    }

    public int getFlags() {
        return flags;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "Card{path='" + path + "', group='" + group + "', destination=" + destination
                + ", type=" + type + ", flags=" + flags + ", action='" + action + "'}";
    }
}
