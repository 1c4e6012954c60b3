package de.zalreza.poweralarm.dao;

/**
 * Row of table DbEvent: one alarm of a customer number, stored encrypted; date is the column datum.
 */
public class DbEvent {
    public String uid;
    public String kdnr;
    /**
     * A boxed Long, so a row may carry no date (null).
     */
    public Long date;
    public String lastupdate;
    public byte[] blob;
    public byte[] iv;
    public String encrypttype;
}
