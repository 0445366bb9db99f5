package com.inuker.bluetooth.bean;

/**
 * Entry of the bound-device list WifiMainActivity parses from /uc/listBindingByAccount with
 * fastjson. The parsed list is not read, so the bean carries no members.
 */
public class DeviceInfoBean {
}
