/*
 * Holds one feedback submission as a mutable bean that callers fill through its setters.
 */
package com.galtenor.kxqp.model;

import java.util.ArrayList;

/** One feedback: its text, tag type (-1 for none), contact and the paths of its pictures. */
public class FeedbackRequestInfo {
    private String content;
    private int type;
    private String phoneNum;
    /**
     * The list starts empty, so feedback without pictures gives an empty list rather than null,
     * unless setLocalPathList is given null.
     */
    private ArrayList<String> localPathList = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public ArrayList<String> getLocalPathList() {
        return localPathList;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show here.
     */
    public void setLocalPathList(ArrayList<String> localPathList) {
        this.localPathList = localPathList;
    }
}
