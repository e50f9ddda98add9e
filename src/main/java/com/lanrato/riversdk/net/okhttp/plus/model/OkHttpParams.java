/*
 * The settings OkHttpProxy builds its client from. Timeouts are in seconds.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * A mutable holder that is set up through successive setter calls. The setters return nothing, so
 * they cannot be chained.
 */
public class OkHttpParams {

    /**
     * All three timeouts are in seconds and default to 10.
     */
    private int connectTimeout = 10;
    private int readTimeout = 10;
    private int writeTimeout = 10;
    private boolean cookieFlag;
    private boolean debug;
    /**
     * Stays null unless setDns is called; the same goes for the event listener factory below.
     */
    private Dns dns;
    private EventListener.Factory factory;
    /**
     * Interceptors are kept in the order they were added. Interceptors and netInterceptors are
     * separate lists.
     */
    private List<Interceptor> interceptors = new ArrayList<Interceptor>();
    private List<Interceptor> netInterceptors = new ArrayList<Interceptor>();

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setCookieFlag(boolean cookieFlag) {
        this.cookieFlag = cookieFlag;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public EventListener.Factory getFactory() {
        return factory;
    }

    public void setEventListenerFactory(EventListener.Factory factory) {
        this.factory = factory;
    }

    /**
     * Returns the live list, so changes made through it change these params.
     */
    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Replaces the list. Later addInterceptor calls add to the list passed in, so it must be
     * mutable and not null, or add throws.
     */
    public void setInterceptors(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Appends all entries in order. A null list throws NullPointerException.
     */
    public void addInterceptors(List<Interceptor> list) {
        interceptors.addAll(list);
    }

    public List<Interceptor> getNetInterceptors() {
        return netInterceptors;
    }

    /**
     * Replaces the list, with the same mutable, non-null rule as setInterceptors.
     */
    public void setNetInterceptors(List<Interceptor> netInterceptors) {
        this.netInterceptors = netInterceptors;
    }

    public void addNetInterceptor(Interceptor interceptor) {
        netInterceptors.add(interceptor);
    }

    public void addNetInterceptors(List<Interceptor> list) {
        netInterceptors.addAll(list);
    }
}
