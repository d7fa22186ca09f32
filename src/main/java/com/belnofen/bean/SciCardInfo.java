/*
 * Holds one social security card read in public fields, which native reads or the fallback in
 * CardReader.Belnofen_ReadSSCard assign directly, and offers getters and setters beside them.
 * setSciCardInfo fills twelve fields in one call. atr, slotNum and version are set only through
 * their own setters or direct writes. toString renders eleven of the fields as labelled lines for
 * display.
 */
package com.belnofen.bean;

import com.belnofen.devices.LogUtils;

/**
 * Filled by the native social security card reads or by the fallback in
 * CardReader.Belnofen_ReadSSCard. Callers read the public fields directly.
 */
public class SciCardInfo {
    /**
     * Every String field starts as null. The CardReader fallback sets nation to an empty string
     * and derives sex and birthDate from idNO instead of reading them.
     */
    public String name;
    public String sex;
    public String idNO;
    public String birthDate;
    public String cardNO;
    public String issueDate;
    public String expireDate;
    public String fullVersion;
    public String nation;
    public String cityCode;
    public String identification;
    /**
     * 复位应答(ATR)
     */
    public String atr;
    /** 地址 */
    public String address;
    /**
     * Plain ints, so both read 0 until something assigns them.
     */
    public int slotNum;
    public int version;

    /**
     * Arguments are stored by position, not by name. The second argument goes to address and the
     * ninth to fullVersion, so callers must keep this exact order.
     */
    public void setSciCardInfo(String name, String Address, String sex, String idNO, String birthDate, String cardNO, String issueDate,
                               String expireDate, String social_Scurity_Version, String nation, String Social_City_Code, String identification) {
        this.name = name;   //姓名
        this.sex = sex;     //性别
        this.idNO = idNO;   //社会保障号码
        this.birthDate = birthDate;        //出生日期
        this.cardNO = cardNO;              //社保卡号
        this.issueDate = issueDate;        //发证日期
        this.expireDate = expireDate;      //有效日期
        this.fullVersion = social_Scurity_Version;  //社保卡版本
        this.nation = nation;                       //民族
        this.cityCode = Social_City_Code;           //城市代码
        this.identification = identification;      //全国智能卡标识
        this.address = Address;                     //地址
    }

    /**
     * atr is not among setSciCardInfo's arguments and is filled only through setAtr or the public
     * field.
     */
    public String getAtr() {
        return atr;
    }

    public void setAtr(String atr) {
        this.atr = atr;
    }

    public String getName() {
        return name;
    }

    /**
     * Each name set through this setter is also written to the debug log; assigning the public
     * field directly skips the log.
     */
    public void setName(String name) {
        this.name = name;
        LogUtils.d("setName :"+name);
    }

    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getIdNO() {
        return idNO;
    }
    public void setIdNO(String idNO) {
        this.idNO = idNO;
    }
    public String getBirthDate() {
        return birthDate;
    }
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
    public String getCardNO() {
        return cardNO;
    }
    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }
    public String getIssueDate() {
        return issueDate;
    }
    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }
    public String getExpireDate() {
        return expireDate;
    }
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
    public String getFullVersion() {
        return fullVersion;
    }
    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }
    public String getNation() {
        return nation;
    }
    public void setNation(String nation) {
        this.nation = nation;
    }
    public String getCityCode() {
        return cityCode;
    }
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
    public String getIdentification() {
        return identification;
    }
    public void setIdentification(String identification) {
        this.identification = identification;
    }
    public int getSlotNum() {
        return slotNum;
    }

    public void setSlotNum(int slotNum) {
        this.slotNum = slotNum;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // identification, atr, slotNum and version are left out of this text, and an unset field
        // prints as "null".
        return "姓名: " + name + '\n'
                + "地址: " + address + '\n'
                + "性别: " + sex + '\n'
                + "民族: " + nation + '\n'
                + "出生日期: " + birthDate + '\n'
                + "发证日期: " + issueDate + '\n'
                + "有效日期: " + expireDate + '\n'
                + "卡号: " + cardNO + '\n'
                + "社会保障号码: " + idNO + '\n'
                + "城市代码: " + cityCode + '\n'
                + "社保卡版本: " + fullVersion + '\n';
    }
}
