package de.zalreza.poweralarm.dao;

/**
 * Row of table DbMessengerMessage: one messenger message, stored encrypted; id is assigned by the database, date is the column datum.
 */
public class DbMessengerMessage {
    /**
     * A boxed Long, so an unsaved row leaves id null for the database to assign.
     */
    public Long id;
    public String kdnr;
    public Long date;
    public Long ttl;
    public String remoteid;
    public String lastupdate;
    public byte[] blob;
    public byte[] iv;
    public String encrypttype;
}
