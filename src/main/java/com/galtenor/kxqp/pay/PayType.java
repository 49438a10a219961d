/*
 * Maps a payment type constant to a BasePay implementation loaded at run time. getPayByType first
 * stores the application class loader in ClassLoaderHolder and picks a jar name and class name for
 * the type. It then asks the InitialData singleton, reached by reflection, to load that jar.
 * Finally it loads the class and calls its static getInstance(Context). An unknown type or a class
 * that cannot be loaded gives null, so callers test availability by checking the result.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.appmanager.util.AliPayConfuseable;
import com.galtenor.appmanager.util.ClassLoaderHolder;

public class PayType {

    private static final String TAG = "PayType";
    public static final int ALI = 1;
    public static final int WX = 2;
    public static final int JD = 3;
    public static final int OPPO = 4;
    public static final int YINLIAN = 5;
    /**
     * Indexed by the type constants above; index 0 and OPPO hold "", so those types resolve to no
     * class.
     */
    public static final String[] PAY_CLASS_NAMES = {
        "",
            "com.galtenor.kxqp.pay.ali.AliPay",
            "com.galtenor.kxqp.pay.wx.WxPay",
            "com.galtenor.kxqp.pay.jd.JDPay",
            "",
            "com.chinaums.pppay.zm.YinLianPay",
    };

    // Loads the payment jar if needed and creates the pay implementation through reflection
    public static BasePay getPayByType(Context context, int payType) {
        // Set only on the first call; later calls reuse the stored loader.
        if (ClassLoaderHolder.classLoader == null) {
            Context application = context.getApplicationContext();
            ClassLoader classLoader = application.getClassLoader();
            ClassLoaderHolder.classLoader = classLoader;
        }
        BasePay pay = null;
        String dexName = null;
        String className = "";
        Confuseable confuseable = null;
        switch (payType) {
            case ALI:
                dexName = "alipay";
                className = PAY_CLASS_NAMES[ALI];
                // Only ALI supplies a Confuseable; the other types pass null to loadDynamicJar.
                confuseable = new AliPayConfuseable();
                break;
            case WX:
                dexName = "yinLianPay";
                className = PAY_CLASS_NAMES[WX];
                break;
            case JD:
                dexName = "jdpay";
                className = PAY_CLASS_NAMES[JD];
                break;
            case YINLIAN:
                dexName = "yinLianPay";
                className = PAY_CLASS_NAMES[YINLIAN];
                break;
            // OPPO and unknown values leave dexName null and className empty, so the method
            // returns null.
            default:
                className = "";
                break;
        }
        Log.d(TAG, "getPayByType: " + dexName + ", " + className);
        if (className != null && !"null".equals(className) && !"".equals(className)) {
            // When InitialData or its instance cannot be obtained, jar loading is skipped, but the
            // class lookup below still runs.
            if (!TextUtils.isEmpty(dexName)) {
                Class mClsInitData = ClassLoaderHolder.loadClass("com.galtenor.kxqp.ui.InitialData");
                if (mClsInitData != null) {
                    Object mInitData = ClassLoaderHolder.invokeStaticMethod(Context.class, context, "getInstance",
                            mClsInitData);
                    if (mInitData != null) {
                        // JD needs okhttp3.OkHttpClient. If that class is absent, the "okhttp3"
                        // jar is loaded first; if the class is still missing, null is returned
                        // before the JD jar is loaded.
                        if (payType == JD) {
                            String clsNameOkHttpClient = "okhttp3.OkHttpClient";
                            Class okHttpClient = ClassLoaderHolder.loadClass(clsNameOkHttpClient);
                            if (okHttpClient == null) {
                                ClassLoaderHolder.invokeMethod(new Class[] { String.class, String.class,
                                        Confuseable.class }, new Object[] { "okhttp3",
                                        clsNameOkHttpClient, confuseable }, "loadDynamicJar",
                                        mInitData);
                                okHttpClient = ClassLoaderHolder.loadClass(clsNameOkHttpClient);
                                if (okHttpClient == null) {
                                    return pay;
                                }
                            }
                        }

                        ClassLoaderHolder.invokeMethod(new Class[] { String.class, String.class,
                                Confuseable.class }, new Object[] { dexName, className,
                                confuseable }, "loadDynamicJar", mInitData);
                    }
                }
            }
            Class aClass = ClassLoaderHolder.loadClass(className);
            Log.d(TAG, "getPayByType: aClass = " + aClass);
            if (aClass == null) {
                return pay;
            }
            // The implementation's static getInstance(Context) supplies the instance, and the cast
            // requires it to be a BasePay.
            pay = (BasePay) ClassLoaderHolder.invokeStaticMethod(Context.class, context, "getInstance", aClass);
            Log.d(TAG, "getPayByType: pay = " + pay);
        }
        return pay;
    }
}
