/*
 * Describes the archive itself in config.json: its title, descriptions, game icon and creation
 * time. createTime holds epoch milliseconds, and createDate holds the same instant formatted by
 * SaveFileUtils.formatDate. Both come from one clock read in ConfigurationCreatorImpl.
 */
package com.jaldara.lib.savefile.domain.attrs;

/**
 * 存档文件属性；icon 为游戏图标 PNG 的 Base64 文本
 */
public class FileAttribute {

    private long createTime;

    private String createDate;

    private String name;

    /**
     * Empty, not null, when the game was not installed at backup time.
     */
    private String icon;

    private String description;

    private String shortDesc;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
}
