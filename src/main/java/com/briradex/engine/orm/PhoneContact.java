package com.briradex.engine.orm;

/**
 * A contact from the phone's address book, offered for an SMS invite.
 */
public class PhoneContact {

    public String name;
    public String number;
    public boolean isSelected;
}
