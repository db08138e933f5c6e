/*
 * Describes one MQX RTOS installation by name, ID, root folder, version and generator, SSL and
 * 1588 versions, and checks whether it is usable on disk. The generator value picks which tools
 * subfolder must exist under the root, so the constructor settles it before the path is set.
 * Validity is derived from the warning message: no warning means valid.
 */
package com.elnerix.mqx.installation.manager.model;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;

import java.io.File;

public class MqxInstance{
	
	private final String WARNING_EMPTY_NAME = "The name of the given MQX RTOS instance is empty";
	private final String WARNING_NO_PATH = "The path of the given MQX RTOS is not set up";
	private final String WARNING_PATH_DOES_NOT_EXIST = "The path of the given MQX RTOS does not exist";
	private final String GENERATORS_NOT_FOUND = "Could not find directory with generators.\nExpected path is ";

	private String name;
	private String id;
	private String version;
	private File path;
	private File generatorPath;
	private String generator;
	private String ssl;
	private String mqx1588;
	
	/**
	 * Empty name and path with ID "0"; such an instance always reports the empty-name warning, so
	 * it is never valid.
	 */
	public MqxInstance(){
		this("", "0", "", "", "", "", "");
	}
	
	public MqxInstance(String name, String id, String path, String version, String generator, String ssl, String mqx1588){
		this(name, id, new File(path), version, generator, ssl, mqx1588);
	}
	
	public MqxInstance(String name, String id, File path, String version, String generator, String ssl, String mqx1588){
		this.name = name;
		this.id = id;
		this.version = version;
		// When BoardUtils.getVersion reads the version as above 4.1, the given generator is
		// replaced by "1.0"; a null version keeps it.
		this.generator = version != null && BoardUtils.getVersion(version) > 4.1 ? "1.0" : generator;
		this.ssl = ssl;
		this.mqx1588 = mqx1588;
		setPath(path); // path is set after generator is set
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getPath() {
		return path;
	}

	public void setPath(File path) {
		this.path = path;
		if(generator != null){
			// Any generator other than "0" selects generator_ruby, so "1.0" gives
			// <root>/tools/generator_ruby.
			this.generatorPath = new File(path, "tools/" + (generator.equals("0") ? "generator" : "generator_ruby"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getPathAsString(){
		return this.path != null ? this.path.getAbsolutePath() : null;
	}

	public String getVersion() {
		return version;
	}

	public String getGenerator() {
		return generator;
	}

	public String getSsl() {
		return ssl;
	}

	public String getMqx1588() {
		return mqx1588;
	}

	public boolean isValid(){
		return getWarningMessage() == null;
	}
	
	/**
	 * Checks run in order and the first failure wins: empty name, unset path, missing path, then
	 * missing generator directory.
	 */
	public String getWarningMessage(){
		if(name == null || name.length() == 0){
			return WARNING_EMPTY_NAME;
		} else if(path == null){
			return WARNING_NO_PATH;
		} else if(!path.exists()){
			return WARNING_PATH_DOES_NOT_EXIST;
		} else if(!generatorPath.isDirectory()){
			return GENERATORS_NOT_FOUND + generatorPath.getAbsolutePath();
		} else {
			return null;
		}	
	}
}
