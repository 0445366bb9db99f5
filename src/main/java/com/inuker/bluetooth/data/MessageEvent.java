package com.inuker.bluetooth.data;

/**
 * EventBus event whose value the setting screens show as the high-SOC label.
 */
public class MessageEvent {

    private final String value;

    public MessageEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
