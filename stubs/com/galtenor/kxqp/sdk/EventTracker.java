package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the outside analytics SDK's event tracker (the real SDK and its collection server are
 * not part of this project). It accepts every builder form the app's code uses: each field setter
 * and marker is recorded on the event, and report/send only write the finished event to the log.
 * Nothing is sent anywhere.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    private static final EventTracker instance = new EventTracker();

    /** Fields set on this event, in call order, keyed by the setter's name. */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    private EventTracker put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    private void deliver(Context context, String how) {
        Log.d(TAG, how + " " + fields);
    }

    // ---- new events

    public EventTracker newEvent() {
        return new EventTracker();
    }

    public EventTracker builder() {
        return new EventTracker();
    }

    public EventTracker createEvent() {
        return new EventTracker();
    }

    public EventTracker newBuilder() {
        return new EventTracker();
    }

    public EventTracker beginEvent() {
        return new EventTracker();
    }

    public EventTracker newEventBuilder() {
        return new EventTracker();
    }

    // ---- fields

    public EventTracker action(Object value) {
        return put("action", value);
    }

    public EventTracker channel(Object value) {
        return put("channel", value);
    }

    public EventTracker eventId(Object value) {
        return put("eventId", value);
    }

    public EventTracker extra(Object value) {
        return put("extra", value);
    }

    public EventTracker info(Object value) {
        return put("info", value);
    }

    public EventTracker params(Object value) {
        return put("params", value);
    }

    public EventTracker path(Object value) {
        return put("path", value);
    }

    public EventTracker pkg(Object value) {
        return put("pkg", value);
    }

    public EventTracker platform(Object value) {
        return put("platform", value);
    }

    public EventTracker title(Object value) {
        return put("title", value);
    }

    public EventTracker type(Object value) {
        return put("type", value);
    }

    public EventTracker value(Object value) {
        return put("value", value);
    }

    public EventTracker setAccount(Object value) {
        return put("setAccount", value);
    }

    public EventTracker setAction(Object value) {
        return put("setAction", value);
    }

    public EventTracker setActionId(Object value) {
        return put("setActionId", value);
    }

    public EventTracker setActionType(Object value) {
        return put("setActionType", value);
    }

    public EventTracker setAppId(Object value) {
        return put("setAppId", value);
    }

    public EventTracker setArg(Object value) {
        return put("setArg", value);
    }

    public EventTracker setCategory(Object value) {
        return put("setCategory", value);
    }

    public EventTracker setChannel(Object value) {
        return put("setChannel", value);
    }

    public EventTracker setCode(Object value) {
        return put("setCode", value);
    }

    public EventTracker setCount(Object value) {
        return put("setCount", value);
    }

    public EventTracker setData(Object value) {
        return put("setData", value);
    }

    public EventTracker setDesc(Object value) {
        return put("setDesc", value);
    }

    public EventTracker setDescription(Object value) {
        return put("setDescription", value);
    }

    public EventTracker setDuration(Object value) {
        return put("setDuration", value);
    }

    public EventTracker setEventCode(Object value) {
        return put("setEventCode", value);
    }

    public EventTracker setEventId(Object value) {
        return put("setEventId", value);
    }

    public EventTracker setEventIndex(Object value) {
        return put("setEventIndex", value);
    }

    public EventTracker setEventName(Object value) {
        return put("setEventName", value);
    }

    public EventTracker setEventType(Object value) {
        return put("setEventType", value);
    }

    public EventTracker setExtra(Object value) {
        return put("setExtra", value);
    }

    public EventTracker setFirstValue(Object value) {
        return put("setFirstValue", value);
    }

    public EventTracker setGameId(Object value) {
        return put("setGameId", value);
    }

    public EventTracker setId(Object value) {
        return put("setId", value);
    }

    public EventTracker setIndex(Object value) {
        return put("setIndex", value);
    }

    public EventTracker setIntKey(Object value) {
        return put("setIntKey", value);
    }

    public EventTracker setIntKey0(Object value) {
        return put("setIntKey0", value);
    }

    public EventTracker setIntKey1(Object value) {
        return put("setIntKey1", value);
    }

    public EventTracker setIntKey2(Object value) {
        return put("setIntKey2", value);
    }

    public EventTracker setIntValue(Object value) {
        return put("setIntValue", value);
    }

    public EventTracker setKey(Object value) {
        return put("setKey", value);
    }

    public EventTracker setKey1(Object value) {
        return put("setKey1", value);
    }

    public EventTracker setKey2(Object value) {
        return put("setKey2", value);
    }

    public EventTracker setKey3(Object value) {
        return put("setKey3", value);
    }

    public EventTracker setKey4(Object value) {
        return put("setKey4", value);
    }

    public EventTracker setKind(Object value) {
        return put("setKind", value);
    }

    public EventTracker setLabel(Object value) {
        return put("setLabel", value);
    }

    public EventTracker setMessage(Object value) {
        return put("setMessage", value);
    }

    public EventTracker setModule(Object value) {
        return put("setModule", value);
    }

    public EventTracker setName(Object value) {
        return put("setName", value);
    }

    public EventTracker setOrder(Object value) {
        return put("setOrder", value);
    }

    public EventTracker setPackageName(Object value) {
        return put("setPackageName", value);
    }

    public EventTracker setPage(Object value) {
        return put("setPage", value);
    }

    public EventTracker setParam(Object value) {
        return put("setParam", value);
    }

    public EventTracker setParams(Object value) {
        return put("setParams", value);
    }

    public EventTracker setPath(Object value) {
        return put("setPath", value);
    }

    public EventTracker setPathKey(Object value) {
        return put("setPathKey", value);
    }

    public EventTracker setPlat(Object value) {
        return put("setPlat", value);
    }

    public EventTracker setPosition(Object value) {
        return put("setPosition", value);
    }

    public EventTracker setPriKey(Object value) {
        return put("setPriKey", value);
    }

    public EventTracker setPriKey1(Object value) {
        return put("setPriKey1", value);
    }

    public EventTracker setPriKey2(Object value) {
        return put("setPriKey2", value);
    }

    public EventTracker setPrimaryKey(Object value) {
        return put("setPrimaryKey", value);
    }

    public EventTracker setPriority(Object value) {
        return put("setPriority", value);
    }

    public EventTracker setResult(Object value) {
        return put("setResult", value);
    }

    public EventTracker setScene(Object value) {
        return put("setScene", value);
    }

    public EventTracker setSecKey(Object value) {
        return put("setSecKey", value);
    }

    public EventTracker setSecondValue(Object value) {
        return put("setSecondValue", value);
    }

    public EventTracker setSecondaryKey(Object value) {
        return put("setSecondaryKey", value);
    }

    public EventTracker setSource(Object value) {
        return put("setSource", value);
    }

    public EventTracker setStatus(Object value) {
        return put("setStatus", value);
    }

    public EventTracker setStringKey(Object value) {
        return put("setStringKey", value);
    }

    public EventTracker setSubId(Object value) {
        return put("setSubId", value);
    }

    public EventTracker setSubType(Object value) {
        return put("setSubType", value);
    }

    public EventTracker setTag(Object value) {
        return put("setTag", value);
    }

    public EventTracker setTitle(Object value) {
        return put("setTitle", value);
    }

    public EventTracker setType(Object value) {
        return put("setType", value);
    }

    public EventTracker setValue(Object value) {
        return put("setValue", value);
    }

    public EventTracker setAction(Object value, boolean flag) {
        put("setAction", value);
        return put("setActionFlag", flag);
    }

    public EventTracker setEventIdWithFlag(Object value, boolean flag) {
        put("setEventIdWithFlag", value);
        return put("setEventIdWithFlagFlag", flag);
    }

    public EventTracker setFlag(Object value, boolean flag) {
        put("setFlag", value);
        return put("setFlagFlag", flag);
    }

    public EventTracker setPrimaryKeyWithFlag(Object value, boolean flag) {
        put("setPrimaryKeyWithFlag", value);
        return put("setPrimaryKeyWithFlagFlag", flag);
    }

    public EventTracker buildWithData(String data) {
        return put("buildWithData", data);
    }

    // ---- markers (kind of event, build step)

    public EventTracker asAdEvent() {
        return put("asAdEvent", Boolean.TRUE);
    }

    public EventTracker asBiEvent() {
        return put("asBiEvent", Boolean.TRUE);
    }

    public EventTracker asClick() {
        return put("asClick", Boolean.TRUE);
    }

    public EventTracker asOpen() {
        return put("asOpen", Boolean.TRUE);
    }

    public EventTracker asPayEvent() {
        return put("asPayEvent", Boolean.TRUE);
    }

    public EventTracker build() {
        return put("build", Boolean.TRUE);
    }

    public EventTracker buildClick() {
        return put("buildClick", Boolean.TRUE);
    }

    public EventTracker buildDefault() {
        return put("buildDefault", Boolean.TRUE);
    }

    public EventTracker buildEnter() {
        return put("buildEnter", Boolean.TRUE);
    }

    public EventTracker buildForPay() {
        return put("buildForPay", Boolean.TRUE);
    }

    public EventTracker buildLogin() {
        return put("buildLogin", Boolean.TRUE);
    }

    public EventTracker buildPathEvent() {
        return put("buildPathEvent", Boolean.TRUE);
    }

    public EventTracker buildSwitch() {
        return put("buildSwitch", Boolean.TRUE);
    }

    public EventTracker commit() {
        return put("commit", Boolean.TRUE);
    }

    public EventTracker complete() {
        return put("complete", Boolean.TRUE);
    }

    public EventTracker disable() {
        return put("disable", Boolean.TRUE);
    }

    public EventTracker eighth() {
        return put("eighth", Boolean.TRUE);
    }

    public EventTracker enable() {
        return put("enable", Boolean.TRUE);
    }

    public EventTracker first() {
        return put("first", Boolean.TRUE);
    }

    public EventTracker fourth() {
        return put("fourth", Boolean.TRUE);
    }

    public EventTracker markAdClick() {
        return put("markAdClick", Boolean.TRUE);
    }

    public EventTracker markAdExposure() {
        return put("markAdExposure", Boolean.TRUE);
    }

    public EventTracker markClicked() {
        return put("markClicked", Boolean.TRUE);
    }

    public EventTracker markContentClick() {
        return put("markContentClick", Boolean.TRUE);
    }

    public EventTracker markContentExposure() {
        return put("markContentExposure", Boolean.TRUE);
    }

    public EventTracker markDownloadFinished() {
        return put("markDownloadFinished", Boolean.TRUE);
    }

    public EventTracker markDownloadStarted() {
        return put("markDownloadStarted", Boolean.TRUE);
    }

    public EventTracker markError() {
        return put("markError", Boolean.TRUE);
    }

    public EventTracker markInstalled() {
        return put("markInstalled", Boolean.TRUE);
    }

    public EventTracker markNoData() {
        return put("markNoData", Boolean.TRUE);
    }

    public EventTracker markReceived() {
        return put("markReceived", Boolean.TRUE);
    }

    public EventTracker markRequest() {
        return put("markRequest", Boolean.TRUE);
    }

    public EventTracker markShown() {
        return put("markShown", Boolean.TRUE);
    }

    public EventTracker ninth() {
        return put("ninth", Boolean.TRUE);
    }

    public EventTracker noValue() {
        return put("noValue", Boolean.TRUE);
    }

    public EventTracker prepare() {
        return put("prepare", Boolean.TRUE);
    }

    public EventTracker realtime() {
        return put("realtime", Boolean.TRUE);
    }

    public EventTracker setLocal() {
        return put("setLocal", Boolean.TRUE);
    }

    public EventTracker second() {
        return put("second", Boolean.TRUE);
    }

    public EventTracker setClick() {
        return put("setClick", Boolean.TRUE);
    }

    public EventTracker setHover() {
        return put("setHover", Boolean.TRUE);
    }

    public EventTracker setJump() {
        return put("setJump", Boolean.TRUE);
    }

    public EventTracker setLink() {
        return put("setLink", Boolean.TRUE);
    }

    public EventTracker setLogin() {
        return put("setLogin", Boolean.TRUE);
    }

    public EventTracker setNotify() {
        return put("setNotify", Boolean.TRUE);
    }

    public EventTracker setPersistent() {
        return put("setPersistent", Boolean.TRUE);
    }

    public EventTracker setShow() {
        return put("setShow", Boolean.TRUE);
    }

    public EventTracker setSource() {
        return put("setSource", Boolean.TRUE);
    }

    public EventTracker setTarget() {
        return put("setTarget", Boolean.TRUE);
    }

    public EventTracker setTrack() {
        return put("setTrack", Boolean.TRUE);
    }

    public EventTracker seventh() {
        return put("seventh", Boolean.TRUE);
    }

    public EventTracker sixth() {
        return put("sixth", Boolean.TRUE);
    }

    public EventTracker third() {
        return put("third", Boolean.TRUE);
    }

    public EventTracker withType1() {
        return put("withType1", Boolean.TRUE);
    }

    public EventTracker withType2() {
        return put("withType2", Boolean.TRUE);
    }

    public EventTracker withType3() {
        return put("withType3", Boolean.TRUE);
    }

    public EventTracker withType4() {
        return put("withType4", Boolean.TRUE);
    }

    public EventTracker withType5() {
        return put("withType5", Boolean.TRUE);
    }

    public EventTracker withType6() {
        return put("withType6", Boolean.TRUE);
    }

    public EventTracker withType7() {
        return put("withType7", Boolean.TRUE);
    }

    public EventTracker target(Object value) {
        return put("target", value);
    }

    public EventTracker location(Object value) {
        return put("location", value);
    }

    public EventTracker setArea(Object value) {
        return put("area", value);
    }

    public EventTracker setStep(Object value) {
        return put("step", value);
    }

    public EventTracker setTertiaryKey(Object value) {
        return put("tertiaryKey", value);
    }

    public EventTracker buildShow() {
        return put("buildShow", Boolean.TRUE);
    }

    public EventTracker buildDialogShow() {
        return put("buildDialogShow", Boolean.TRUE);
    }

    public EventTracker buildDialogClick() {
        return put("buildDialogClick", Boolean.TRUE);
    }

    public EventTracker markRejected() {
        return put("markRejected", Boolean.TRUE);
    }

    // ---- delivery: logged only

    public void report(Context context) {
        deliver(context, "report");
    }

    public void send(Context context) {
        deliver(context, "send");
    }

    public void reportNow(Context context) {
        deliver(context, "reportNow");
    }

    public void sendNow(Context context) {
        deliver(context, "sendNow");
    }

    public void reportImmediately(Context context) {
        deliver(context, "reportImmediately");
    }

    public void reportEvent(Context context) {
        deliver(context, "reportEvent");
    }

    public void commit(Context context) {
        deliver(context, "commit");
    }
}
