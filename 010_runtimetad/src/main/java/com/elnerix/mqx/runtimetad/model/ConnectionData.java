/*
 * Holds the connection settings for three connection kinds (direct serial port, plug-in and file)
 * and builds the connection string for whichever kind is enabled. Plug-in names, their class ids
 * and their per-plug-in connection strings sit in three parallel lists. These lists are filled
 * from RuntimeTADCom on the first getPluginModules call, and the port and speed lists are filled
 * on first request. String setters fire property change events under the property's name. Settings
 * go to and from the RuntimeTADCom preference store, and loadStoredSettings needs the plug-in
 * lists loaded first.
 */
package com.elnerix.mqx.runtimetad.model;

import com.elnerix.mqx.runtimetad.com.RuntimeTADCom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

public class ConnectionData implements PropertyChangeListener
{
	// plug-ins
	private ArrayList<String> pluginModules = null;
	/**
	 * Same index as pluginModules; pluginConnectionStrings below follows the same index and starts
	 * as an empty string for each plug-in.
	 */
	private ArrayList<String> pluginCLSIDs = null;
	private ArrayList<String> pluginConnectionStrings = null;
	/**
	 * A module name, looked up in pluginModules to find the index into the parallel lists.
	 */
	private String selectedPlugin;
	/**
	 * Cached string of the selected plug-in; getSelectedConnectionString refreshes it from
	 * pluginConnectionStrings on every call.
	 */
	private String selectedConnectionString;
	
	// elf file path
	private String elfFilePath;
	
	/**
	 * The three connection flags are independent; getConnectionString tests them in the order
	 * RS232, plug-in, file, and the first true one wins.
	 */
	private boolean directRS232;
	
	private boolean pluginConnectionState;

	// ports
	private ArrayList<String> comPorts = null;
	private String selectedPort;
	
	// speeds
	private String selectedSpeed;
	private ArrayList<String> comSpeeds = null;
	
	// file connection
	private String fileModeFile;
	
	// event support for connection state
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private boolean fileConnectionState;

		
	public ConnectionData() 
	{
		// Empty strings let getters and string concatenation work before anything is selected or
		// loaded.
		elfFilePath = "";
		
		
		selectedPort = "";
		selectedSpeed = "";
		selectedPlugin = "";
		selectedConnectionString = "";
		fileModeFile = "";
	}
	
	// connection string for the active connection type
	public String getConnectionString()
	{
		String conString = "";
		
		// Example with port "COM1" and speed "1200": "RS232;COM1;speed=1200;tmoRI=200;tmoRTC=200".
		if (directRS232)
		{
			// compose connection string
			conString = "RS232;" + getSelectedPort() + ";speed=" + getSelectedSpeed();
			
			// add timeouts
			conString = conString + ";tmoRI=200";
			conString = conString + ";tmoRTC=200";
		}
		else if (pluginConnectionState)
		{
			// An index of -1, meaning the selected name is not in the loaded list, leaves the
			// result empty.
			int index = getSelectedPluginIndex();
			if (index >= 0)
			{
				String clsid = pluginCLSIDs.get(index);
				// The result is the plug-in's class id, a semicolon, then that plug-in's stored
				// connection string.
				conString = clsid + ";" + getSelectedConnectionString();
			}
		}
		else if (fileConnectionState)
		{
			conString = "RtTAD_file;" + getFileModeFile();
		}
		else
		{
			// No enabled kind gives an empty connection string.
			conString = "";
		}
		
		return conString;
	}
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) 
	{
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) 
	{
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Incoming events are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {}
	
	
	// direct RS232 connection
	public boolean getDirectRS232State()
	{
		return directRS232;
	}
	
	public boolean getPluginConnectionState()
	{
		return pluginConnectionState;
	}
	
	public boolean getFileConnectionState()
	{
		return fileConnectionState;
	}
	
	/**
	 * The flag setters fire no events, unlike the string setters.
	 */
	public void setDirectRS232State(boolean enabled)
	{
		directRS232 = enabled;
	}
	
	public void setFileConnectionState(boolean enabled)
	{
		fileConnectionState = enabled;
	}
	
	public void setPluginConnectionState(boolean enabled)
	{
		pluginConnectionState = enabled;
	}
	
	// elf file path
	public void setElfFilePath(String path)
	{
		String oldPath = elfFilePath;
		elfFilePath= path;
		// PropertyChangeSupport sends no event when the old and new values are equal and non-null.
		propertyChangeSupport.firePropertyChange("elfFilePath", oldPath, path);
	}
	
	public String getElfFilePath()
	{
		return elfFilePath;
	}
	
	// file connection
	public void setFileModeFile(String path)
	{
		String oldPath = fileModeFile;
		fileModeFile = path;
		propertyChangeSupport.firePropertyChange("fileModeFile", oldPath, path);
	}
	
	public String getFileModeFile()
	{
		return fileModeFile;
	}

	// plug-ins
	public void setPluginModules(ArrayList<String> pluginModules) 
	{
		this.pluginModules = pluginModules;
	}
	
	public ArrayList<String> getPluginModules() 
	{
		// If RuntimeTADCom has no interface, loadPlugins returns early and null is returned here.
		if(pluginModules == null) loadPlugins();
		
		return pluginModules;
	}
	
	public String getSelectedConnectionString()
	{
		int index = getSelectedPluginIndex();
		if (index >= 0)
		{
			// Overwrites the cached field so it always matches the currently selected plug-in.
			selectedConnectionString = pluginConnectionStrings.get(index);
		}
		else
		{
			selectedConnectionString = "";
		}
		
		return selectedConnectionString;
	}
	
	
	public void setSelectedConnectionString(String connString)
	{
		int index = getSelectedPluginIndex();	
		if (index >= 0)
		{
			// Storing into the plug-in's slot keeps the edit with that plug-in, so saveSettings
			// writes it under its class id.
			pluginConnectionStrings.set(index, connString);
		}
		
		String oldConnString = selectedConnectionString;
		selectedConnectionString = connString;
		
		// Fires even when no plug-in is selected, in which case only the cached field changes.
		propertyChangeSupport.firePropertyChange("selectedConnectionString", oldConnString, connString);
	}

	// speeds
	public void setComSpeeds(ArrayList<String> comSpeeds) 
	{
		this.comSpeeds = comSpeeds;
	}
	
	public ArrayList<String> getComSpeeds() 
	{
		// Both list getters share loadComParams, which rebuilds both lists and resets the selected
		// port and speed.
		if(comSpeeds == null) loadComParams();
		
		return comSpeeds;
	}
	
	// ports
	public void setComPorts(ArrayList<String> comPorts) 
	{
		this.comPorts = comPorts;
	}
	
	public ArrayList<String> getComPorts() 
	{
		if(comPorts == null) loadComParams();
		
		return comPorts;
	}
	
	// selection
	public void setSelectedPlugin(String selectedPlugin) 
	{
		String oldPlugin = this.selectedPlugin;
		this.selectedPlugin = selectedPlugin;
		propertyChangeSupport.firePropertyChange("selectedPlugin", oldPlugin, selectedPlugin);
		
		// After the name changes, the new plug-in's stored string becomes selectedConnectionString
		// with its own event.
		int index = getSelectedPluginIndex();
		
		if (index >= 0)
		{
			String selConStr = pluginConnectionStrings.get(index);
			
			String oldConStr = this.selectedConnectionString;
			this.selectedConnectionString = selConStr;
			propertyChangeSupport.firePropertyChange("selectedConnectionString", oldConStr, selConStr);
		}
	}
	
	public String getSelectedPlugin() 
	{
		return selectedPlugin;
	}
	
	public void setSelectedPort(String port)
	{
		String oldPort = selectedPort;
		selectedPort = port;
		propertyChangeSupport.firePropertyChange("selectedPort", oldPort, port);
	}
	
	public String getSelectedPort()
	{
		return selectedPort;
	}	
	
	// speed
	public void setSelectedSpeed(String speed)
	{
		String oldSpeed = selectedSpeed;
		selectedSpeed = speed;
		propertyChangeSupport.firePropertyChange("selectedSpeed", oldSpeed, speed);
	}

	public String getSelectedSpeed()
	{
		return selectedSpeed;
	}	
	
	// load module names from RuntimeTADCom
	private void loadPlugins()
	{
		RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
		if(runtimeTAD == null) return;
		
		// create new arrays
		pluginModules = new ArrayList<String>();
		pluginCLSIDs = new ArrayList<String>();
		pluginConnectionStrings = new ArrayList<String>();
		
		// temp data
		String[] data;
		
		// load available plugins
		ArrayList<String> plugins = runtimeTAD.getAvailablePlugins();
		for(String entry : plugins)
		{
			// Only entries with exactly two ';' parts are kept: module name, then class id.
			data = entry.split(";");
			
			if(data.length == 2)
			{
				pluginModules.add(data[0]);
				pluginCLSIDs.add(data[1]);
				pluginConnectionStrings.add("");
			}
		}
		
		// set first plugin as selected
		if (pluginModules.size() > 0)
		{
			// Selecting the first plug-in also fires the events for its still-empty connection
			// string.
			setSelectedPlugin(pluginModules.get(0));
		}
	}
	
	// fill port and speed lists
	private void loadComParams()
	{
		int i;
		
		// com ports
		comPorts = new ArrayList<String>();
		// Fills "COM1" to "COM20".
		for(i=1; i<=20; i++)
		{
			comPorts.add("COM" + i);
		}
		
		// set first port as selected
		if (comPorts.size() > 0)
		{
			// Loading the lists after loadStoredSettings replaces a restored port and speed with
			// the first entries.
			setSelectedPort(comPorts.get(0));
		}		
		
		// com speeds
		comSpeeds = new ArrayList<String>();
		
		// Values are used verbatim after "speed=" in the RS232 connection string.
		comSpeeds.add("1200");
		comSpeeds.add("2400");
		comSpeeds.add("4800");
		comSpeeds.add("9600");
		comSpeeds.add("14400");
		comSpeeds.add("19200");
		comSpeeds.add("38400");
		comSpeeds.add("56000");
		comSpeeds.add("57600");
		comSpeeds.add("115200");			
		comSpeeds.add("128000");
		comSpeeds.add("256000");		
		
		// set first speed as selected
		if (comSpeeds.size() > 0)
		{
			setSelectedSpeed(comSpeeds.get(0));
		}
	}
	
	/**
	 * Shows the selected plug-in's configuration through RuntimeTADCom. A non-empty returned
	 * string becomes the connection string and gives true; an empty string changes nothing and
	 * gives false.
	 */
	public boolean displayPluginConfiguration()
	{
		int index = getSelectedPluginIndex();	
		if (index >= 0)
		{
			String clsid = pluginCLSIDs.get(index);
	
			RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
			String connString = runtimeTAD.displayPluginConfiguration(clsid);
		
			if (connString.length() > 0)
			{
				setSelectedConnectionString(connString);				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Linear search by exact string equality; returns the first match or -1.
	 */
	protected int getSelectedPluginIndex()
	{
		int index = -1;
		int i = 0;
		// get index
		for (String plugin : pluginModules)
		{
			if (plugin.compareTo(selectedPlugin) == 0)
			{
				index = i;
				break;
			}
			i++;
		}	
		
		return index;
	}
	
	/**
	 * Empty string preferences leave the current value unchanged. Plug-in connection strings are
	 * restored before the selected plug-in, so setSelectedPlugin picks up the restored string.
	 */
	public void loadStoredSettings()
	{
		RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
		if(runtimeTAD == null) return;
		
		// strings
		String data = "";
		
		data = runtimeTAD.loadStringPreference("selectedSpeed");
		if(data.length() > 0) setSelectedSpeed(data);
		
		data = runtimeTAD.loadStringPreference("selectedPort");
		if(data.length() > 0) setSelectedPort(data);

		data = runtimeTAD.loadStringPreference("elfFilePath");
		if(data.length() > 0) setElfFilePath(data);

		int i = 0;
		for (String pluginCLSID : pluginCLSIDs)
		{
			// Each plug-in's connection string is stored under its class id as the key.
			data = runtimeTAD.loadStringPreference(pluginCLSID);
			if(data.length() > 0) pluginConnectionStrings.set(i, data);
			i++;
		}
		
		data = runtimeTAD.loadStringPreference("selectedPlugin");
		// The stored plug-in is selected only if it is still among the loaded modules.
		i = findPluginInCombo(data);

		if(i >= 0) setSelectedPlugin(data);
		
		data = runtimeTAD.loadStringPreference("fileModeFile");
		if(data.length() > 0) setFileModeFile(data);

		// bools
		boolean state;
		
		// Boolean preferences are always applied, with no emptiness check.
		state = runtimeTAD.loadBooleanPreference("directRS232");
		setDirectRS232State(state);
		
		state = runtimeTAD.loadBooleanPreference("pluginConnection");
		setPluginConnectionState(state);
		
		state = runtimeTAD.loadBooleanPreference("fileConnectionState");
		setFileConnectionState(state);
	}
	
	/**
	 * Writes the current settings to the RuntimeTADCom preference store, ignoring any exception
	 * from the store.
	 */
	public void saveSettings()
	{
		RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
		if(runtimeTAD == null) return;
		
		try
		{
			// strings
			runtimeTAD.saveStringPreference("selectedSpeed", getSelectedSpeed(), false);
			
			runtimeTAD.saveStringPreference("selectedPort", getSelectedPort(), false);
			
			runtimeTAD.saveStringPreference("elfFilePath", getElfFilePath(), false);

			runtimeTAD.saveStringPreference("selectedPlugin", getSelectedPlugin(), false);
			
			String data = "";
			for (int i = 0; i < pluginConnectionStrings.size(); i++)
			{
				data = pluginConnectionStrings.get(i);
				// Empty connection strings are skipped, so an earlier saved value for that class
				// id stays stored.
				if(data.length() > 0) runtimeTAD.saveStringPreference(pluginCLSIDs.get(i), data, false);
			}
			
			data = getFileModeFile();

			if(data != null) runtimeTAD.saveStringPreference("fileModeFile", data, false);

			// booleans
			runtimeTAD.saveBooleanPreference("directRS232", getDirectRS232State(), false);
			
			runtimeTAD.saveBooleanPreference("pluginConnection", getPluginConnectionState(), false);
			
			// The last save call is the only one that passes true as the final argument.
			runtimeTAD.saveBooleanPreference("fileConnectionState", getFileConnectionState(), true);
		}
		catch(Exception e)
		{
			// errors while saving are ignored
		}
	}
	
	/**
	 * Same search as getSelectedPluginIndex, but for any given name; returns -1 when it is absent.
	 */
	public int findPluginInCombo(String pluginToFind)
	{
		int index = -1;
		int i = 0;
		
		// get index
		for (String plugin : pluginModules)
		{
			if (plugin.compareTo(pluginToFind) == 0)
			{
				index = i;
				break;
			}
			
			i ++;
		}	
		
		return index;
	}

}
