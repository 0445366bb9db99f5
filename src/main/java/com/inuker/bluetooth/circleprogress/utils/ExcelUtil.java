package com.inuker.bluetooth.circleprogress.utils;

import android.content.Context;
import android.util.Log;

import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.HttpHelper;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import util.Utils;

/**
 * Writes the e-mailed data export, an .xlsx workbook (Apache POI). initExcel makes the file with
 * its sheets and header rows; the write methods open it again and add rows under the last one.
 * Every cell holds text. Failures are logged, and the file is left as it was.
 */
public class ExcelUtil {

    private static final String TAG = "ExcelUtil";

    /**
     * Makes a new workbook at filePath, replacing any file there. Without onlySecondSheet it
     * holds two sheets: sheet 0 (sheetName1, header colNames1) and sheet 1 (sheetName2, header
     * colNames2). With onlySecondSheet, or when sheetName1 is null, it holds just the second one,
     * as sheet 0.
     */
    public static void initExcel(String filePath, String sheetName1, String[] colNames1,
                                 String sheetName2, String[] colNames2, boolean onlySecondSheet) {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            if (!onlySecondSheet && sheetName1 != null) {
                addSheet(workbook, sheetName1, colNames1);
            }
            addSheet(workbook, sheetName2, colNames2);
            save(workbook, filePath);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "initExcel: " + e);
        }
    }

    /**
     * Adds one row per history record to sheet 0, in the 17 columns HistoryActivity heads it with:
     * time, fault ID, action, total voltage, current, SOC, charge MOS, discharge MOS, highest cell
     * voltage and its position, lowest cell voltage and its position, highest temperature and its
     * position, lowest temperature and its position, fault code. Values read as the history
     * details screen shows them, cell voltages in V with three decimals.
     */
    public static void writeObjListToExcel(List<HistoryInfo> objList, String fileName, Context c) {
        if (objList == null || objList.isEmpty()) {
            return;
        }
        try (XSSFWorkbook workbook = open(fileName)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (HistoryInfo info : objList) {
                String[] mos = mosState(info.getMOSState());
                String[] values = {
                        historyTime(info),
                        Utils.getHistoryID(info.getHistoryID()),
                        Utils.getResult(info.getProduceOrVanish()),
                        String.valueOf(info.getVoltage()),
                        String.valueOf(info.getElectricity()),
                        info.getSOC(),
                        mos[0],
                        mos[1],
                        String.format(Locale.ENGLISH, "%.3f", info.getHighVoltage() / 1000f),
                        String.valueOf(info.getHighVoltageNumber()),
                        String.format(Locale.ENGLISH, "%.3f", info.getLowVoltage() / 1000f),
                        String.valueOf(info.getLowVoltageNumber()),
                        String.valueOf(info.getHighTemperature()),
                        String.valueOf(info.getHighTemperatureNumber()),
                        String.valueOf(info.getLowTemperature()),
                        String.valueOf(info.getLowTemperatureNumber()),
                        info.getFaultCode()};
                addRow(sheet, values);
            }
            save(workbook, fileName);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writeObjListToExcel: " + e);
        }
    }

    /** Adds the values as one row, in order, to the sheet at sheetIndex. */
    public static void writeObjListToExcel2(List<String> objList, String fileName, Context c, int sheetIndex) {
        if (objList == null) {
            return;
        }
        try (XSSFWorkbook workbook = open(fileName)) {
            addRow(workbook.getSheetAt(sheetIndex), objList.toArray(new String[0]));
            save(workbook, fileName);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writeObjListToExcel2: " + e);
        }
    }

    private static void addSheet(XSSFWorkbook workbook, String name, String[] colNames) {
        Sheet sheet = name == null ? workbook.createSheet() : workbook.createSheet(safeSheetName(name));
        if (colNames != null) {
            addRow(sheet, colNames);
        }
    }

    /** Sheet names may not hold : \ / ? * [ ] and are at most 31 characters. */
    private static String safeSheetName(String name) {
        String s = name.replaceAll("[:\\\\/?*\\[\\]]", " ");
        return s.length() > 31 ? s.substring(0, 31) : s;
    }

    /** Writes the values in a new row under the sheet's last row (row 0 on an empty sheet). */
    private static void addRow(Sheet sheet, String[] values) {
        int rowIndex = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i] == null ? "" : values[i]);
        }
    }

    private static XSSFWorkbook open(String fileName) throws IOException {
        try (InputStream in = new FileInputStream(fileName)) {
            return new XSSFWorkbook(in);
        }
    }

    private static void save(XSSFWorkbook workbook, String fileName) throws IOException {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
    }

    /**
     * The record time as the details screen shows it, e.g. "2024-3-7 9:05:00" for parts 2024, 3,
     * 7, 9, 5, 0 (unpadded parts; a time that is no real date shows as "2000-1-1 00:00:00").
     */
    private static String historyTime(HistoryInfo info) {
        try {
            String padded = info.getYears() + "-"
                    + String.format(Locale.ENGLISH, "%02d", Integer.parseInt(info.getMonth())) + "-"
                    + String.format(Locale.ENGLISH, "%02d", Integer.parseInt(info.getDay())) + " "
                    + String.format(Locale.ENGLISH, "%02d", Integer.parseInt(info.getHours())) + ":"
                    + String.format(Locale.ENGLISH, "%02d", Integer.parseInt(info.getMinutes())) + ":"
                    + String.format(Locale.ENGLISH, "%02d", Integer.parseInt(info.getSeconds()));
            if (HttpHelper.isLegalDate(padded.length(), padded, "yyyy-MM-dd HH:mm:ss")) {
                return info.getYears() + "-" + info.getMonth() + "-" + info.getDay() + " "
                        + info.getHours() + ":" + info.getMinutes() + ":" + info.getSeconds();
            }
        } catch (NumberFormatException e) {
            // falls through to the placeholder, as on the details screen
        }
        return "2000-1-1 00:00:00";
    }

    /**
     * Charge and discharge MOS from the record's MOS byte, as on the details screen: "00" both
     * OFF, "01" charge ON, "02" discharge ON, "03" both ON; anything else leaves both blank.
     */
    private static String[] mosState(String code) {
        if (code == null) {
            return new String[]{"", ""};
        }
        switch (code) {
            case "00":
                return new String[]{"OFF", "OFF"};
            case "01":
                return new String[]{"ON", "OFF"};
            case "02":
                return new String[]{"OFF", "ON"};
            case "03":
                return new String[]{"ON", "ON"};
            default:
                return new String[]{"", ""};
        }
    }
}
