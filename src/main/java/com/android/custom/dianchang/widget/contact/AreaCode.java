/*
 * Mutable holder for one country or region entry, keeping its Chinese name, English name,
 * continent, region code and dialling code as plain strings. Nothing is validated, and each field
 * stays null until its setter is called.
 */
package com.android.custom.dianchang.widget.contact;

public class AreaCode {

    /**
     *  国家地区中文名称
     */
    private String chineseName;
    /**
     * 国家地区英文名称
     */
    private String internationalName;
    /**
     * 所属洲
     */
    private String intercontinental;
    /**
     * 国家地区编码
     */
    private String internationalCode;
    /**
     * 国家地区电话区号
     */
    private String internationalCodeNum;

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getInternationalName() {
        return internationalName;
    }

    public void setInternationalName(String internationalName) {
        this.internationalName = internationalName;
    }

    public String getIntercontinental() {
        return intercontinental;
    }

    public void setIntercontinental(String intercontinental) {
        this.intercontinental = intercontinental;
    }

    public String getInternationalCode() {
        return internationalCode;
    }

    public void setInternationalCode(String internationalCode) {
        this.internationalCode = internationalCode;
    }

    /**
     * The dialling code is a String, so leading zeros or a plus sign are kept exactly as they were
     * set.
     */
    public String getInternationalCodeNum() {
        return internationalCodeNum;
    }

    public void setInternationalCodeNum(String internationalCodeNum) {
        this.internationalCodeNum = internationalCodeNum;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, each wrapped in single quotes. A field that was
        // never set prints as null instead of throwing.
        return "AreaCode{" +
                "chineseName='" + chineseName + '\'' +
                ", internationalName='" + internationalName + '\'' +
                ", intercontinental='" + intercontinental + '\'' +
                ", internationalCode='" + internationalCode + '\'' +
                ", internationalCodeNum='" + internationalCodeNum + '\'' +
                '}';
    }
}
