/*
 * One route: its type, the class it leads to, its path and its group.
 */
package com.lanrato.riversdk.router.annotation.model;

/**
 * The path and group have no setters and stay as built, while the type and destination can be
 * changed afterwards.
 */
public class RouteInfo {

    private RouteType type;
    /**
     * The class the route leads to, read together with type to decide how the route is used.
     */
    private Class<?> destination;
    /**
     * The form is "/group/name", for example "/login/google" with group "login".
     */
    private String path;
    private String group;

    /**
     * Leaves every field null until the setters fill the type and destination. The path and group
     * stay null.
     */
    public RouteInfo() {
    }

    public RouteInfo(RouteType type, Class<?> destination, String path, String group) {
        this.type = type;
        this.destination = destination;
        this.path = path;
        this.group = group;
    }

    /**
     * A static factory with the same effect as the four-argument constructor.
     */
    public static RouteInfo build(RouteType type, Class<?> destination, String path, String group) {
        return new RouteInfo(type, destination, path, group);
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public void setDestination(Class<?> destination) {
        this.destination = destination;
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return "RouteInfo{type=" + type + ", destination=" + destination + ", path='" + path
                + "', group='" + group + "'}";
    }
}
