/*
 * Holds a device description record: name, description, capacity, ownership flag, network name,
 * key strings and account fields. Each is filled from the JSON key of the same name and exposed
 * through plain getters and setters. No value is parsed or checked: the key fields and the
 * password are stored as the strings received, and an empty string in the payload stays empty
 * rather than becoming null.
 */
package com.bradavan.lamp.bean;

public class IcanLightDeviceInfo {
    /**
     * DevName :
     * DevDesc : eqult-2017-01 : DTSFW-MLA
     * DevCapacity : 1
     * IsOwner : 1
     * SSID : DTSFW-MLA
     * RsaPublicKey :
     * EcdsaPublicKey :
     * EPName :
     * ECName :
     * ECAccount :
     * ECPassword :
     * ZigBee_Mac :
     * ZigBee_Installation :
     */

    private String DevName;
    private String DevDesc;
    private int DevCapacity;
    /**
     * An int rather than a boolean because the sample sends 1; Gson's boolean parsing rejects a
     * number, so switching the type would break decoding.
     */
    private int IsOwner;
    private String SSID;
    /**
     * Kept as text; nothing here decodes or checks the key material.
     */
    private String RsaPublicKey;
    private String EcdsaPublicKey;
    private String EPName;
    private String ECName;
    private String ECAccount;
    private String ECPassword;
    /**
     * The underscore and capital B are part of the JSON key and must stay for the field to receive
     * its value.
     */
    private String ZigBee_Mac;
    private String ZigBee_Installation;

    public String getDevName() {
        return DevName;
    }

    public void setDevName(String DevName) {
        this.DevName = DevName;
    }

    public String getDevDesc() {
        return DevDesc;
    }

    public void setDevDesc(String DevDesc) {
        this.DevDesc = DevDesc;
    }

    public int getDevCapacity() {
        return DevCapacity;
    }

    public void setDevCapacity(int DevCapacity) {
        this.DevCapacity = DevCapacity;
    }

    public int getIsOwner() {
        return IsOwner;
    }

    public void setIsOwner(int IsOwner) {
        this.IsOwner = IsOwner;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getRsaPublicKey() {
        return RsaPublicKey;
    }

    public void setRsaPublicKey(String RsaPublicKey) {
        this.RsaPublicKey = RsaPublicKey;
    }

    public String getEcdsaPublicKey() {
        return EcdsaPublicKey;
    }

    public void setEcdsaPublicKey(String EcdsaPublicKey) {
        this.EcdsaPublicKey = EcdsaPublicKey;
    }

    public String getEPName() {
        return EPName;
    }

    public void setEPName(String EPName) {
        this.EPName = EPName;
    }

    public String getECName() {
        return ECName;
    }

    public void setECName(String ECName) {
        this.ECName = ECName;
    }

    public String getECAccount() {
        return ECAccount;
    }

    public void setECAccount(String ECAccount) {
        this.ECAccount = ECAccount;
    }

    public String getECPassword() {
        return ECPassword;
    }

    public void setECPassword(String ECPassword) {
        this.ECPassword = ECPassword;
    }

    public String getZigBee_Mac() {
        return ZigBee_Mac;
    }

    public void setZigBee_Mac(String ZigBee_Mac) {
        this.ZigBee_Mac = ZigBee_Mac;
    }

    public String getZigBee_Installation() {
        return ZigBee_Installation;
    }

    public void setZigBee_Installation(String ZigBee_Installation) {
        this.ZigBee_Installation = ZigBee_Installation;
    }
}
