/*
 * Holds a list of pkg and tip_id pairs, starting from an empty list rather than null. UsedDataBean
 * declares only a three-argument constructor, so it has no no-argument constructor.
 */
package com.galtenor.kxqp.model;

import java.util.ArrayList;
import java.util.List;

public class UsedStartAppConfigBean {

    /**
     * Starts empty, so getData returns a list until setData(null) is called; setData replaces the
     * list reference rather than copying it.
     */
    private List<UsedDataBean> data = new ArrayList<>();

    public List<UsedDataBean> getData() {
        return data;
    }

    public void setData(List<UsedDataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UsedStartAppConfigBean{" +
                "data=" + data +
                '}';
    }

    public static class UsedDataBean {
        private String pkg;
        private int tip_id;

        // the third argument is accepted but not stored
        public UsedDataBean(String pkg, int tip_id, int reserved) {
            this.pkg = pkg;
            this.tip_id = tip_id;

        }

        public String getPkg() {
            return pkg;
        }


        public int getTip_id() {
            return tip_id;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }


        public void setTip_id(int tip_id) {
            this.tip_id = tip_id;
        }

        @Override
        public String toString() {
            return "UsedDataBean{" +
                    "pkg='" + pkg + '\'' +
                    ", tip_id=" + tip_id +
                    '}';
        }
    }
}
