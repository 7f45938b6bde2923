package com.solvato.app;

import java.io.File;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class ExtendedPropertiesConfigurationJDK8 extends PropertiesConfiguration 
{
	private Timeline saveTimer;
	
	/* in milliseconds.
	 * if =0, the save is called immediately
	 */
	public int getAutoSaveDelay() {
		return autoSaveDelay;
	}

	public void setAutoSaveDelay(int autoSaveDelay) {
		this.autoSaveDelay = autoSaveDelay;
	}

	private int autoSaveDelay = 0;
	
	public ExtendedPropertiesConfigurationJDK8(File file) throws ConfigurationException {
		super(file);
	}
	
	/* with a delay set, each call restarts the timer, so the file is written
	 * once autoSaveDelay milliseconds have passed without another save
	 */
	public void save() throws ConfigurationException {
		if (autoSaveDelay> 0) {
			if (saveTimer != null)
				saveTimer.stop();
			if (saveTimer == null || saveTimer.getCycleDuration().toMillis() != autoSaveDelay) {
				// The timer is built again when setAutoSaveDelay changed the delay; a save still
				// waiting is written by the new one. The write runs in the JavaFX event
				// handler, and its failure is only printed, never thrown to the caller.
				saveTimer = new Timeline(new KeyFrame(Duration.millis(autoSaveDelay),ae -> {
					try {
						super.save();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}));
			}
			saveTimer.playFromStart();
		}
		else {
			super.save();
		}
	}
}
