package de.zalreza.poweralarm.dao;

/**
 * Row of table DbFeedback: one feedback option of a customer number, stored encrypted.
 */
public class DbFeedback {
    public String id;
    public String kdnr;
    /**
     * The position is held as text, not as a number.
     */
    public String position;
    public String lastupdate;
    public byte[] blob;
    public byte[] iv;
    public String encrypttype;
}
