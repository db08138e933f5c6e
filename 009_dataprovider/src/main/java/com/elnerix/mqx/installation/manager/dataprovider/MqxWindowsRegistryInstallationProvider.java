/*
 * Lists the MQX installations recorded under one registry key and answers per-installation queries
 * about them. The constructor reads that key's whole subtree once through WindowsRegistryReader
 * and hands the text to RegistryDataParser, which returns a map from display name to description.
 * Every query then looks only in that map, so installations added after construction are not seen.
 * A null or unknown name gives null. The generator, SSL and 1588 versions come from which folders
 * exist under the installation path, not from registry values.
 */
package com.elnerix.mqx.installation.manager.dataprovider;

import com.elnerix.mqx.installation.manager.IMqxInstallationProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MqxWindowsRegistryInstallationProvider implements
		IMqxInstallationProvider {
	private final String REGISTRY_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Elnerix\\Elnerix MQX";
	private WindowsRegistryReader registryReader;
	private RegistryDataParser parser;
	private Map<String, MqxInstanceDescription> map;

	public MqxWindowsRegistryInstallationProvider() {
		super();
		registryReader = new WindowsRegistryReader();
		parser = new RegistryDataParser();
		// This must run after the reader and parser are assigned, since it uses both; until then
		// the map is null.
		init();
	}

	@Override
	public List<String> getMqxsNames() {
		// A new list is returned, so callers cannot change the map through it; its order follows
		// HashMap iteration, not registry order.
		return new ArrayList<String>(map.keySet());
	}

	@Override
	public String getIdForMqx(String mqxName) {
		if (mqxName != null && map.containsKey(mqxName)) {
			return map.get(mqxName).getId();
		}
		return null;
	}

	@Override
	public String getPathForMqx(String mqxName) {
		if (mqxName != null && map.containsKey(mqxName)) {
			return map.get(mqxName).getPath();
		}
		return null;
	}

	@Override
	public String getVersionForMqx(String mqxName) {
		if (mqxName != null && map.containsKey(mqxName)) {
			return map.get(mqxName).getVersion();
		}
		return null;
	}

	@Override
	public String getGeneratorVersionForMqx(String mqxName) {
		// The generator folder the installation actually has: tools/generator_ruby is the new one.
		if (mqxName != null && map.containsKey(mqxName)) {
			// The disk is checked on every call and nothing is cached; a plain file with that name
			// also gives "0".
			return new File(map.get(mqxName).getPath(), "tools/generator_ruby").isDirectory() ? "1.0" : "0";
		}
		return null;
	}

	@Override
	public String getSslVersionForMqx(String mqxName) {
		return getAddOnVersion(mqxName, "ssl");
	}

	@Override
	public String getMqx1588VersionForMqx(String mqxName) {
		return getAddOnVersion(mqxName, "mqx1588");
	}

	/**
	 * An add-on shipped in the installation's folder of that name has the installation's version;
	 * without the folder it is not applicable, "0".
	 */
	private String getAddOnVersion(String mqxName, String folder) {
		if (mqxName != null && map.containsKey(mqxName)) {
			MqxInstanceDescription mqx = map.get(mqxName);
			return new File(mqx.getPath(), folder).isDirectory() ? mqx.getVersion() : "0";
		}
		return null;
	}

	private void init() {
		// The key contains a space, so it is quoted to reach reg as a single argument.
		String data = registryReader.getSubkeysOfKey("\"" + REGISTRY_KEY + "\"");
		// The trailing backslash makes the parser take only what follows the parent key; for
		// example, "...\Elnerix MQX\4.0" yields the id "4.0".
		map = parser.parseData(data, REGISTRY_KEY + "\\");
	}
}
