/*
 * Adds up the rows inserted, updated and deleted by an import, plus a marker for a full
 * delete-and-insert. getChanged reports whether their sum is positive; for example, 2 inserts and
 * nothing else gives true.
 */
package de.zalreza.poweralarm;

public class ReturnImportData {
    private Long count_insert;
    private Long count_update;
    private Long count_delete;
    private Long count_deleteAndInsert;
    private boolean error = false;
    private boolean changed = false;

    public ReturnImportData() {
        count_insert=0L;
        count_update=0L;
        count_delete=0L;
        count_deleteAndInsert=0L;
    }
    /**
     * Leaves the marker at exactly one, however often it is called.
     */
    public void setDeleteAndInsert(){
        count_deleteAndInsert=0L;
        count_deleteAndInsert++;
    }
    public void addInsert(Long counter){
        count_insert = count_insert + counter;
    }
    public void addUpdate(Long counter){
        count_update = count_update + counter;
    }
    public void addDelete(long counter){
        count_delete = count_delete + counter;
    }
    public boolean getChanged(){
        return ( count_insert+count_update+count_delete+count_deleteAndInsert > 0 ) ;
    }

    public Long getCount_Delete(){return count_delete;}
    public Long getCount_insert(){return count_insert;}
    public Long getCount_update(){return count_update;}


}
