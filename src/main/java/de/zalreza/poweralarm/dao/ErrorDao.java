/*
 * Room data-access methods for the error log: insert one row, read every row, count the rows, and
 * delete all of them.
 */
package de.zalreza.poweralarm.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ErrorDao {
    @Insert
    void insert(Error error);

    @Query("SELECT * FROM Error")
    List<Error> getAll();

    @Query("SELECT COUNT(*) FROM Error")
    long getCount();

    @Query("DELETE FROM Error")
    void deleteAll();
}
