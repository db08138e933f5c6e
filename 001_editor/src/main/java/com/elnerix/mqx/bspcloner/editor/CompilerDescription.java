/*
 * Maps a fixed table of seven compiler ids to display text and gives out a description, enabled by
 * default, for a known id. The static block builds the table once and wraps it read-only. The
 * constructor is private, so fromName is the only way to get an instance, and it returns null for
 * any id not in the table.
 */
package com.elnerix.mqx.bspcloner.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CompilerDescription {

	/**
	 * The job drops this id from its tool list when makefiles are off, and strips it from the
	 * printed tool list. It maps to itself in the table, so its description is the same text as
	 * its id.
	 */
	public static final String GCC_ARM	= "gcc_arm";
	
	private static final Map<String, String>	supportedCompilers;
	
	static {
		final Map<String, String> compilers = new HashMap<>();
		
		compilers.put("cw10", "CodeWarrior 10.x");
		compilers.put("cw10gcc", "CodeWarrior 10.x GCC");
		compilers.put("ds5", "ARM DS-5");
		compilers.put("iar", "IAR Embedded Workbench");
		compilers.put("uv4", "Keil uVision4");
		compilers.put("kds", "Kinetis Design Studio");
		compilers.put(GCC_ARM, GCC_ARM);
		
		supportedCompilers = Collections.unmodifiableMap(compilers);
	}
	
	private String  name;
	private String  description;
	private Boolean enabled;
	
	private CompilerDescription(String name, String description) {
		this.name        = name;
		this.description = description;
		this.enabled     = true;
	}
	
	/**
	 * containsKey is checked before get, so an unknown or null-free missing id gives null rather
	 * than an instance with a null description.
	 */
	public static CompilerDescription fromName(String name) {
		if (supportedCompilers.containsKey(name)) {
			return new CompilerDescription(name, supportedCompilers.get(name));
		}
		return null;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}

	/**
	 * Takes a Boolean, so null can be stored; isEnabled then returns that null as it is.
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

}
