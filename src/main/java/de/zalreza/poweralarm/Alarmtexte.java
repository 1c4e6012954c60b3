package de.zalreza.poweralarm;

/**
 * One alarm text of a trigger group; getName() is the message. When ignore_gruppenkuerzel is
 * set, the text's own kuerzel is used instead of the group's.
 */
public class Alarmtexte extends Gruppen {

	/**
	 * False by default, so TriggerAlarmActivity sends the group's kuerzel unless a text sets this.
	 */
	private boolean _ignore_gruppenkuerzel = false;

	public boolean get_ignore_gruppenkuerzel() {
		return this._ignore_gruppenkuerzel;
	}

	public void set_ignore_gruppenkuerzel(boolean ignore_gruppenkuerzel) {
		this._ignore_gruppenkuerzel = ignore_gruppenkuerzel;
	}
}
