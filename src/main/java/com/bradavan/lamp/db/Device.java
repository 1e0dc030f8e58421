/*
 * ActiveAndroid model of the "Device" table, where each row is one device under one account, tied
 * to it by UserEmail. The static helpers select or delete by that email, so accounts sharing the
 * phone keep separate cached lists.
 */
package com.bradavan.lamp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A device of an account, cached so the device list shows before the server answers.
 */
@Table(name = "Device")
public class Device extends Model {
    @Column(name = "DevSn")
    private String DevSn;
    @Column(name = "Model")
    private String Model;
    @Column(name = "Name")
    private String Name;
    @Column(name = "IsOwner")
    private int IsOwner;
    @Column(name = "UserEmail")
    private String UserEmail;

    public Device() {
        super();
    }

    /**
     * Removes only the row for this serial under this account; the same serial cached for another
     * account stays.
     */
    public static void deleteDevice(String sn, String email) {
        new Delete().from(Device.class).where("DevSn = ? AND UserEmail = ?", sn, email).execute();
    }

    /**
     * Clears one account's cached devices and leaves other accounts' rows alone.
     */
    public static void deleteAll(String email) {
        new Delete().from(Device.class).where("UserEmail = ?", email).execute();
    }

    public static List<Device> getDeviceByEmail(String email) {
        return new Select().from(Device.class).where("UserEmail = ?", email).execute();
    }

    public String getDevSn() {
        return DevSn;
    }

    public void setDevSn(String devSn) {
        DevSn = devSn;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getIsOwner() {
        return IsOwner;
    }

    public void setIsOwner(int isOwner) {
        IsOwner = isOwner;
    }

    /**
     * There is no getter; the email is written so the static queries can filter on it.
     */
    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }
}
