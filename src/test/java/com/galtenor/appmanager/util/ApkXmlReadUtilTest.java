package com.galtenor.appmanager.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkXmlReadUtilTest {

    private static UpdateInfo parse(String xml) {
        return ApkXmlReadUtil.getInstance().parseUpdateXml(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void theUpdateServersAnswerFillsTheUpdateInfo() {
        UpdateInfo info = parse("<infopack><upl pkg=\"p\" vc=\"99999\" vn=\"9.9\" url=\"http://127.0.0.1/a.apk\""
                + " md5=\"m\" sz=\"5242880\" showDialog=\"2\" content=\"a#b\" targetUpdate=\"3\" targetId=\"7\"/></infopack>");
        assertEquals("p", info.getPkg());
        assertEquals("99999", info.getVersionCode());
        assertEquals("9.9", info.getVersionName());
        assertEquals("http://127.0.0.1/a.apk", info.getUrl());
        assertEquals("5242880", info.getSize());
        assertEquals("2", info.getShowDialog());
        assertEquals("a#b", info.getContent());
        assertEquals(3, info.getTargetUpdate());
        assertEquals(7, info.getTargetId());
    }

    @Test
    public void aMissingOrEmptyTargetUpdateReadsAsZero() {
        assertEquals(0, parse("<infopack><upl pkg=\"p\" vc=\"1\"/></infopack>").getTargetUpdate());
        assertEquals(0, parse("<infopack><upl pkg=\"p\" vc=\"1\" targetUpdate=\"\" targetId=\"\"/></infopack>").getTargetUpdate());
    }
}
