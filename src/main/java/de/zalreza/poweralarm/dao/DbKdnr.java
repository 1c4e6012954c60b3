package de.zalreza.poweralarm.dao;

/**
 * Row of table DbKdnr: the settings of one customer number, stored encrypted.
 */
public class DbKdnr {
    public String kdnr;
    public String bemerkung;
    public String sorting;
    public String lastupdate;
    /**
     * blob and iv belong together, so a new blob needs its matching iv.
     */
    public byte[] blob;
    public byte[] iv;
    public String encrypttype;
}
