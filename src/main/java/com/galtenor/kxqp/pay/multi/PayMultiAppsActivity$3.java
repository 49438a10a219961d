package com.galtenor.kxqp.pay.multi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PaySelectDialogFragment;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.jdpay.AliPayRequest;
import com.galtenor.kxqp.pay.jdpay.AliPayResult;
import com.galtenor.kxqp.pay.jdpay.callback.AliPayCallback;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PayMultiAppsActivity$3 implements PaySelectDialogFragment.PaySelectListener {
    final PayMultiAppsActivity host;
    final PayOption payOption;
    final String flag;
    final String needPayMoney;
    final String originMoney;

    PayMultiAppsActivity$3(PayMultiAppsActivity activity, PayOption option, String flag, String needPayMoney, String originMoney) {
        this.host = activity;
        this.payOption = option;
        this.flag = flag;
        this.needPayMoney = needPayMoney;
        this.originMoney = originMoney;
    }

    final void startSelectedPay(int floorPriceType, final int price) {
        this.host.setProgressVisible(true);
        Log.d("PayMultiAppsActivity", "onSelect: PAY_TYPE_JDPAY=" + String.valueOf(this.host.currentPay));
        if (this.flag != null) {
            this.host.currentPay = AliPayRequest.createPay(this.host, this.flag, this.needPayMoney, floorPriceType, price, new PayCallBackImpl() {
                @Override
                public void onPayFinish(int type, int result, String payId) {
                }

                @Override
                public void onPayFinish(int type, String result, Object msg, String payId) {
                    Log.d("PayMultiAppsActivity", "onPayFinish: result=" + result);
                    if (type == 3) {
                        Message message = host.handler.obtainMessage(16);
                        message.obj = result;
                        host.handler.sendMessage(message);
                    }

                }
            });
            if (this.host.currentPay != null) {
                return;
            }
        }

        Log.d("PayMultiAppsActivity", "toJdPay: flag=" + this.flag);
        this.host.setProgressVisible(false);
    }

    @Override
    public void onPaySelected(int payType) {
        Log.d("PayMultiAppsActivity", "type = " + payType + ", =" + this.payOption.getTitle());
        BasePay basePay = null;
        PayCallBack callback = null;
        Map<String, Object> params = null;
        this.host.pendingRefresh = false;
        this.host.payCallbackDone = false;
        switch (payType) {
            case 1000: {
                basePay = PayType.getPayByType(this.host.context, 1);
                if (basePay != null) {
                    if (TextUtils.isEmpty(this.flag)) {
                        return;
                    }

                    params = new HashMap<>();
                    params.put("flag", this.flag);
                    params.put("payId", "12345");
                    params.put("money", this.needPayMoney);
                    params.put("originPayMoney", this.originMoney);
                    params.put("title", this.payOption.getTitle());
                    Log.d("PayMultiAppsActivity", "flag = " + this.flag);
                    callback = new PayCallBackImpl() {
                        @Override
                        public void onPayFinish(int type, int result, String payId) {
                        }

                        @Override
                        public void onPayFinish(int type, String result, Object msg, String payId) {
                            Log.d("PayMultiAppsActivity", "type = " + type + ", result = " + result);
                            if (type == 1) {
                                Message message = host.handler.obtainMessage(1);
                                message.obj = msg;
                                host.handler.sendMessage(message);
                            }

                        }
                    };
                } else {
                    Log.d("PayMultiAppsActivity", "aliPay is null");
                    return;
                }
                break;
            }
            case 1001:
            case 1005: {
                if (!this.host.isWeChatInstalled()) {
                    ToastUtil.showToast(this.host.context, AppResources.StringRes.not_install_wechat);
                    return;
                }

                int paytype = 5;
                if (payType == 1001) {
                    paytype = 2;
                } else if (payType == 1005) {
                    this.host.pendingRefresh = true;
                }

                basePay = PayType.getPayByType(this.host.context, paytype);
                if (basePay != null) {
                    Log.d("PayMultiAppsActivity", "basePay flag = " + this.flag);
                    if (this.flag == null) {
                        return;
                    }

                    params = new HashMap<>();
                    params.put("flag", this.flag);
                    params.put("payId", "12345");
                    callback = new PayCallBack() {
                        @Override
                        public void onPayFinish(int type, int result, String payId) {
                            Log.d("PayMultiAppsActivity", "type = " + type + ", result = " + result + ", payId = " + payId);
                            host.payCallbackDone = true;
                            if (type == 2) {
                                Message message = host.handler.obtainMessage(10);
                                message.arg1 = result;
                                host.handler.sendMessage(message);
                            }

                        }
                    };
                } else {
                    return;
                }
                break;
            }
            case 1002: {
                VersionManager.getInstance().requestData(2, new HttpUtil.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("PayMultiAppsActivity", "response = " + result);
                        if (!TextUtils.isEmpty(result)) {
                            String content = PayUtil.xorDecodeBase64(result, "YOUR_PAY_DESC_KEY", "utf-8");
                            Log.d("PayMultiAppsActivity", "content = " + content);

                            try {
                                JSONObject json = new JSONObject(content);
                                JSONObject data = json.optJSONObject("data");
                                String desc = data.optString("desc");
                                if (!TextUtils.isEmpty(desc)) {
                                    try {
                                        PackageInfo packageInfo = host.context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                                        if (packageInfo == null) {
                                            ToastUtil.showToast(host.context, ResourceUtil.getString(host.context, "not_install_aliapy"));
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showToast(host.context, ResourceUtil.getString(host.context, "not_install_aliapy"));
                                        return;
                                    }

                                    Uri uri = Uri.parse(desc);
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    host.startActivity(intent);
                                }

                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(host.context, AppResources.StringRes.server_exception);
                            }
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d("PayMultiAppsActivity", "onFailed = " + message);
                    }
                }, host.context);
                return;
            }
            case 1003: {
                startSelectedPay(3, 0);
                return;
            }
            case 1004: {
                double floorPrice = PaySelectDialogFragment.floorPrice;
                Log.d("PayMultiAppsActivity", "onSelect: floorPrice=" + floorPrice);
                if (this.needPayMoney != null && Double.parseDouble(this.needPayMoney) > floorPrice && floorPrice != -1.0D) {
                    AliPayRequest.queryBaiTiaoInfo(this.host, this.needPayMoney, new AliPayCallback() {
                        @Override
                        public void onResult(AliPayResult result) {
                            if (result != null) {
                                startSelectedPay(4, result.getStageNum());
                            }
                        }
                    });
                    return;
                }
                startSelectedPay(4, 0);
                return;
            }
            default:
                return;
        }

        int result = basePay.pay(this.host, params, callback);
        this.host.handlePayResult(payType, result);
    }

    @Override
    public void onPayDismissed(int reason) {
    }
}
