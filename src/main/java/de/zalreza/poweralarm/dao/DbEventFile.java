package de.zalreza.poweralarm.dao;

/**
 * Row of table DbEventFile: one attachment of an alarm, stored encrypted.
 */
public class DbEventFile {
    public String uid;
    /**
     * The uid of the DbEvent this attachment belongs to.
     */
    public String eventuid;
    public String kdnr;
    public byte[] blob;
    public byte[] iv;
    public String encrypttype;
}
