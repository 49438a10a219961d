package com.android.spush.chain;

import android.content.Context;

import com.android.spush.chain.handler.PushHandler;

/**
 * 处理链的一节：执行本节的处理器后交给下一节
 */
public class HandlerChain {
    private final PushHandler handler;
    private final HandlerChain next;

    public HandlerChain(PushHandler handler, HandlerChain next) {
        this.handler = handler;
        this.next = next;
    }

    public HandlerChain next() {
        return next;
    }

    public PushHandler getHandler() {
        return handler;
    }

    public void execute(Context context) {
        for (HandlerChain c = this; c != null; c = c.next) {
            if (c.handler != null) {
                c.handler.execute(context);
            }
        }
    }
}
