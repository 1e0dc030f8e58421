/*
 * Serializable, field-only record of device identity, timezone, public keys, account strings,
 * capacity, SSID, owner flag and ZigBee values.
 */
package com.bradavan.lamp.bean;

import java.io.Serializable;

public class DeviceInfoBean implements Serializable {

    public String DevName;
    public String DevDesc;
    public String EPName;
    public String TimezoneName;
    /**
     * A long here, where AddDevice keeps its Timezone as an int.
     */
    public long Timezone;
    public String RsaPublicKey;
    public String EcdsaPublicKey;
    public String ECName;
    public String ECAccount;
    public String ECPassword;
    public int DevCapacity;
    public String SSID;
    public int IsOwner;
    public String ZigBee_Installation;
    public String ZigBee_Mac;

}
