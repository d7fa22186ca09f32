/*
 * Carries one card read as public fields that callers set and read either directly or through
 * plain getters and setters. Text fields and photo start as null, while figData starts as a zeroed
 * 1024-byte buffer. convertPreviousVersionNO is the one method with logic. It reads nationality,
 * idNO, birthDate and previousVersionNO, joins parts of them into a longer number, appends a
 * weighted check digit and stores the result back in previousVersionNO. toString dumps every
 * field, including both byte arrays in full.
 */
package com.belnofen.bean;

import java.util.Arrays;

/**
 * Passed to native Belnofen_ReadIDCard. Fields are public, so they are read and written directly as
 * well as through the accessors.
 */
public class IDCardInfo {
    /**
     * 姓名
     */
    public String name;

    /**
     * 英文全名
     */
    public String enFullName;

    /**
     * 性别
     */
    public String sex;

    /**
     * 民族
     */
    public String nation;

    /**
     * 地址
     */
    public String address;

    /**
     * 出生日期
     */
    public String birthDate;

    /**
     * 签发日期
     */
    public String issueDate;

    /**
     * 终止日期
     */
    public String expireDate;

    /**
     * 身份证号码
     */
    public String idNO;

    /**
     * 签发机关
     */
    public String organs;

    /**
     * 国籍/所在地区代码
     */
    public String nationality;

    /**
     * 相片
     */
    public byte[] photo;

    /**
     * 其它信息
     */
    public String other;

    /**
     * 通行证号码
     */
    public String passNu;

    /**
     * 签发次数
     */
    public String signCount;

    /**
     * 证件版本号
     */
    public String certVersion;

    /**
     * 证件类型
     */
    public String certType;

    /**
     * 未定义字段
     */
    public String reserveName;

    /**
     * 旧版证件号码
     */
    public String previousVersionNO;

    /**
     * 指纹数据
     */
    public byte[] figData;

    /**
     * Only figData is allocated here; photo and every String field remain null until something
     * assigns them.
     */
    public IDCardInfo() {
        this.figData = new byte[1024];
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnFullName() {
        return enFullName;
    }

    public void setEnFullName(String enFullName) {
        this.enFullName = enFullName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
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

    public String getIdNO() {
        return idNO;
    }

    public void setIdNO(String idNO) {
        this.idNO = idNO;
    }

    public String getOrgans() {
        return organs;
    }

    public void setOrgans(String organs) {
        this.organs = organs;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getPassNu() {
        return passNu;
    }

    public void setPassNu(String passNu) {
        this.passNu = passNu;
    }

    public String getSignCount() {
        return signCount;
    }

    public void setSignCount(String signCount) {
        this.signCount = signCount;
    }

    public String getCertVersion() {
        return certVersion;
    }

    public void setCertVersion(String certVersion) {
        this.certVersion = certVersion;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    /**
     * Returns the live array, so writes through it change this object's figData.
     */
    public byte[] getFigData() {
        return figData;
    }

    public void setFigData(byte[] figData) {
        this.figData = figData;
    }

    public String getReserveName() {
        return reserveName;
    }

    /**
     * Before convertPreviousVersionNO runs, this returns whatever was stored; afterwards it
     * returns the rebuilt number with its check digit.
     */
    public String getPreviousVersionNO() {
        return this.previousVersionNO;
    }

    public void setReserveName(String reserveName) {
        this.reserveName = reserveName;
    }

    public void setPreviousVersionNO(String previousVersionNO) {
        this.previousVersionNO = previousVersionNO;
    }

    // 拼接旧版证件号码并追加 7-3-1 加权校验位
    public void convertPreviousVersionNO() {
        // All four source fields must be non-null. After trimming, idNO needs at least 3
        // characters, previousVersionNO at least 2 and birthDate at least 8, or substring throws.
        // Here idcode1 is characters 1 and 2 of idNO. With birthDate "19900115" the date part is
        // "900115", so the first two digits are dropped.
        String nationcode = nationality.trim();
        String idcode1 = idNO.trim().substring(1, 3);
        String idcode2 = previousVersionNO.trim().substring(0, 2);
        String datecode = birthDate.trim().substring(2, 8);
        // Everything after the first two characters of the old number goes last, so the old number
        // ends up split around the birth date.
        String idcode3 = previousVersionNO.trim().substring(2);

        String tempId = nationcode + idcode1 + idcode2 + datecode + idcode3;
        String charValues = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int checkWeight[] = {7, 3, 1};
        int sum = 0;

        // Weights cycle 7, 3, 1 by position i. A '<' adds nothing but still uses up its position,
        // so the characters after it keep the weights they would have had. Example: "AB1" gives
        // 10*7 + 11*3 + 1*1 = 104.
        for (int i = 0; i < tempId.length(); i++) {
            if (tempId.charAt(i) == '<') {
                continue;
            }

            // indexOf maps digits to 0 through 9 and capital letters A through Z to 10 through 35.
            sum += charValues.indexOf(tempId.charAt(i)) * checkWeight[i % 3];
        }

        // Only the last digit of the sum is kept, so a sum of 104 appends "4" and "AB1" becomes
        // "AB14".
        int checkCode = sum % 10;
        tempId += checkCode;
        // Overwrites its own input, so a second call would take the already extended number as the
        // old one and rebuild from it.
        previousVersionNO = tempId;
    }

    @Override
    public String toString() {
        // Arrays.toString writes out every byte, so figData alone adds 1024 numbers while it holds
        // its initial buffer. A null array prints as "null".
        return "IDCardInfo{" +
                "name='" + name + '\'' +
                ", enFullName='" + enFullName + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", address='" + address + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", idNO='" + idNO + '\'' +
                ", organs='" + organs + '\'' +
                ", nationality='" + nationality + '\'' +
                ", photo=" + Arrays.toString(photo) +
                ", other='" + other + '\'' +
                ", passNu='" + passNu + '\'' +
                ", signCount='" + signCount + '\'' +
                ", certVersion='" + certVersion + '\'' +
                ", certType='" + certType + '\'' +
                ", reserveName='" + reserveName + '\'' +
                ", previousVersionNO='" + previousVersionNO + '\'' +
                ", figData=" + Arrays.toString(figData) +
                '}';
    }
}
