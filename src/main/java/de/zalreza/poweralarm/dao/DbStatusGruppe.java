package de.zalreza.poweralarm.dao;

/**
 * Row of table DbStatusGruppe: one status group of a customer number, stored encrypted.
 */
public class DbStatusGruppe {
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
