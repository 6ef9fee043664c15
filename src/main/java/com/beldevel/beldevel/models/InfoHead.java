/*
 * Holds text and link strings for a header block: a day and a month, a greeting with its link, and
 * three entries each made of a title, content and link. Every field starts null, and each setter
 * stores its argument unchanged. DealItem holds one of these through setInfoHead.
 */
package com.beldevel.beldevel.models;

public class InfoHead {

    /**
     * Day and month are kept as strings, so no range or format is checked here.
     */
    private String day;

    private String month;

    /**
     * Greeting text, paired with hellolink. Either one may be null independently of the other.
     */
    private String helloword;

    private String hellolink;

    /**
     * The aa, bb and cc groups share one layout of title, content and link, so a consumer can
     * treat them as three parallel entries.
     */
    private String aatitle;

    private String aacontent;

    private String aalink;

    private String bbtitle;

    private String bbcontent;

    private String bblink;

    private String cctitle;

    private String cccontent;

    private String cclink;


    /**
     * Getters return the stored reference, which is null until the matching setter runs.
     */
    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getHelloword() {
        return helloword;
    }

    public void setHelloword(String helloword) {
        this.helloword = helloword;
    }

    public String getHellolink() {
        return hellolink;
    }

    public void setHellolink(String hellolink) {
        this.hellolink = hellolink;
    }

    public String getAatitle() {
        return aatitle;
    }

    public void setAatitle(String aatitle) {
        this.aatitle = aatitle;
    }

    public String getAacontent() {
        return aacontent;
    }

    public void setAacontent(String aacontent) {
        this.aacontent = aacontent;
    }

    public String getAalink() {
        return aalink;
    }

    public void setAalink(String aalink) {
        this.aalink = aalink;
    }

    public String getBbtitle() {
        return bbtitle;
    }

    public void setBbtitle(String bbtitle) {
        this.bbtitle = bbtitle;
    }

    public String getBbcontent() {
        return bbcontent;
    }

    public void setBbcontent(String bbcontent) {
        this.bbcontent = bbcontent;
    }

    public String getBblink() {
        return bblink;
    }

    public void setBblink(String bblink) {
        this.bblink = bblink;
    }

    public String getCctitle() {
        return cctitle;
    }

    public void setCctitle(String cctitle) {
        this.cctitle = cctitle;
    }

    public String getCccontent() {
        return cccontent;
    }

    public void setCccontent(String cccontent) {
        this.cccontent = cccontent;
    }

    public String getCclink() {
        return cclink;
    }

    public void setCclink(String cclink) {
        this.cclink = cclink;
    }
}
