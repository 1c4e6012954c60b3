package de.zalreza.poweralarm;

/**
 * Ciphertext and IV of one locally stored record, both as Base64 bytes; null until set.
 */
public class cryptoData {

    /**
     * The setters store the given arrays and the getters return them as they are, with no copies.
     */
    private byte[] _data;
    private byte[] _iv;

    public byte[] getDataBase64() {
        return this._data;
    }

    public byte[] getIvBase64() {
        return this._iv;
    }

    public void setDataBase64(byte[] data) {
        this._data = data;
    }

    public void setIvBase64(byte[] iv) {
        this._iv = iv;
    }
}
