/*
 * Holds a connection status text and the auto-refresh timer settings (an enabled flag and an
 * interval), with plain setters that fire no events, and keeps a named-property listener registry.
 */
package com.elnerix.mqx.runtimetad.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PreferencesData implements PropertyChangeListener
{
	// connection status
	private String conStatus;
	
	// event support for connection state
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	// timer
	private boolean timerEnabled;
	/**
	 * No range is enforced, and the value defaults to 0 until set.
	 */
	private int timerInterval;

	// connection status
	public String getConStatus() 
	{
		return conStatus;
	}
	public void setConStatus(String conStatus) 
	{
		this.conStatus = conStatus;
	}
	
	// auto refresh
	public boolean getTimerEnabled() 
	{
		return timerEnabled;
	}
	public void setTimerEnabled(boolean timerEnabled) 
	{
		this.timerEnabled = timerEnabled;
	}

	// timer interval
	public int getTimerInterval() 
	{
		return timerInterval;
	}
	public void setTimerInterval(int timerInterval) 
	{
		this.timerInterval = timerInterval;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {}
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) 
	{
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) 
	{
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
}
