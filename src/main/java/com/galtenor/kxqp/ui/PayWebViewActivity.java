package com.galtenor.kxqp.ui;

/**
 * 支付网页：与 {@link AliWebViewActivity} 是同一个网页界面，单独成类以便在清单里另行登记
 * （AliWebViewActivity 在部分机型上会把自己的 intent 转给本类）。
 */
public class PayWebViewActivity extends AliWebViewActivity {
}
