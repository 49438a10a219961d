// Stand-in for the ad SDK's (avds) base native-ad callback. Events arrive as onHandle(action, map)
// with map keys "tongji_data" (Avds_TongjiData) and "ad_id". Actions: 100 request, 101 loaded,
// 102 shown, 103 clicked, 105 error, 106 load finished.
package com.galtenor.kxqp.avds;

import java.util.Map;

public class AvdCallBackImp {
    public void onHandle(int action, Map<String, Object> map) {
    }
}
