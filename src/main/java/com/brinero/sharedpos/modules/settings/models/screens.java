/*
 * Holds sixteen independent nullable Boolean flags, each read and written only through its own
 * getter and setter pair. No method reads or combines more than one flag, and no value is checked.
 */
package com.brinero.sharedpos.modules.settings.models;

public class screens {

    /**
     * Boxed Boolean, so each flag starts as null until its setter runs, and null stays distinct
     * from false.
     */
    private Boolean pass1;
    private Boolean pass2;
    private Boolean pass3;
    private Boolean pass4;
    private Boolean pass5;
    private Boolean pass6;
    private Boolean pass7;
    private Boolean pass8;
    private Boolean pass9;
    private Boolean pass10;
    private Boolean pass11;
    private Boolean pass12;
    private Boolean pass13;
    private Boolean pass14;
    private Boolean pass15;
    private Boolean pass16;

    /**
     * The empty public constructor leaves all sixteen flags null; together with the get/set pairs
     * it matches the JavaBeans shape, so property-binding code can create and fill the object.
     */
    public screens() {
    }

    /**
     * Returns null when setPass1 was never called or was given null; unboxing that into a
     * primitive boolean throws NullPointerException, so callers should check for null or compare
     * with Boolean.TRUE.
     */
    public Boolean getPass1() {
        return pass1;
    }

    /**
     * Accepts null, which puts the flag back in its unset state.
     */
    public void setPass1(Boolean pass1) {
        this.pass1 = pass1;
    }

    public Boolean getPass2() {
        return pass2;
    }

    public void setPass2(Boolean pass2) {
        this.pass2 = pass2;
    }

    public Boolean getPass3() {
        return pass3;
    }

    public void setPass3(Boolean pass3) {
        this.pass3 = pass3;
    }

    public Boolean getPass4() {
        return pass4;
    }

    public void setPass4(Boolean pass4) {
        this.pass4 = pass4;
    }

    public Boolean getPass5() {
        return pass5;
    }

    public void setPass5(Boolean pass5) {
        this.pass5 = pass5;
    }

    public Boolean getPass6() {
        return pass6;
    }

    public void setPass6(Boolean pass6) {
        this.pass6 = pass6;
    }

    public Boolean getPass7() {
        return pass7;
    }

    public void setPass7(Boolean pass7) {
        this.pass7 = pass7;
    }

    public Boolean getPass8() {
        return pass8;
    }

    public void setPass8(Boolean pass8) {
        this.pass8 = pass8;
    }

    public Boolean getPass9() {
        return pass9;
    }

    public void setPass9(Boolean pass9) {
        this.pass9 = pass9;
    }

    public Boolean getPass10() {
        return pass10;
    }

    public void setPass10(Boolean pass10) {
        this.pass10 = pass10;
    }

    public Boolean getPass11() {
        return pass11;
    }

    public void setPass11(Boolean pass11) {
        this.pass11 = pass11;
    }

    public Boolean getPass12() {
        return pass12;
    }

    public void setPass12(Boolean pass12) {
        this.pass12 = pass12;
    }

    public Boolean getPass13() {
        return pass13;
    }

    public void setPass13(Boolean pass13) {
        this.pass13 = pass13;
    }

    public Boolean getPass14() {
        return pass14;
    }

    public void setPass14(Boolean pass14) {
        this.pass14 = pass14;
    }

    public Boolean getPass15() {
        return pass15;
    }

    public void setPass15(Boolean pass15) {
        this.pass15 = pass15;
    }

    /**
     * Like every other getter here, this may return null for an unset flag.
     */
    public Boolean getPass16() {
        return pass16;
    }

    /**
     * Stores the value as given, with no check, under the same rules as the other setters.
     */
    public void setPass16(Boolean pass16) {
        this.pass16 = pass16;
    }

}
