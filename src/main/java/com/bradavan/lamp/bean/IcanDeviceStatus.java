/*
 * Holds one device status report read from JSON. Under Gson's default naming, each key fills the
 * field of the same name unless @SerializedName gives a different key. Top-level readings go into
 * the outer fields, the nested Zigbee object into ZigbeeBean, and the Socket array into a list of
 * SocketBean entries. No method computes anything: a getter returns whatever Gson or the matching
 * setter last stored, so a key missing from the JSON leaves 0, 0.0f or null. The field types
 * decide which payloads decode, so changing a type changes which device reports still parse.
 */
package com.bradavan.lamp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Field names keep the JSON keys' exact spelling and case, including capitals and underscores,
 * because a renamed field would stop receiving its value under default naming. Keys in the payload
 * that match no field are skipped.
 */
public class IcanDeviceStatus {

    /**
     * WIFI5G : AA5G
     * WorkMode : Auto
     * DatabaseOffset : 160
     * BecSVer : 1
     * IP : 192.168.0.116
     * BecAc : 0
     * SingleDiffErr : 0
     * Temp : 0
     * AC_V : 4
     * Zigbee : {"netAddr":"0x0","DInMi":10,"InDemand":0,"pdmOccupancy":0,"utc":0,"MeEndPoint1":64,"multiplier":1000,"STime":0,"CommType0":0,"version":0,"ch":0,"destAddr0":0,"KEC":0,"EXTPAN":"00:12:4B:00:10:DD:91:F8","currency":36,"LQI":0,"errorFlag":"0x0","Price":0.041699,"CurSumDe":"0xC4BDEAF0","match":"0x4010","PricEndPoint0":64,"priceDp":4,"u32Price":41699,"MeDevType":0,"NWKPAN":"FF","Sum":3.325,"MetEndPoint0":64,"destAddr1":"0x0","install":"0x20","divisor":1000,"SumFor":"0x6B2","Status":0,"MeDeviceType1":0,"mac":"00:12:4B:00:10:DD:91:F8","PriEndPoint1":64,"systemStatus":12,"ComType1":0,"Power":0.079,"MetDevType0":0}
     * Power : 907
     * PowerFilter : 9
     * DatabasePrice : 4
     * Model : AC
     * Socket : [{"1":"0","Mode":"Min"},{"2":"0","Mode":"Min"}]
     * Firmware : V1.0
     * Time : 240
     * Timestamp : 1523158724
     * BumHVer : 1
     * WIFI2.4G : 5260206e65744d616e616765720001ff0053ff50ff06ff47
     * BecDc : 0
     * UbootVer : 0
     * BattPwr : -2764
     * CalcPolicy : 101
     * DeviceSN : V401151704052808
     * Fan : 0
     * BMUComErr : 0
     * Usage : 858
     * AC : 14.21
     * BecHTVer : 1
     * BecHVer : 1
     */

    private String WIFI5G;
    /**
     * Kept as raw text; no set of allowed modes is checked here, so any string sent, such as Auto,
     * is stored as is.
     */
    private String WorkMode;
    /**
     * The int fields below take whole JSON numbers only. A value with a fractional part, or text
     * that is not a number, makes Gson throw a JsonSyntaxException for the whole object rather
     * than skip this one field.
     */
    private int DatabaseOffset;
    private int BecSVer;
    /**
     * Stored as dotted text exactly as received; nothing here parses or validates the address.
     */
    private String IP;
    private int BecAc;
    private int SingleDiffErr;
    private int Temp;
    private int AC_V;
    /**
     * Not among the sample keys above, so it stays null unless the report carries a WifiName key.
     */
    private String WifiName;
    /**
     * Filled from the nested Zigbee object; null when that key is missing, so callers must check
     * before reading its fields.
     */
    private ZigbeeBean Zigbee;
    /**
     * Declared float so that both whole and fractional readings decode, e.g. the sample 907
     * becomes 907.0f; IcanDeviceStatusBean declares the same key as int.
     */
    private float Power;
    private int PowerFilter;
    private int DatabasePrice;
    private String Model;
    private String Firmware;
    private int Time;
    /**
     * An int holds at most 2147483647, and the sample 1523158724 fits below that; a larger number
     * under this key makes parsing fail rather than wrap around.
     */
    private int Timestamp;
    private int BumHVer;
    /**
     * The JSON key contains a dot, which a Java identifier cannot, so this annotation binds the
     * key WIFI2.4G to the field; without it the field would always stay null.
     */
    @SerializedName("WIFI2.4G")
    private String WIFI2_4G;
    private int BecDc;
    private int UbootVer;
    /**
     * Signed int, so negative readings such as the sample -2764 are kept as they are.
     */
    private int BattPwr;
    private int CalcPolicy;
    private String DeviceSN;
    private int Fan;
    private int BMUComErr;
    private int Usage;
    /**
     * String although the sample value 14.21 is numeric: Gson's string handling accepts a JSON
     * number and keeps its text, so this holds "14.21" and any arithmetic needs an explicit parse.
     */
    private String AC;
    private int BecHTVer;
    private int BecHVer;
    /**
     * Each array element becomes one SocketBean in order; an empty array gives an empty list, and
     * a missing key leaves the field null.
     */
    private List<SocketBean> Socket;

    /**
     * Returns the stored text unchanged; a caller that needs a number must parse it and handle a
     * NumberFormatException.
     */
    public String getAC() {
        return AC;
    }

    public void setAC(String AC) {
        this.AC = AC;
    }

    public int getAC_V() {
        return AC_V;
    }

    public void setAC_V(int AC_V) {
        this.AC_V = AC_V;
    }

    public int getBMUComErr() {
        return BMUComErr;
    }

    public void setBMUComErr(int BMUComErr) {
        this.BMUComErr = BMUComErr;
    }

    public int getBattPwr() {
        return BattPwr;
    }

    public void setBattPwr(int BattPwr) {
        this.BattPwr = BattPwr;
    }

    public int getBecAc() {
        return BecAc;
    }

    public void setBecAc(int BecAc) {
        this.BecAc = BecAc;
    }

    public int getBecDc() {
        return BecDc;
    }

    public void setBecDc(int BecDc) {
        this.BecDc = BecDc;
    }

    public int getBecHTVer() {
        return BecHTVer;
    }

    public void setBecHTVer(int BecHTVer) {
        this.BecHTVer = BecHTVer;
    }

    public int getBecHVer() {
        return BecHVer;
    }

    public void setBecHVer(int BecHVer) {
        this.BecHVer = BecHVer;
    }

    public int getBecSVer() {
        return BecSVer;
    }

    public void setBecSVer(int BecSVer) {
        this.BecSVer = BecSVer;
    }

    public int getBumHVer() {
        return BumHVer;
    }

    public void setBumHVer(int BumHVer) {
        this.BumHVer = BumHVer;
    }

    public int getCalcPolicy() {
        return CalcPolicy;
    }

    public void setCalcPolicy(int CalcPolicy) {
        this.CalcPolicy = CalcPolicy;
    }

    public int getDatabaseOffset() {
        return DatabaseOffset;
    }

    public void setDatabaseOffset(int DatabaseOffset) {
        this.DatabaseOffset = DatabaseOffset;
    }

    public int getDatabasePrice() {
        return DatabasePrice;
    }

    public void setDatabasePrice(int DatabasePrice) {
        this.DatabasePrice = DatabasePrice;
    }

    public String getDeviceSN() {
        return DeviceSN;
    }

    public void setDeviceSN(String DeviceSN) {
        this.DeviceSN = DeviceSN;
    }

    public int getFan() {
        return Fan;
    }

    public void setFan(int Fan) {
        this.Fan = Fan;
    }

    public String getFirmware() {
        return Firmware;
    }

    public void setFirmware(String Firmware) {
        this.Firmware = Firmware;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public float getPower() {
        return Power;
    }

    public void setPower(float Power) {
        this.Power = Power;
    }

    public int getPowerFilter() {
        return PowerFilter;
    }

    public void setPowerFilter(int PowerFilter) {
        this.PowerFilter = PowerFilter;
    }

    public int getSingleDiffErr() {
        return SingleDiffErr;
    }

    public void setSingleDiffErr(int SingleDiffErr) {
        this.SingleDiffErr = SingleDiffErr;
    }

    public int getTemp() {
        return Temp;
    }

    public void setTemp(int Temp) {
        this.Temp = Temp;
    }

    public int getTime() {
        return Time;
    }

    public void setTime(int Time) {
        this.Time = Time;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(int Timestamp) {
        this.Timestamp = Timestamp;
    }

    public int getUbootVer() {
        return UbootVer;
    }

    public void setUbootVer(int UbootVer) {
        this.UbootVer = UbootVer;
    }

    public int getUsage() {
        return Usage;
    }

    public void setUsage(int Usage) {
        this.Usage = Usage;
    }

    /**
     * Returns the raw string bound to the WIFI2.4G key, with no decoding applied.
     */
    public String getWIFI2_4G() {
        return WIFI2_4G;
    }

    public void setWIFI2_4G(String WIFI2_4G) {
        this.WIFI2_4G = WIFI2_4G;
    }

    public String getWIFI5G() {
        return WIFI5G;
    }

    public void setWIFI5G(String WIFI5G) {
        this.WIFI5G = WIFI5G;
    }

    public String getWifiName() {
        return WifiName;
    }

    public void setWifiName(String WifiName) {
        this.WifiName = WifiName;
    }

    public String getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(String WorkMode) {
        this.WorkMode = WorkMode;
    }

    /**
     * May return null when the report had no Zigbee key.
     */
    public ZigbeeBean getZigbee() {
        return Zigbee;
    }

    public void setZigbee(ZigbeeBean Zigbee) {
        this.Zigbee = Zigbee;
    }

    /**
     * Returns the list object itself, so changes a caller makes to it are seen through this status
     * object too.
     */
    public List<SocketBean> getSocket() {
        return Socket;
    }

    /**
     * Keeps a reference to the given list without copying it, so later changes to that list show
     * up here.
     */
    public void setSocket(List<SocketBean> Socket) {
        this.Socket = Socket;
    }

    /**
     * Mirrors the nested Zigbee object, with each field's type following the sample above.
     * Hex-looking values such as 0x4010 must stay String, because Gson's int parsing rejects the
     * 0x prefix and would fail the whole status.
     */
    public static class ZigbeeBean {
        /**
         * netAddr : 0x0
         * DInMi : 10
         * InDemand : 0
         * pdmOccupancy : 0
         * utc : 0
         * MeEndPoint1 : 64
         * multiplier : 1000
         * STime : 0
         * CommType0 : 0
         * version : 0
         * ch : 0
         * destAddr0 : 0
         * KEC : 0
         * EXTPAN : 00:12:4B:00:10:DD:91:F8
         * currency : 36
         * LQI : 0
         * errorFlag : 0x0
         * Price : 0.041699
         * CurSumDe : 0xC4BDEAF0
         * match : 0x4010
         * PricEndPoint0 : 64
         * priceDp : 4
         * u32Price : 41699
         * MeDevType : 0
         * NWKPAN : FF
         * Sum : 3.325
         * MetEndPoint0 : 64
         * destAddr1 : 0x0
         * install : 0x20
         * divisor : 1000
         * SumFor : 0x6B2
         * Status : 0
         * MeDeviceType1 : 0
         * mac : 00:12:4B:00:10:DD:91:F8
         * PriEndPoint1 : 64
         * systemStatus : 12
         * ComType1 : 0
         * Power : 0.079
         * MetDevType0 : 0
         */

        private String netAddr;
        private int DInMi;
        private int InDemand;
        private int pdmOccupancy;
        private int utc;
        private int MeEndPoint1;
        /**
         * Stored as read; nothing in this class applies multiplier or divisor to Sum, Power or
         * Price, so any scaling is left to the caller.
         */
        private int multiplier;
        private int STime;
        private int CommType0;
        private int version;
        private int ch;
        /**
         * destAddr0 is an int while destAddr1 is a String, matching the sample, where the first
         * arrives as 0 and the second as "0x0". Declaring destAddr1 as int would fail on that
         * text.
         */
        private int destAddr0;
        private int KEC;
        /**
         * Colon-separated text kept whole; no byte parsing happens here.
         */
        private String EXTPAN;
        private int currency;
        private int LQI;
        private String errorFlag;
        /**
         * A float keeps about seven significant digits, so the sample 0.041699 is stored
         * approximately. u32Price is a separate field, and this class never relates the two.
         */
        private float Price;
        private String CurSumDe;
        private String match;
        private int PricEndPoint0;
        private int priceDp;
        /**
         * Held in a signed int, so values above 2147483647 fail to parse; the sample 41699 fits
         * easily.
         */
        private int u32Price;
        private int MeDevType;
        private String NWKPAN;
        private float Sum;
        private int MetEndPoint0;
        private String destAddr1;
        private String install;
        private int divisor;
        private String SumFor;
        private int Status;
        private int MeDeviceType1;
        /**
         * The lower-case key mac is read here, while IcanPushState.ZigbeeBean reads Mac. Under
         * default naming the case must match the payload exactly.
         */
        private String mac;
        private int PriEndPoint1;
        private int systemStatus;
        private int ComType1;
        /**
         * Float, so the sample fraction 0.079 decodes; an int field would reject it.
         */
        private float Power;
        private int MetDevType0;

        /**
         * ComType1 and CommType0 are spelled differently in the payload, and each field keeps its
         * key's spelling, so making the names consistent would stop one of them from filling.
         */
        public int getComType1() {
            return ComType1;
        }

        public void setComType1(int ComType1) {
            this.ComType1 = ComType1;
        }

        public int getCommType0() {
            return CommType0;
        }

        public void setCommType0(int CommType0) {
            this.CommType0 = CommType0;
        }

        public String getCurSumDe() {
            return CurSumDe;
        }

        public void setCurSumDe(String CurSumDe) {
            this.CurSumDe = CurSumDe;
        }

        public int getDInMi() {
            return DInMi;
        }

        public void setDInMi(int DInMi) {
            this.DInMi = DInMi;
        }

        public String getEXTPAN() {
            return EXTPAN;
        }

        public void setEXTPAN(String EXTPAN) {
            this.EXTPAN = EXTPAN;
        }

        public int getInDemand() {
            return InDemand;
        }

        public void setInDemand(int InDemand) {
            this.InDemand = InDemand;
        }

        public int getKEC() {
            return KEC;
        }

        public void setKEC(int KEC) {
            this.KEC = KEC;
        }

        public int getLQI() {
            return LQI;
        }

        public void setLQI(int LQI) {
            this.LQI = LQI;
        }

        public int getMeDevType() {
            return MeDevType;
        }

        public void setMeDevType(int MeDevType) {
            this.MeDevType = MeDevType;
        }

        /**
         * MeDevType, MeDeviceType1 and MetDevType0 are three distinct keys, as are the Me, Met,
         * Pric and Pri endpoint keys; each needs its own field spelled exactly as its key.
         */
        public int getMeDeviceType1() {
            return MeDeviceType1;
        }

        public void setMeDeviceType1(int MeDeviceType1) {
            this.MeDeviceType1 = MeDeviceType1;
        }

        public int getMeEndPoint1() {
            return MeEndPoint1;
        }

        public void setMeEndPoint1(int MeEndPoint1) {
            this.MeEndPoint1 = MeEndPoint1;
        }

        public int getMetDevType0() {
            return MetDevType0;
        }

        public void setMetDevType0(int MetDevType0) {
            this.MetDevType0 = MetDevType0;
        }

        public int getMetEndPoint0() {
            return MetEndPoint0;
        }

        public void setMetEndPoint0(int MetEndPoint0) {
            this.MetEndPoint0 = MetEndPoint0;
        }

        public String getNWKPAN() {
            return NWKPAN;
        }

        public void setNWKPAN(String NWKPAN) {
            this.NWKPAN = NWKPAN;
        }

        public float getPower() {
            return Power;
        }

        public void setPower(float Power) {
            this.Power = Power;
        }

        public int getPriEndPoint1() {
            return PriEndPoint1;
        }

        public void setPriEndPoint1(int PriEndPoint1) {
            this.PriEndPoint1 = PriEndPoint1;
        }

        public int getPricEndPoint0() {
            return PricEndPoint0;
        }

        public void setPricEndPoint0(int PricEndPoint0) {
            this.PricEndPoint0 = PricEndPoint0;
        }

        public float getPrice() {
            return Price;
        }

        public void setPrice(float Price) {
            this.Price = Price;
        }

        public int getSTime() {
            return STime;
        }

        public void setSTime(int STime) {
            this.STime = STime;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public float getSum() {
            return Sum;
        }

        public void setSum(float Sum) {
            this.Sum = Sum;
        }

        public String getSumFor() {
            return SumFor;
        }

        public void setSumFor(String SumFor) {
            this.SumFor = SumFor;
        }

        public int getCh() {
            return ch;
        }

        public void setCh(int ch) {
            this.ch = ch;
        }

        public int getCurrency() {
            return currency;
        }

        public void setCurrency(int currency) {
            this.currency = currency;
        }

        public int getDestAddr0() {
            return destAddr0;
        }

        public void setDestAddr0(int destAddr0) {
            this.destAddr0 = destAddr0;
        }

        public String getDestAddr1() {
            return destAddr1;
        }

        public void setDestAddr1(String destAddr1) {
            this.destAddr1 = destAddr1;
        }

        public int getDivisor() {
            return divisor;
        }

        public void setDivisor(int divisor) {
            this.divisor = divisor;
        }

        public String getErrorFlag() {
            return errorFlag;
        }

        public void setErrorFlag(String errorFlag) {
            this.errorFlag = errorFlag;
        }

        public String getInstall() {
            return install;
        }

        public void setInstall(String install) {
            this.install = install;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMatch() {
            return match;
        }

        public void setMatch(String match) {
            this.match = match;
        }

        public int getMultiplier() {
            return multiplier;
        }

        public void setMultiplier(int multiplier) {
            this.multiplier = multiplier;
        }

        public String getNetAddr() {
            return netAddr;
        }

        public void setNetAddr(String netAddr) {
            this.netAddr = netAddr;
        }

        public int getPdmOccupancy() {
            return pdmOccupancy;
        }

        public void setPdmOccupancy(int pdmOccupancy) {
            this.pdmOccupancy = pdmOccupancy;
        }

        public int getPriceDp() {
            return priceDp;
        }

        public void setPriceDp(int priceDp) {
            this.priceDp = priceDp;
        }

        public int getSystemStatus() {
            return systemStatus;
        }

        public void setSystemStatus(int systemStatus) {
            this.systemStatus = systemStatus;
        }

        public int getU32Price() {
            return u32Price;
        }

        public void setU32Price(int u32Price) {
            this.u32Price = u32Price;
        }

        public int getUtc() {
            return utc;
        }

        public void setUtc(int utc) {
            this.utc = utc;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * One socket entry. In the sample, each element carries only key 1 or key 2 alongside Mode, so
     * decoding it leaves value2 null in the first entry and value1 null in the second.
     */
    public static class SocketBean {
        /**
         * 1 : 0
         * Mode : Min
         */

        @SerializedName("1")
        private String value1;
        private String Mode;
        @SerializedName("2")
        private String value2;

        /**
         * Returns the text under key 1, e.g. "0", or null when the entry only has key 2.
         */
        public String getValue1() {
            return value1;
        }

        public void setValue1(String value1) {
            this.value1 = value1;
        }

        public String getMode() {
            return Mode;
        }

        public void setMode(String Mode) {
            this.Mode = Mode;
        }

        public String getValue2() {
            return value2;
        }

        public void setValue2(String value2) {
            this.value2 = value2;
        }
    }
}
