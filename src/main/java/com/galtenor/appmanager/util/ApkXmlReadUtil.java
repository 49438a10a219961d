/*
 * Parses the update response XML with a pull parser into one UpdateInfo. An infopack start tag
 * creates the object and a later upl tag fills it from its attributes, so the result stays null
 * when no infopack tag appears. Any parse error yields null, and the input stream is closed in
 * every case.
 */
package com.galtenor.appmanager.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApkXmlReadUtil {

    private static ApkXmlReadUtil instance;

    private ApkXmlReadUtil() {
    }

    /**
     * Lazy singleton without locking; the instance holds no state, so parsing does not depend on
     * which instance a caller gets.
     */
    public static ApkXmlReadUtil getInstance() {
        if (instance == null) {
            instance = new ApkXmlReadUtil();
        }
        return instance;
    }

    /**
     * 读取更新接口返回的数据
     */
    public UpdateInfo parseUpdateXml(InputStream inputStream) {
        Log.d("ApkXMLReadUtil", "readXML: ");

        UpdateInfo upl = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        // A second infopack tag replaces the object and drops earlier values; a
                        // second upl tag overwrites the fields.
                        if ("infopack".equals(nodeName)) {
                            upl = new UpdateInfo();
                        } else if ("upl".equals(nodeName)) {
                            upl.setPkg(parser.getAttributeValue(null, "pkg"));
                            upl.setVersionCode(parser.getAttributeValue(null, "vc"));
                            upl.setVersionName(parser.getAttributeValue(null, "vn"));
                            upl.setUrl(parser.getAttributeValue(null, "url"));
                            upl.setMd5(parser.getAttributeValue(null, "md5"));
                            upl.setSize(parser.getAttributeValue(null, "sz"));

                            upl.setShowDialog(parser.getAttributeValue(null, "showDialog"));
                            upl.setContent(parser.getAttributeValue(null, "content"));

                            String targetUpdate = parser.getAttributeValue(null, "targetUpdate");
                            // targetUpdate defaults to 0 when missing or not all digits, e.g. "-1"
                            // or "1.5" become 0; a digit string too large for int throws in
                            // valueOf and makes the whole result null.
                            if (TextUtils.isEmpty(targetUpdate) || !TextUtils.isDigitsOnly(targetUpdate)) {
                                targetUpdate = "0";
                            }
                            upl.setTargetUpdate(Integer.valueOf(targetUpdate));
                            String targetId = parser.getAttributeValue(null, "targetId");
                            // targetId is set only when present and all digits; otherwise
                            // UpdateInfo keeps its own default.
                            if (!TextUtils.isEmpty(targetId) && TextUtils.isDigitsOnly(targetId)) {
                                upl.setTargetId(Integer.valueOf(targetId));
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            upl = null;
        } finally {
            // Closed here whether parsing succeeded or failed, so callers must not reuse the
            // stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return upl;
    }

}
