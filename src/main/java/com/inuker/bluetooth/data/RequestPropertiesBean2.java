package com.inuker.bluetooth.data;

/**
 * Request bean for DemoApplication.setProperties2, serialised with Gson. Nothing fills it, so
 * it carries no members and serialises as {}.
 */
public class RequestPropertiesBean2 {
}
