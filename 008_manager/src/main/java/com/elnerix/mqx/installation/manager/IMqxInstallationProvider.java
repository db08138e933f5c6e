package com.elnerix.mqx.installation.manager;

import java.util.List;

/**
 * Interface for creating MQX Installation providers
 */
public interface IMqxInstallationProvider {
	
	/**
	 * 
	 * @return names of MQX instances
	 */
	public List<String> getMqxsNames();
	
	/**
	 * 
	 * @param mqxName MQX name obtained from {@link #getMqxsNames()}
	 * @return MQX ID
	 */
	public String getIdForMqx(String mqxName);
	
	/**
	 * 
	 * @param mqxName MQX name obtained from {@link #getMqxsNames()}
	 * @return path to root MQX folder
	 */
	public String getPathForMqx(String mqxName);
	
	/**
	 * 
	 * @param mqxName MQX name obtained from {@link #getMqxsNames()}
	 * @return MQX version (format x.y.z)
	 */
	public String getVersionForMqx(String mqxName);
	
	/**
	 * 
	 * @param mqxName MQX name obtained from {@link #getMqxsNames()}
	 * @return generator version format ("0" for generator or "1.0" for generator_ruby folder)
	 */
	public String getGeneratorVersionForMqx(String mqxName);
	
	/**
	 * 
	 * @param mqxName MQX name obtained from {@link #getMqxsNames()}
	 * @return ssl version ("0" if not applicable, "0.1.0", "1.2.3" ...)
	 */
	public String getSslVersionForMqx(String mqxName);
	
	/**
	 * 
	 * @param mqxName MQX name obtained from {@link #getMqxsNames()}
	 * @return mqx 1588 version ("0" if not applicable, "1.0.0", "2.0.0" ...)
	 */
	public String getMqx1588VersionForMqx(String mqxName);
}
