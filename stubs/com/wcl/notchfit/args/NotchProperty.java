// Stands in for the NotchFit library's notch description (com.wcl.notchfit.args.NotchProperty).
package com.wcl.notchfit.args;

public class NotchProperty {
    private boolean notchEnable;
    private int notchWidth;
    private int notchHeight;
    private String manufacturer;

    public boolean isNotchEnable() { return notchEnable; }
    public void setNotchEnable(boolean notchEnable) { this.notchEnable = notchEnable; }
    public int getNotchWidth() { return notchWidth; }
    public void setNotchWidth(int notchWidth) { this.notchWidth = notchWidth; }
    public int getNotchHeight() { return notchHeight; }
    public void setNotchHeight(int notchHeight) { this.notchHeight = notchHeight; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
}
