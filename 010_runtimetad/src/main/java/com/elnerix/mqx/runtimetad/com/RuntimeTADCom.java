package com.elnerix.mqx.runtimetad.com;

import cwka.AttributeListHolder;
import cwka.MqxOS;
import cwka.MqxOSHelper;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.omg.CORBA_2_3.ORB;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The class is a communication interface to the native DLL library communicating with RuntimeTAD running in target memory
 * 
 */
public class RuntimeTADCom {

	/**
	 * Shared instance of the interface
	 */
	protected static RuntimeTADCom tadInterface = null;

	protected MqxOS servant = null;

	protected ORB myOrb = null;

	protected boolean comOpened = false;

	protected String connectionString = "";
	
	protected String elfFilePath = "";

	protected int lastError = 0;
	
	public static String RUNTIME_TAD_NAME = "MQX RuntimeTAD";
	
	public static final String MY_PLUGIN_ID = "com.elnerix.mqx.runtimeTAD";
	
	/**
	 * Both native libraries load when the class is first initialized, "mcbc12" before
	 * "RuntimeTAD". If either one is missing, class initialization fails before any native method
	 * can run.
	 */
	static
	{
		System.loadLibrary("mcbc12");
		// load the DLL interface to runTimeTAD side
		System.loadLibrary("RuntimeTAD");
	}
	
	/**
	 * @return the shared RuntimeTADCom instance, or null on failure
	 */
	public static RuntimeTADCom getRuntimeTADInterface() {

		// return an object - IDL client servant
		// first check if servant exists
		boolean result = false;
		// The shared instance is created only once. Later calls return it without checking it
		// again.
		if (tadInterface == null) {

			tadInterface = new RuntimeTADCom();
			
			// InitLib yields the IOR of the target object. A null IOR, or one shorter than 20
			// characters, counts as a failed initialization: the library is released and the
			// instance is dropped.
			String ior = tadInterface.InitLib();
			
			// if ior is null or too short, then initialization could not be finished
			if ( (ior != null) && (ior.length() >= 20)) {
				
				try {
					// The ORB is destroyed on every failure path, so it does not outlive the
					// discarded instance.
					tadInterface.myOrb = (ORB) ORB.init((String[]) null,
							(Properties) null);
					org.omg.CORBA.Object obj = tadInterface.myOrb
							.string_to_object(ior);
					if (obj != null) {
						tadInterface.servant = MqxOSHelper.narrow(obj);
						if (tadInterface.servant != null)
							result = true;
					}
					if (result == false)
						tadInterface.myOrb.destroy();
				} catch (Exception e) {
					if (tadInterface.myOrb != null)
						tadInterface.myOrb.destroy();
					result = false;
				}
								
			} else {
				tadInterface.ReleaseLib();
				tadInterface = null;
			}			
			
			// Clearing the shared instance on failure makes the next call retry the whole
			// initialization.
			if (!result && tadInterface != null) {
				// on failure, free all internal structures 
				tadInterface.ReleaseLib();
				tadInterface.myOrb = null;
				tadInterface.servant = null;
				tadInterface = null;
			}		
		} else result = true;
		
		return tadInterface;
	}

	/**
	 * The connection is closed first, then the ORB and the stub are released, and ReleaseLib runs
	 * last. Clearing the shared field makes the next getRuntimeTADInterface call initialize again.
	 */
	public static void releaseRuntimeTADInterface() {

		if (tadInterface != null) {
			tadInterface.close();
			if (tadInterface.myOrb != null)
				tadInterface.myOrb.destroy();
			if (tadInterface.servant != null) {
				tadInterface.servant._release();
			}
			// final release of the native library resources
			tadInterface.ReleaseLib();
			
			tadInterface.myOrb = null;
			tadInterface.servant = null;
			tadInterface = null;
		}
	}
	
	
	/**
	 * @return MqxOS object RuntimeTAD object stub used for object requests
	 *       processing
	 */
	public MqxOS getServant() {
		return servant;
	}

	public int getLastError() {
		return lastError; 
	}

	/**
	 * Unlisted codes, including -1 from open(), map to "".
	 */
	public String getErrorDescription(int errorCode) {
		String msg = "";
		
		switch (errorCode) {
		
		case 0:	msg = "No error"; break;
		case 1: msg = "No connection string specified"; break;
		case 2: msg = "Out of memory"; break;
		case 3: msg = "Invalid input arguments: connection string or ELF path is NULL"; break;
		case 11: msg = "Failed to open input data file";	 break;
 		case 12: msg = "Error reading input file"; break;
 		case 13: msg = "Invalid format of the input file (header not valid)"; break;
 		case 14: msg = "Invalid content of the input file (seek error)"; break;
 		
 		case 15: msg = "Invalid memory block header in the input file"; break;
 		case 16: msg = "Invalid ELF file header in the input file"; break;
 		
 		case 18: msg = "Error writing ELF file to temporary folder"; break;
		
		default:
			msg = "";				
			break;
		}
		return msg;
	}
	
	/**
	 * A null or empty connection string sets lastError to -1 and returns false without calling
	 * native code. Otherwise lastError holds the OpenCom result, and 0 means open.
	 */
	public boolean open() {
		
		lastError = 0;
		// a connection string is required to open the connection
		if ( (connectionString != null) && (connectionString.length() != 0) ) {
			
			int r = OpenCom(connectionString, elfFilePath);
			if (r == 0)
				comOpened = true;
			else
				comOpened = false;
			lastError = r;			
			
		} else {
			lastError = -1;
			return false;
		}
				
		return comOpened;
	}

	/**
	 * CloseCom runs only while open, so calling close again does nothing.
	 */
	public void close() {

		lastError = 0;
		// make sure we don't reclose already closed connection ...
		if (comOpened == true)
		{
			// yes, close it ...
			CloseCom();
			comOpened = false;
		}
		
	}

	/**
	 * Does the same as close and also destroys the ORB, for instances that were never released.
	 */
	@Override
	protected void finalize() throws Throwable {
		lastError = 0;
		// make sure we don't reclose already closed connection ...
		if (comOpened == true)
		{
			// yes, close it ...
			CloseCom();
			comOpened = false;
		}
		if (myOrb != null)
			myOrb.destroy();		
	}

	// native method interface 
	public native String InitLib();
	public native int ReleaseLib();
	public native int OpenCom(String connectionString, String elfPath);
	public native int CloseCom();

	public boolean isOpen() {
		return comOpened;
	}
	
	/**
	 * The method provide list of available data tabs in RuntimeTAD 
	 * By reading tab contents these items could be initialized.
	 * 
	 * @return names of the available plugins, empty if none could be read
	 */
	public ArrayList<String> getAvailablePlugins() {
		
		// find list of plugins
		ArrayList<String> data = new ArrayList<String>();
		// A null servant, or a failed GetDataList call, yields an empty list.
		MqxOS serv = getServant();
		if (serv != null) {
			boolean success;
			// return RuntimeTAD1 - names of plugin registered in tab
			AttributeListHolder attributes = new AttributeListHolder();
			success = servant.GetDataList(0,
					"RuntimeTAD1", attributes);
						
			// if call successful, then find next data (plugin name)
			if (success) {
				for (int i=0; i < attributes.value.length; i++) {
					data.add(attributes.value[i].name);
				}
				return data;
			}
		} 		
		return data;
	}

	public String displayPluginConfiguration(String pluginCLSID) {
		
		AttributeListHolder attributes = new AttributeListHolder();
		boolean success;
		String result = "";
		
		// Uses the servant field directly, so a successful getRuntimeTADInterface must come first.
		// The result is the first attribute name, or "".
		success = servant.GetDataList(
				0,
				"RuntimeTAD2:"+pluginCLSID, // name of data tab to be decoded, format is RAW_DATA_TYPE:MQX_CLSID 
				attributes );

		// if call successful
		if (success) {
			// parse result
			if (attributes.value.length > 0)										
				result = attributes.value[0].name;
		}
		return result;
	}
	
	public void setConnectionString(String conString) {
		connectionString = conString;
	}
	
	public void setElfFilePath(String elfPath) {
		elfFilePath = elfPath;		
	}
	
	public boolean saveStringPreference(String prefName, String prefValue, boolean flush ) {
		
		// Stores under the instance scope node for MY_PLUGIN_ID. Without flush the value is only
		// held in memory. False is returned only when flush fails.
		Preferences prefs = Platform.getPreferencesService().getRootNode().node("instance").node(MY_PLUGIN_ID);
		prefs.put(prefName, prefValue);
		
		if (flush) {
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}	
	
	public String loadStringPreference(String prefName) {
		Preferences prefs = InstanceScope.INSTANCE.getNode(MY_PLUGIN_ID);
		// A missing key yields "".
		return prefs.get(prefName, "");
	}		
	
	public boolean saveBooleanPreference(String prefName, boolean prefValue, boolean flush ) {
		
		Preferences prefs = Platform.getPreferencesService().getRootNode().node("instance").node(MY_PLUGIN_ID);
		prefs.putBoolean(prefName, prefValue);
		
		if (flush) {
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public boolean loadBooleanPreference(String prefName) {
		Preferences prefs = InstanceScope.INSTANCE.getNode(MY_PLUGIN_ID);
		// A missing key yields false.
		return prefs.getBoolean(prefName, false);
	}	
		
	
}
