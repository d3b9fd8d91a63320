/*
 * Records the device a backup was taken on. ConfigurationCreatorImpl fills brand, model and
 * systemCore from android.os.Build, with systemCore holding the build fingerprint. sdk comes from
 * the API level, cpu from SaveFileUtils.getCpuType and density from the display.
 */
package com.jaldara.lib.savefile.domain.attrs;

/**
 * 备份时的设备环境
 */
public class EnvAttribute {

    private String brand;

    private String model;

    private String systemCore;

    private String cpu;

    private int sdk;

    /**
     * Dots per inch, for example 480, not a scale factor such as 3.0.
     */
    private int density;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSystemCore() {
        return systemCore;
    }

    public void setSystemCore(String systemCore) {
        this.systemCore = systemCore;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public int getSdk() {
        return sdk;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }
}
