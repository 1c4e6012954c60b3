package de.zalreza.poweralarm;

import java.util.ArrayList;

/**
 * One group that an alarm can be triggered for, with the alarm texts offered in it.
 */
public class TriggerGruppen extends Gruppen {

	/**
	 * Starts empty, so a group without texts gives an empty list rather than null.
	 */
	public ArrayList<Alarmtexte> _alarmtexte = new ArrayList<Alarmtexte>();
}
