/*
 * Holds a message text and an error flag; the text starts as an empty string and the flag as false
 * until they are set.
 */
package de.zalreza.poweralarm;

public class DeviceMessage {
    private String _nachricht = "";
    private boolean _error = false;

    public boolean getError()
    {
        return _error;
    }

    public void setError(boolean error)
    {
        _error = error;
    }

    public String getMessage()
    {
        return _nachricht;
    }

    public void setMessage(String nachricht)
    {
        _nachricht = nachricht;
    }
}
