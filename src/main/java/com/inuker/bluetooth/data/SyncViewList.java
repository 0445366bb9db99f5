package com.inuker.bluetooth.data;

/**
 * The SYNC_DATA_DOWN value, parsed with fastjson and posted on as WIFIMessageInfo.objects. No
 * code reads its contents, so it carries no members.
 */
public class SyncViewList {
}
