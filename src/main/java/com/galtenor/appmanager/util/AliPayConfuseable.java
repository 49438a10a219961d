package com.galtenor.appmanager.util;

import com.galtenor.kxqp.baseinterface.Confuseable;

/**
 * The Confuseable handed with the Alipay plugin jar when PayType loads it.
 */
public class AliPayConfuseable implements Confuseable {
}
