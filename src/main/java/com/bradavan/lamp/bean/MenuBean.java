/*
 * Pairs a menu label with a new-message flag; the one-argument constructor leaves the flag false.
 */
package com.bradavan.lamp.bean;

public class MenuBean {
    public String name;
    public boolean isNewMsg;

    public MenuBean(String name, boolean isNewMsg) {
        this.name = name;
        this.isNewMsg = isNewMsg;
    }

    public MenuBean(String name) {
        this.name = name;
    }
}
