package com.galtenor.kxqp.push.listener;

import android.text.TextUtils;

import com.galtenor.kxqp.bean.InfoBean;

/**
 * 消息中心条目点击的处理链：每个监听只处理一种推送类型，其余交给下一个。
 */
public abstract class InfoSelectionListener {
    private final String pushType;
    private InfoSelectionListener next;

    public InfoSelectionListener(String pushType) {
        this.pushType = pushType;
    }

    /**
     * 接在本监听之后，返回传入的监听，以便继续链式调用。
     */
    public InfoSelectionListener setNext(InfoSelectionListener next) {
        this.next = next;
        return next;
    }

    /**
     * 沿链找到处理该条目类型的监听并交给它；没有则不处理。
     */
    public void dispatch(InfoBean infoBean) {
        if (TextUtils.equals(pushType, infoBean.getTypeName())) {
            onItemSelected(infoBean);
        } else if (next != null) {
            next.dispatch(infoBean);
        }
    }

    public abstract void onItemSelected(InfoBean infoBean);
}
