package de.zalreza.poweralarm.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the error log: the message, its time in seconds since the epoch and the class that
 * logged it.
 */
@Entity
public class Error {
    /**
     * Left at 0 on insert, so Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String errorData;
    /**
     * Seconds since the epoch. A millisecond value would read as a far-future time.
     */
    public long errorCreateDate;
    public String errorClassName;
}
