package com.dravovik.crashsight.crashreport.common.info;

/**
 * An attachment to upload: its name and its bytes.
 */
public class ReportInfo {
    public final String name;
    public final byte[] data;

    public ReportInfo(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
