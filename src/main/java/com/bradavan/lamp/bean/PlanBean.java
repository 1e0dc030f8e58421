/*
 * Holds a two-level list from JSON: data holds DataBean entries, each with an ECName string and an
 * EP list of EPBean entries that carry only an EPName. Getters return the stored lists themselves,
 * and a missing data or EP key leaves that list null rather than empty.
 */
package com.bradavan.lamp.bean;

import java.util.List;

public class PlanBean {

    /**
     * data : [{"ECName":"hhhh由智能插座共享给","EP":[{"EPName":"智能插座"}]},{"ECName":"TY由智能插座共享给","EP":[{"EPName":"智能插座"}]}]
     */

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * ECName : hhhh由智能插座共享给
         * EP : [{"EPName":"智能插座"}]
         */

        private String ECName;
        private List<EPBean> EP;

        public String getECName() {
            return ECName;
        }

        public void setECName(String ECName) {
            this.ECName = ECName;
        }

        public List<EPBean> getEP() {
            return EP;
        }

        public void setEP(List<EPBean> EP) {
            this.EP = EP;
        }

        /**
         * Innermost level, with one object per element of the EP array.
         */
        public static class EPBean {
            /**
             * EPName : 智能插座
             */

            private String EPName;

            public String getEPName() {
                return EPName;
            }

            public void setEPName(String EPName) {
                this.EPName = EPName;
            }
        }
    }
}
