/*
 * Holds one file entry's id, uid, name and extension as strings that start empty, plus a loaded
 * flag that starts false; the stored file name comes from the uid and extension, not from the
 * display name.
 */
package de.zalreza.poweralarm;

public class Files {
    private String _id = "";
    private String _uid = "";
    private String _name = "";
    private String _extension = "" ;
    private boolean _loaded = false;

    /**
     * Joins uid and extension with a dot, e.g. uid "ab12" and extension "pdf" give "ab12.pdf"; the
     * dot is added even when a part is empty.
     */
    public String getInternalFilename(){
        return String.format("%s.%s", _uid, _extension);
    }
    public String getExtension() {
        return _extension;
    }

    public String getId() {
        return _id;
    }

    public boolean getLoaded() {
        return _loaded;
    }

    public String getName() {
        return _name;
    }

    public String getUid() {
        return _uid;
    }

    public void setExtension(String extension) {
        this._extension = extension;
    }

    public void setId(String Id) {
        this._id = Id;
    }

    /**
     * One-way flag: nothing here sets it back to false.
     */
    public void setLoaded() {
        this._loaded = true;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setUid(String uid) {
        this._uid = uid;
    }
}
