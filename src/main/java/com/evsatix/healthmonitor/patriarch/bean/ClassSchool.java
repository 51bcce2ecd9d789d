/*
 * Holds one school class: ids and codes for the class and its school, grade, school year and type,
 * boy and girl counts in two sets, and the teacher's name, phone and email. All nineteen fields
 * are Strings with plain getters and setters, and toString prints every one of them.
 */
package com.evsatix.healthmonitor.patriarch.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Changing the fields
 * stops instances serialized earlier from being read back.
 */
public class ClassSchool implements Serializable {
    /**
     * Counts are kept as text, so totals need parsing first: boys "18" + girls "20" joins to
     * "1820" unless each goes through Integer.parseInt.
     */
    private String boys;
    /**
     * Ids and codes are Strings, so matching them needs equals rather than ==.
     */
    private String classId;
    private String clientId;
    private String code;
    /**
     * factBoys and factGirls are stored apart from boys and girls, and nothing keeps the two pairs
     * consistent.
     */
    private String factBoys;
    private String factGirls;
    private String girls;
    private String grade;
    private String name;
    private String optDate;
    private String rn;
    private String schoolCode;
    private String schoolId;
    private String schoolName;
    private String schoolType;
    private String schoolYear;
    /**
     * The teacher contact fields appear word for word in the toString output.
     */
    private String teacherEmail;
    private String teacherName;
    private String teacherPhone;

    public String getBoys() {
        return this.boys;
    }

    public String getClassId() {
        return this.classId;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getCode() {
        return this.code;
    }

    public String getFactBoys() {
        return this.factBoys;
    }

    public String getFactGirls() {
        return this.factGirls;
    }

    public String getGirls() {
        return this.girls;
    }

    public String getGrade() {
        return this.grade;
    }

    public String getName() {
        return this.name;
    }

    public String getOptDate() {
        return this.optDate;
    }

    public String getRn() {
        return this.rn;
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

    public String getTeacherEmail() {
        return this.teacherEmail;
    }

    public String getTeacherName() {
        return this.teacherName;
    }

    public String getTeacherPhone() {
        return this.teacherPhone;
    }

    public void setBoys(String boys) {
        this.boys = boys;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFactBoys(String factBoys) {
        this.factBoys = factBoys;
    }

    public void setFactGirls(String factGirls) {
        this.factGirls = factGirls;
    }

    public void setGirls(String girls) {
        this.girls = girls;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public void setRn(String rn) {
        this.rn = rn;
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

    public void setTeacherEmail(String teacherEmail) {
        this.teacherEmail = teacherEmail;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherPhone(String teacherPhone) {
        this.teacherPhone = teacherPhone;
    }

    /**
     * Builds the text by concatenation in a fixed order that differs from the declaration order,
     * with each value in single quotes. A null field prints as 'null': with girls unset the text
     * begins ClassSchool{girls='null', rn=...
     */
    @Override
    public String toString() {
        return "ClassSchool{girls='" + this.girls + '\'' + ", rn='" + this.rn + '\'' + ", optDate='" + this.optDate + '\'' + ", code='" + this.code + '\'' + ", boys='" + this.boys + '\'' + ", clientId='" + this.clientId + '\'' + ", schoolName='" + this.schoolName + '\'' + ", classId='" + this.classId + '\'' + ", teacherPhone='" + this.teacherPhone + '\'' + ", schoolCode='" + this.schoolCode + '\'' + ", schoolType='" + this.schoolType + '\'' + ", teacherName='" + this.teacherName + '\'' + ", teacherEmail='" + this.teacherEmail + '\'' + ", factBoys='" + this.factBoys + '\'' + ", schoolYear='" + this.schoolYear + '\'' + ", name='" + this.name + '\'' + ", factGirls='" + this.factGirls + '\'' + ", grade='" + this.grade + '\'' + ", schoolId='" + this.schoolId + '\'' + '}';
    }
}
