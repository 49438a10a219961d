package com.galtenor.kxqp.bean;

/**
 * An official-activity message that carries a link: jump type 1 goes to the WeChat official
 * account, otherwise open type 1 hands the URL to an outside app and any other opens it in the
 * app's web page.
 */
public class PushLinkMessage extends InfoBean {
    private int jumpType;
    private int openType;

    public int getJumpType() {
        return jumpType;
    }

    public int getOpenType() {
        return openType;
    }
}
