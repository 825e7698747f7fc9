/*
 * Holds one int flag, isOpen, which reads 0 until set.
 */
package com.garrono.tssps.bean;

public class RespWelcomeBean {

    private int isOpen;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
