package de.zalreza.poweralarm.dao;

/**
 * Row of table DbDataUpdate: the last update marker the server sent for one data type of a customer number.
 */
public class DbDataUpdate {
    public String type;
    public String kdnr;
    /**
     * Kept as the text the server sent. Nothing here parses it.
     */
    public String lastupdate;
}
