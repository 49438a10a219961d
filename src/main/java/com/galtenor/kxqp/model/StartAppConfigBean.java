/*
 * Response model whose payload is a list of DataBean entries, each pairing a pkg string with a
 * TipBean and two int ids. TipBean holds tip text, the strings tip_h5, tip_url and tip_md5, and
 * int size, type, action and market values. Nothing here filters, defaults or checks values, so
 * callers get nulls and zeros exactly as set. The toString methods insert line breaks so that a
 * printed response shows one field or entry per line.
 */
package com.galtenor.kxqp.model;

import java.util.List;

public class StartAppConfigBean {

    /**
     * Kept as a raw int; this class does not interpret it.
     */
    private int code;
    private String message;
    /**
     * A list of entries rather than a single payload object; null when never set.
     */
    private List<DataBean> data;
    /**
     * A plain String that toString prints last.
     */
    private String service;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getService() {
        return service;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setService(String service) {
        this.service = service;
    }

    @Override
    public String toString() {
        // Each field starts on a new line. data prints through the list's toString, and each of
        // its entries begins with its own line break from DataBean.toString.
        return "\nStartAppConfigBean{" +
                "\n" + "code=" + code + "," +
                "\n" + "message=" + message + "," +
                "\n" + "data=" + data + ", " +
                "\n" + "service=" + service +
                '}';
    }

    /**
     * Holds push_id and its own tip_id beside the tip_id inside TipBean. The two tip_id values are
     * set separately, and nothing here keeps them equal.
     */
    public static class DataBean {
        private String pkg;
        private TipBean tip;
        /**
         * An int, 0 when never set.
         */
        private int push_id;
        private int tip_id;

        public String getPkg() {
            return pkg;
        }

        public int getPush_id() {
            return push_id;
        }

        public TipBean getTip() {
            return tip;
        }

        public int getTip_id() {
            return tip_id;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public void setPush_id(int push_id) {
            this.push_id = push_id;
        }

        public void setTip(TipBean tip) {
            this.tip = tip;
        }

        public void setTip_id(int tip_id) {
            this.tip_id = tip_id;
        }

        @Override
        public String toString() {
            // The leading \n puts each element of a printed data list on its own line.
            return "\nDataBean{" +
                    "pkg=" + pkg +
                    ", tip=" + tip +
                    '}';
        }

        /**
         * Details of one tip. tip_size, tip_type, tip_action and market are ints that read 0 when
         * never set; the other fields are Strings and stay null until set.
         */
        public static class TipBean {

            private String tip_title;
            private String tip_content;
            private String tip_h5;
            private String tip_url;
            /**
             * Stored as text; nothing here computes or checks a hash.
             */
            private String tip_md5;
            private int tip_id;
            private int tip_size;
            private int tip_type;
            private int tip_action;
            /**
             * A second package string, separate from DataBean.pkg; nothing here compares the two.
             */
            private String target_pkg;
            private int market;

            public int getMarket() {
                return market;
            }

            public String getTarget_pkg() {
                return target_pkg;
            }

            public int getTip_action() {
                return tip_action;
            }

            public String getTip_content() {
                return tip_content;
            }

            public String getTip_h5() {
                return tip_h5;
            }

            public int getTip_id() {
                return tip_id;
            }

            public String getTip_md5() {
                return tip_md5;
            }

            public int getTip_size() {
                return tip_size;
            }

            public String getTip_title() {
                return tip_title;
            }

            public int getTip_type() {
                return tip_type;
            }

            public String getTip_url() {
                return tip_url;
            }

            public void setMarket(int market) {
                this.market = market;
            }

            public void setTarget_pkg(String target_pkg) {
                this.target_pkg = target_pkg;
            }

            public void setTip_action(int tip_action) {
                this.tip_action = tip_action;
            }

            public void setTip_content(String tip_content) {
                this.tip_content = tip_content;
            }

            public void setTip_h5(String tip_h5) {
                this.tip_h5 = tip_h5;
            }

            public void setTip_id(int tip_id) {
                this.tip_id = tip_id;
            }

            public void setTip_md5(String tip_md5) {
                this.tip_md5 = tip_md5;
            }

            public void setTip_size(int tip_size) {
                this.tip_size = tip_size;
            }

            public void setTip_title(String tip_title) {
                this.tip_title = tip_title;
            }

            public void setTip_type(int tip_type) {
                this.tip_type = tip_type;
            }

            public void setTip_url(String tip_url) {
                this.tip_url = tip_url;
            }

            @Override
            public String toString() {
                // Quotes the int fields as well and ends with \n, so consecutive tips in a printed
                // list are separated by line breaks.
                return "TipBean{" +
                        "tip_id='" + tip_id + '\'' +
                        "tip_title='" + tip_title + '\'' +
                        "tip_content='" + tip_content + '\'' +
                        "tip_h5='" + tip_h5 + '\'' +
                        "tip_url='" + tip_url + '\'' +
                        "tip_md5='" + tip_md5 + '\'' +
                        "tip_size='" + tip_size + '\'' +
                        "tip_type='" + tip_type + '\'' +
                        ", tip_action='" + tip_action + '\'' +
                        ", target_pkg='" + target_pkg + '\'' +
                        ", market='" + market + '\'' +
                        '}' + '\n';
            }
        }
    }
}
