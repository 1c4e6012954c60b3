package de.zalreza.poweralarm.dao;

/**
 * Row of table DbTriggerAlarm: one trigger group with its texts of a customer number, stored encrypted.
 */
public class DbTriggerAlarm {
    public String id;
    public String kdnr;
    public String lastupdate;
    /**
     * blob and iv belong together, so a new blob needs its matching iv.
     */
    public byte[] blob;
    public byte[] iv;
    public String encrypttype;
}
