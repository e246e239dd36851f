/*
 * A name and a description string, both fixed at construction and read-only afterwards.
 */
package com.solbeno.tutor.ui.bean;

public class MessageBean {
    private String name;
    private String desc;

    public MessageBean(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
