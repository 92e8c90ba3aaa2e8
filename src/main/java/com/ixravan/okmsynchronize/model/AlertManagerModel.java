/*
 * Keeps alert texts and a set of on/off checks, both wrapped for use from service threads and the
 * event thread. Adding an alert prefixes it with the current time and turns the new-alert check on
 * until a caller clears it.
 */
package com.ixravan.okmsynchronize.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The alerts that synchronizing raises, and the checks that the notify area shows.
 */
public class AlertManagerModel {
	public enum KeyChecks {
		KEY_NEW_ALERT,
		KEY_FODER_SYNCHRONIZE_RUNNING
	}

	private final Set<KeyChecks> activeChecks = Collections.synchronizedSet(EnumSet.noneOf(KeyChecks.class));
	private final List<String> alerts = Collections.synchronizedList(new ArrayList<String>());

	public boolean isCheckAlertActive(KeyChecks key) {
		return activeChecks.contains(key);
	}

	public void setCheckAlert(KeyChecks key, boolean active) {
		if (active) {
			activeChecks.add(key);
		} else {
			activeChecks.remove(key);
		}
	}

	public void addAlert(String text) {
		alerts.add(new Date() + " " + text);
		setCheckAlert(KeyChecks.KEY_NEW_ALERT, true);
	}

	public List<String> getAlerts() {
		return alerts;
	}
}
