package com.elnerix.mqx.installation.manager.dataprovider;

/**
 * One MQX installation as read from the registry: its name, id, root path and version.
 */
public class MqxInstanceDescription {
	private String name;
	private String id;
	private String path;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
