package de.zalreza.poweralarm.dao;

/**
 * Row of table DbMessengerGruppe: one messenger group of a customer number, stored encrypted.
 */
public class DbMessengerGruppe {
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
