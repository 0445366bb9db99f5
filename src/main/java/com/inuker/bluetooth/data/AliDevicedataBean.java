package com.inuker.bluetooth.data;

/**
 * Entry of DemoApplication.aliDevicedataBeanList. The list is only declared and never filled or
 * read, so the bean carries no members.
 */
public class AliDevicedataBean {
}
