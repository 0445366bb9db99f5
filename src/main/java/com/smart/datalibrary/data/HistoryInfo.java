package com.smart.datalibrary.data;

/**
 * One fault-history record read from the battery (68 hex characters, parsed by
 * DeviceWorkInfo.analyHistoryInfo): record number and length, the time as decimal text
 * (years 4 digits, the others without padding), fault id, whether the fault appeared or went
 * away, pack voltage and current, SOC, MOS state, highest/lowest cell voltage (mV) and
 * temperature (degrees C) with their cell numbers, fault type code and the record's CRC.
 * reportedData turns true once the record has been uploaded.
 *
 * FaultInfo, SOC, MOSState and CRC are public fields because the Kotlin parser sets them by
 * these names, which Kotlin would not map to getters and setters.
 */
public class HistoryInfo {

    private int historyNumber;
    private int historyLength;
    public String FaultInfo;
    private String years;
    private String month;
    private String day;
    private String hours;
    private String minutes;
    private String seconds;
    private String historyID;
    private int produceOrVanish;
    private float voltage;
    private float electricity;
    public String SOC;
    public String MOSState;
    private int highVoltage;
    private int highVoltageNumber;
    private int lowVoltage;
    private int lowVoltageNumber;
    private int highTemperature;
    private int highTemperatureNumber;
    private int lowTemperature;
    private int lowTemperatureNumber;
    private String faultCode;
    public String CRC;
    private boolean reportedData;

    public int getHistoryNumber() {
        return historyNumber;
    }

    public void setHistoryNumber(int historyNumber) {
        this.historyNumber = historyNumber;
    }

    public int getHistoryLength() {
        return historyLength;
    }

    public void setHistoryLength(int historyLength) {
        this.historyLength = historyLength;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getHistoryID() {
        return historyID;
    }

    public void setHistoryID(String historyID) {
        this.historyID = historyID;
    }

    public int getProduceOrVanish() {
        return produceOrVanish;
    }

    public void setProduceOrVanish(int produceOrVanish) {
        this.produceOrVanish = produceOrVanish;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public float getElectricity() {
        return electricity;
    }

    public void setElectricity(float electricity) {
        this.electricity = electricity;
    }

    public String getSOC() {
        return SOC;
    }

    public String getMOSState() {
        return MOSState;
    }

    public int getHighVoltage() {
        return highVoltage;
    }

    public void setHighVoltage(int highVoltage) {
        this.highVoltage = highVoltage;
    }

    public int getHighVoltageNumber() {
        return highVoltageNumber;
    }

    public void setHighVoltageNumber(int highVoltageNumber) {
        this.highVoltageNumber = highVoltageNumber;
    }

    public int getLowVoltage() {
        return lowVoltage;
    }

    public void setLowVoltage(int lowVoltage) {
        this.lowVoltage = lowVoltage;
    }

    public int getLowVoltageNumber() {
        return lowVoltageNumber;
    }

    public void setLowVoltageNumber(int lowVoltageNumber) {
        this.lowVoltageNumber = lowVoltageNumber;
    }

    public int getHighTemperature() {
        return highTemperature;
    }

    public void setHighTemperature(int highTemperature) {
        this.highTemperature = highTemperature;
    }

    public int getHighTemperatureNumber() {
        return highTemperatureNumber;
    }

    public void setHighTemperatureNumber(int highTemperatureNumber) {
        this.highTemperatureNumber = highTemperatureNumber;
    }

    public int getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(int lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public int getLowTemperatureNumber() {
        return lowTemperatureNumber;
    }

    public void setLowTemperatureNumber(int lowTemperatureNumber) {
        this.lowTemperatureNumber = lowTemperatureNumber;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setReportedData(boolean reportedData) {
        this.reportedData = reportedData;
    }
}
