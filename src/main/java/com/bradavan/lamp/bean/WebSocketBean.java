package com.bradavan.lamp.bean;

/**
 * A push channel message read only for its event, e.g. {"Event":"New Connection"}.
 */
public class WebSocketBean {

    private String Event;

    public String getEvent() {
        return Event;
    }
}
