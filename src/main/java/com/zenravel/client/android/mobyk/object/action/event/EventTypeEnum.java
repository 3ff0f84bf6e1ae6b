/*
 * Maps each event kind to the string used to name it, with a reverse lookup from that string back
 * to a constant.
 */
package com.zenravel.client.android.mobyk.object.action.event;

public enum EventTypeEnum {

    NONE(""),
    ON_LOAD_VIEW("loadView"),
    ON_PRELOAD_VIEW("preloadView"),
    ON_APPEAR("onAppear"),
    ON_LOAD_CELL("loadCell"),
    ON_CLICK("click"),
    ON_SUCCESS("onSuccess"),
    ON_FAIL("onFail"),
    ON_PAUSE("onAppPause"),
    ON_RESUME("onAppResume"),
    ON_LOAD_PROFILE("loadProfile"),
    ON_USER_CHANGED_VALUE("onUserChangedValue"),
    ON_USER_EDITING("onUserEditing"),
    ON_PUSH_TOKEN_UPDATED("onPushTokenUpdated"),
    ON_FOOTER_IS_READY("onFooterIsReady"),
    ON_CHANGE_HISTORY("onChangeHistory"),
    ON_REQUEST_REFRESH("onRequestRefresh"),
    ON_REQUEST_NEXT_PAGE("onRequestNextPage"),

    @Deprecated
    ON_BEACON_DETECTED("onBeaconDetected");

    private final String value;

    EventTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * A linear, case-sensitive scan: "click" gives ON_CLICK, but "Click", an unknown string or
     * null give NONE, as does "".
     */
    public static EventTypeEnum getValue(String value) {
        EventTypeEnum[] etes = EventTypeEnum.values();

        for (EventTypeEnum ete : etes) {
            if (ete.getValue().equals(value)) {
                return ete;
            }
        }
        return EventTypeEnum.NONE;
    }

}
