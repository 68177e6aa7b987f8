package com.belnolia.cookaraclient.info;

/**
 * EventBus message: restyle, with 1 day or 2 night.
 */
public class MessageInfo {
    private int style;

    public MessageInfo(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
