/*
 * Wraps a module's settings map with typed getters, and holds the command and command name that
 * the generator job runs for that module. isValid checks only that the required keys exist, not
 * their types, so the casts in getName, getCategory and isEnabled can still fail on values of the
 * wrong type. Modules sort by their position entry.
 */
package com.elnerix.mqx.bspcloner.editor;

import java.util.Map;

public class ModuleDescription implements Comparable<ModuleDescription> {
	
	private Map<?, ?> description;
	private String    command;
	private String    commandName;
	
	public ModuleDescription(Map<?, ?> description, String command, String commandName) {
		this.description = description;
		this.command     = command;
		this.commandName = commandName;
	}
	
	/**
	 * name, enabled and category are always required, while has-batch is required only below
	 * generator version 1.0. At 0.9 a map without has-batch is invalid; at 1.0 the same map
	 * passes.
	 */
	public boolean isValid(double generatorVersion) {
		return (description.containsKey("name")     &&
				description.containsKey("enabled")  &&
				description.containsKey("category") &&
				(generatorVersion >= 1.0 || description.containsKey("has-batch")));
	}
	
	public String getName() {
		return ((String)description.get("name")).replace("_", " ");
	}
	
	public String getCategory() {
		return (String)description.get("category");
	}
	
	public String getCommand() {
		return command;
	}
	
	public String getCommandName() {
		return commandName;
	}
	
	public boolean isEnabled() {
		return (Boolean)description.get("enabled");
	}
	
	public boolean hasBatch() {
		if (description.containsKey("has-batch")) {
			return (Boolean)description.get("has-batch");
		} else {
			return false;
		}
	}
	
	/**
	 * Writes into the map given to the constructor, so any other holder of that map sees the
	 * change.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setEnabled(Boolean enabled) {
		((Map)description).put("enabled", enabled);
	}
	
	public int getPosition() {
		Object o = description.get("position");
		
		// A missing or non-Integer position falls back to 1000, which places such modules after
		// any module with a smaller position.
		if (!(o instanceof Integer)) {
			return 1000;
		}
		
		return (Integer)o;
	}
	
	@Override
	public int compareTo(ModuleDescription other) {
		// Sorts in ascending position. For example, 5 against a missing position gives 5 - 1000 =
		// -995, so the first module sorts earlier.
		return getPosition() - other.getPosition();
	}
}
