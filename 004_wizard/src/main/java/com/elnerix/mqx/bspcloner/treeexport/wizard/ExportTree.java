/*
 * Collects the source paths to export from a parsed board YAML map. It walks nested maps
 * recursively and, for each list under a key naming file lists, takes a path string from each map
 * item in it.
 */
package com.elnerix.mqx.bspcloner.treeexport.wizard;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExportTree {

	private Map<?, ?> content;
	private double generatorVersion;
	private List<String> filesToBeCopied;
	
	public ExportTree(Map<?, ?> content, double generatorVersion) {
		this.content = content;
		this.generatorVersion = generatorVersion;
	}
	
	/**
	 * Builds a fresh list on every call; order follows the maps' iteration order and duplicates
	 * are kept.
	 */
	public List<String> getFilesToBeCopied() {
		filesToBeCopied = new LinkedList<String>();
		traverseYaml(content);
		return filesToBeCopied;
	}
	
	private void traverseYaml(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Map<?, ?>) {
				traverseYaml((Map<?, ?>)value);
			} else if (value instanceof List<?> && key instanceof String) {
				String name = (String)key;
				// From generator version 1.0, keys containing "source-files" are read with the
				// items' "path"; below it, any key containing "files" is read with the items'
				// "source".
				if (name.contains(generatorVersion >= 1.0 ? "source-files" : "files")) {
					traverseList((List<?>)value);
				}
			}
		}
	}
	
	private void traverseList(List<?> list) {
		for (Object object : list) {
			if (object instanceof Map<?, ?>) {
				Map<?, ?> file = (Map<?, ?>)object;
				Object source = file.get(generatorVersion >= 1.0 ? "path" : "source");
				if (source instanceof String) {
					filesToBeCopied.add((String)source);
				}
			}
		}
	}
	
}
