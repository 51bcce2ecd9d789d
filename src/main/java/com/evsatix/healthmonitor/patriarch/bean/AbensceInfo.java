/*
 * Plain holder for one student absence record: school, class and student identity, the absence
 * period and day count, reason, symptom, diagnosis and confirmation details. Every field is a
 * String with a matching getter and setter that store and return the value unchanged, with no
 * parsing, validation or defaults.
 */
package com.evsatix.healthmonitor.patriarch.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field makes instances serialized before the change fail to deserialize.
 */
public class AbensceInfo implements Serializable {
    /**
     * The day count is kept as text, so callers must parse it; an empty or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String absenceDays;
    /**
     * The begin and end dates are plain strings whose format the class does not fix, and nothing
     * checks that beginDate is not after endDate.
     */
    private String beginDate;
    private String birthday;
    private String classId;
    private String className;
    /**
     * Status values are Strings, so comparisons need equals; == compares references and can fail
     * for equal text.
     */
    private String confirmStatus;
    private String dgOther;
    private String diagnose;
    private String disname;
    private String endDate;
    private String gbcode;
    private String gbname;
    private String grade;
    private String hospitalize;
    /**
     * Holding this as text keeps any leading zeros that a numeric type would drop.
     */
    private String idcard;
    private String listId;
    private String name;
    private String optDate;
    private String reason;
    private String rn;
    private String rollCode;
    private String schoolCode;
    private String schoolId;
    private String schoolName;
    private String schoolType;
    private String schoolYear;
    private String sex;
    private String studentId;
    private String symptom;
    private String warningId;

    /**
     * Each getter returns null until its setter or a deserializer has assigned the field.
     */
    public String getAbsenceDays() {
        return this.absenceDays;
    }

    public String getBeginDate() {
        return this.beginDate;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getClassId() {
        return this.classId;
    }

    public String getClassName() {
        return this.className;
    }

    public String getConfirmStatus() {
        return this.confirmStatus;
    }

    public String getDgOther() {
        return this.dgOther;
    }

    public String getDiagnose() {
        return this.diagnose;
    }

    public String getDisname() {
        return this.disname;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getGbcode() {
        return this.gbcode;
    }

    public String getGbname() {
        return this.gbname;
    }

    public String getGrade() {
        return this.grade;
    }

    public String getHospitalize() {
        return this.hospitalize;
    }

    public String getIdcard() {
        return this.idcard;
    }

    public String getListId() {
        return this.listId;
    }

    public String getName() {
        return this.name;
    }

    public String getOptDate() {
        return this.optDate;
    }

    public String getReason() {
        return this.reason;
    }

    public String getRn() {
        return this.rn;
    }

    public String getRollCode() {
        return this.rollCode;
    }

    public String getSchoolCode() {
        return this.schoolCode;
    }

    public String getSchoolId() {
        return this.schoolId;
    }

    public String getSchoolName() {
        return this.schoolName;
    }

    public String getSchoolType() {
        return this.schoolType;
    }

    public String getSchoolYear() {
        return this.schoolYear;
    }

    public String getSex() {
        return this.sex;
    }

    public String getStudentId() {
        return this.studentId;
    }

    public String getSymptom() {
        return this.symptom;
    }

    public String getWarningId() {
        return this.warningId;
    }

    /**
     * Setters accept null and empty strings as given, so a missing value stays null and does not
     * become empty.
     */
    public void setAbsenceDays(String absenceDays) {
        this.absenceDays = absenceDays;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public void setDgOther(String dgOther) {
        this.dgOther = dgOther;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public void setDisname(String disname) {
        this.disname = disname;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGbcode(String gbcode) {
        this.gbcode = gbcode;
    }

    public void setGbname(String gbname) {
        this.gbname = gbname;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHospitalize(String hospitalize) {
        this.hospitalize = hospitalize;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public void setRollCode(String rollCode) {
        this.rollCode = rollCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setWarningId(String warningId) {
        this.warningId = warningId;
    }
}
