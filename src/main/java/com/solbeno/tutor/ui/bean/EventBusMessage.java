/*
 * Event payload carrying a numeric code with a name and an id; all three are set once in the
 * constructor and are only read afterwards.
 */
package com.solbeno.tutor.ui.bean;

public class EventBusMessage {
    private int code;
    private String name;
    private String id;

    public EventBusMessage(int code, String name, String id) {
        this.code = code;
        this.name = name;
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
