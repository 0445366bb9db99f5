/*
 * Stand-in for the Aliyun IoT SDK's bundle framework: the native pages one bundle declares.
 */
package com.aliyun.iot.aep.sdk.framework.bundle;

import java.util.ArrayList;
import java.util.List;

public class PageConfigure {

    public List<NavigationConfigure> navigationConfigures = new ArrayList<>();

    /** One native page: the code it is routed by, its URL and the intent action/category. */
    public static class NavigationConfigure {
        public String navigationCode;
        public String navigationIntentUrl;
        public String navigationIntentAction;
        public String navigationIntentCategory;
    }
}
