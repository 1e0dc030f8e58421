/*
 * Pairs an integer Error field with a list of user strings.
 */
package com.bradavan.lamp.bean;

import java.util.List;

public class ChildBean {

    /**
     * Error : 0
     */

    public int Error;
    public List<String> UserList;
}
