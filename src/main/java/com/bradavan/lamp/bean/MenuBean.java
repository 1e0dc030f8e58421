package com.bradavan.lamp.bean;

public class MenuBean {
    public String newMsg;
    public boolean isNewMsg;

    public MenuBean(String newMsg, boolean isNewMsg) {
        this.newMsg = newMsg;
        this.isNewMsg = isNewMsg;
    }

    /**
     * isNewMsg keeps its default, false, with this constructor.
     */
    public MenuBean(String newMsg) {
        this.newMsg = newMsg;
    }
}
