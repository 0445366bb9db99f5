/*
 * Stand-in for the Aliyun IoT SDK's entry point: keeps the app's language and service region
 * (country) and lists the regions a user can pick. Callbacks run on the main looper.
 */
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import standin.IoTCloudStandIn;

public final class IoTSmart {

    /** A service region. */
    public static class Country {
        public String areaName;
        /** Telephone country code, e.g. "49". */
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        /** Latin spelling of the name, used to sort and index the list. */
        public String pinyin;

        @Override
        public String toString() {
            return areaName + " (+" + code + ")";
        }
    }

    public interface ISetCountryCallback {
        /** needRestart is true when an earlier, different region was set. */
        void onResult(boolean needRestart);
    }

    public interface ICountryListCallback {
        void onSuccess(List<Country> countries);
    }

    private static final String[][] REGIONS = {
            {"Mainland China", "86", "CN", "CHN", "ZhongGuoDaLu"},
            {"Australia", "61", "AU", "AUS", "Australia"},
            {"Brazil", "55", "BR", "BRA", "Brazil"},
            {"France", "33", "FR", "FRA", "France"},
            {"Germany", "49", "DE", "DEU", "Germany"},
            {"India", "91", "IN", "IND", "India"},
            {"Italy", "39", "IT", "ITA", "Italy"},
            {"Japan", "81", "JP", "JPN", "Japan"},
            {"Netherlands", "31", "NL", "NLD", "Netherlands"},
            {"Spain", "34", "ES", "ESP", "Spain"},
            {"United Kingdom", "44", "GB", "GBR", "United Kingdom"},
            {"United States", "1", "US", "USA", "United States"},
    };

    private static Application application;
    private static String language = "en-US";
    private static Country country;

    private IoTSmart() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void setCountry(Country newCountry, ISetCountryCallback callback) {
        boolean needRestart;
        synchronized (IoTSmart.class) {
            needRestart = country != null && newCountry != null
                    && !String.valueOf(country.domainAbbreviation).equals(newCountry.domainAbbreviation);
            country = newCountry;
        }
        if (callback != null) {
            IoTCloudStandIn.onMain(() -> callback.onResult(needRestart), 0);
        }
    }

    public static void getCountryList(ICountryListCallback callback) {
        List<Country> list = new ArrayList<>();
        for (String[] r : REGIONS) {
            Country c = new Country();
            c.areaName = r[0];
            c.code = r[1];
            c.domainAbbreviation = r[2];
            c.isoCode = r[3];
            c.pinyin = r[4];
            list.add(c);
        }
        IoTCloudStandIn.onMain(() -> callback.onSuccess(list), 0);
    }
}
