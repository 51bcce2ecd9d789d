/*
 * A code and name pair, ordered by the code read as an integer.
 */
package com.evsatix.healthmonitor.patriarch.bean;

/**
 * One {code, name} entry of a province code list. Sorts by numeric code, so "99" (其他) comes last.
 */
public class ClassGrad implements Comparable<ClassGrad> {
    private String code;
    private String name;

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int compareTo(ClassGrad other) {
        // A numeric compare puts "10" after "9", where a string compare would not; a code that is
        // not an integer makes parseInt throw NumberFormatException.
        return Integer.compare(Integer.parseInt(this.code), Integer.parseInt(other.code));
    }
}
