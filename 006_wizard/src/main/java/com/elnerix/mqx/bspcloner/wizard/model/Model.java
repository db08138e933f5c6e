/*
 * Loads a base and a custom board YAML description and lists the BSP files to clone.
 * getFilesToBeCopied returns base files that exist on disk, and getFilesToBeCreated maps canonical
 * target paths to the custom board's files. Both read paths through getFileNamesFromContent, which
 * picks its YAML keys by generatorVersion (below 1.0 the old layout, otherwise lib-bsp). The paths
 * are then filtered by the board name. CloneTask pairs the two sides by swapping board names in
 * paths. When YAML sections are missing, the code catches the NullPointerException and returns
 * shorter lists.
 */
package com.elnerix.mqx.bspcloner.wizard.model;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class Model {

	/**
	 * Paths in this list are never returned by processFilesParent.
	 */
	private final List<String> exceptions = Arrays.asList("config/config_gui.xml");

	private File mqxPath;
	private String originalBoardName;
	private String customBoardName;
	private double version;
	private double generatorVersion;
	private Yaml parser;

	private Map originalContent;
	private Map customContent;

	/**
	 * Throws NullPointerException if any of the three files is null; read errors propagate as
	 * IOException. Board names come from the .yml file names.
	 */
	Model(File originalBoardFile, File customBoardFile, File mqxPath, double version, double generatorVersion) throws IOException {
		if (originalBoardFile != null && customBoardFile != null && mqxPath != null) {
			this.mqxPath = mqxPath;
			this.version = version;
			this.generatorVersion = generatorVersion;
			parser = new Yaml();
			try (FileInputStream original = new FileInputStream(originalBoardFile);
					FileInputStream custom = new FileInputStream(customBoardFile)) {
				// The top level of each document is cast to Map, so other YAML roots fail here
				// with ClassCastException.
				originalContent = (Map) parser.load(original);
				customContent = (Map) parser.load(custom);
			}
			originalBoardName = extractBoardName(originalBoardFile);
			customBoardName = extractBoardName(customBoardFile);
		} else {
			throw new NullPointerException();
		}
	}

	public List<File> getFilesToBeCopied() {
		List<File> ret = new ArrayList<File>();
		List<String> content = getFileNamesFromContent(originalContent, originalBoardName);
		for (String originalFile : content) {
			// Keeps only board-specific paths, e.g. "mqx/source/bsp/twrk60/bsp.h" for board
			// "twrk60".
			if (originalFile.startsWith("mqx/source/bsp/" + originalBoardName)
					|| originalFile.startsWith("config/" + originalBoardName)
					|| originalFile.contains("lcd_" + originalBoardName)
					|| (originalFile.contains("projects") && originalFile.contains(originalBoardName))
					|| (originalFile.contains("templates") && originalFile.contains(originalBoardName))) {
				// we get file
				File file = new File(mqxPath, originalFile);
				if (file.exists()) {
					ret.add(file);
				} else {
					// Files not found under mqxPath are looked up under the generator tools folder
					// instead and are dropped if missing there as well.
					File fileInGeneratorDir = new File(mqxPath, (generatorVersion >= 1.0 ? "tools/generator_ruby/" : "tools/generator/") + originalFile);
					if (fileInGeneratorDir.exists()) {
						ret.add(fileInGeneratorDir);
					}
				}
			}
		}

		for (String wsFilePart : BoardUtils.getWorkspaceFiles(originalBoardName, version)) {
			// Example: version 4.0 gives mqxPath/config/twrk60 plus the part; 4.1 and later use
			// build instead.
			File wsd = new File(mqxPath, (version < 4.1 ? "/config/" : "/build/") + originalBoardName + wsFilePart);
			if (wsd.exists()) {
				ret.add(wsd);
			}
		}

		return ret;
	}

	/**
	 * Keys are canonical paths so they match the canonical paths CloneTask builds from the base
	 * files.
	 */
	public Map<String, File> getFilesToBeCreated() {
		Map<String, File> ret = new HashMap<String, File>();
		List<String> content = getFileNamesFromContent(customContent, customBoardName);
		for (String customFile : content) {
			if (customFile.startsWith("mqx/source/bsp/" + customBoardName)
					|| customFile.startsWith("config/" + customBoardName)
					|| customFile.contains("lcd_" + customBoardName)
					|| (customFile.contains("projects") && customFile.contains(customBoardName))
					|| (customFile.contains("templates") && customFile.contains(customBoardName))) {
				File file;
				// Project and template paths always go under the generator folder here, whereas
				// the copy side first tries mqxPath.
				if ((customFile.contains("projects") && customFile.contains(customBoardName))
						|| (customFile.contains("templates") && customFile.contains(customBoardName))) {
					file = new File(mqxPath, (generatorVersion >= 1.0 ? "tools/generator_ruby/" : "tools/generator/") + customFile);
				} else {
					file = new File(mqxPath, customFile);
				}
				try {
					// A path that cannot be made canonical is silently left out.
					ret.put(file.getCanonicalPath(), file);
				} catch (IOException e) {
				}
			}
		}

		for (String wsFilePart : BoardUtils.getWorkspaceFiles(customBoardName, version)) {
			File wsd = new File(mqxPath, (version < 4.1 ? "/config/" : "/build/") + customBoardName + wsFilePart);
			// The custom board's files do not exist yet: they are the ones to create.
			try {
				ret.put(wsd.getCanonicalPath(), wsd);
			} catch (IOException e) {
			}
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	private List<String> getFileNamesFromContent(Map content, String boardName) {
		List<String> ret = new ArrayList<String>();
		try {
			// The generator version picks both the root key and, below, the module and tool key
			// names.
			Map library = (Map) content.get(generatorVersion >= 1.0 ? "lib-bsp" : "library-bsp");
			if (generatorVersion < 1.0) {
	
				Map libraryModules = ((Map) library.get("modules"));
				for (String moduleId : new String[] { "init", "init-common", "config", "lcd" }) {
					Map module = (Map) libraryModules.get(moduleId);
					ret.addAll(processFilesParent(module));
				}
	
				Map tools = (Map) library.get("tools");
				for (String ide : new String[] { "cw10gcc", "ds5", "kds", "uv4", "iar", "cw10" }) {
					Map tool = (Map) tools.get(ide);
					ret.addAll(processFilesParent(tool));
				}
	
				// A set merges template paths shared by several configurations; their order is not
				// kept.
				Set<String> templateFiles = new HashSet<String>();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) content).entrySet()) {
					if (entry.getKey() instanceof String && entry.getValue() instanceof Map) {
						Map<?, ?> config = (Map<?, ?>) entry.getValue();
						if (config.containsKey("configuration")) {
							Map<?, ?> configuration = (Map<?, ?>) config.get("configuration");
							if (configuration.containsKey("tools")) {
								Map<?, ?> configurationTools = (Map<?, ?>) configuration.get("tools");
								for (Map.Entry<?, ?> toolEntry : configurationTools.entrySet()) {
	
									Map<?, ?> keys = (Map<?, ?>) toolEntry.getValue();
									if (keys.containsKey("project-templates")) {
										// The old layout does not substitute ${BOARD}, so no board
										// name is passed.
										templateFiles.addAll(processProjectTemplates(keys.get("project-templates"),
												null));
									}
								}
							}
						}
					}
				}
				ret.addAll(templateFiles);
			} else {
	
				Map libraryModules = ((Map) library.get("common-modules"));
				for (String moduleId : new String[] { "init", "init-common", "config", "lcd" }) {
					Map module = (Map) libraryModules.get(moduleId);
					ret.addAll(processFilesParent(module));
				}
	
				Map tools = (Map) library.get("tool-modules");
				// gcc_arm is read only in the new layout.
				for (String ide : new String[] { "cw10gcc", "gcc_arm", "ds5", "kds", "uv4", "iar", "cw10" }) {
					Map tool = (Map) tools.get(ide);
					ret.addAll(processFilesParent(tool));
				}
				
	
				Set<String> templateFiles = new HashSet<String>();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) content).entrySet()) {
					if (entry.getKey() instanceof String && entry.getValue() instanceof Map) {
						Map<?, ?> config = (Map<?, ?>) entry.getValue();
						if (config.containsKey("tool-settings")) {
							Map<?, ?> toolSettings = (Map<?, ?>) config.get("tool-settings");
							for (Map.Entry<?, ?> toolSettingsEntry : toolSettings.entrySet()) {
								Map<?, ?> toolSetting = (Map<?, ?>) toolSettingsEntry.getValue();
								if (toolSetting.containsKey("app-templates")) {
									templateFiles.addAll(processProjectTemplates(toolSetting.get("app-templates"), boardName));
								}
								if (toolSetting.containsKey("lib-templates")) {
									templateFiles.addAll(processProjectTemplates(toolSetting.get("lib-templates"), boardName));
								}
							}
						}
					}
				}
				ret.addAll(templateFiles);
			}
		} catch (NullPointerException e) {}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private List<String> processFilesParent(Map filesParent) {
		List<String> fileNames = new ArrayList<String>();
		try {
			// Entries that are not maps or whose path is not a String are skipped.
			List files = (List) filesParent.get(generatorVersion >= 1.0 ? "source-files" : "files");
			for (Object object : files) {
				if (object instanceof Map) {
					Map entry = (Map) object;
					Object source = entry.get(generatorVersion >= 1.0 ? "path" : "source");
					if (source instanceof String && !exceptions.contains(source)) {
						fileNames.add((String) source);
					}
				}
			}
		} catch (NullPointerException e) {
		}
		return fileNames;
	}

	/**
	 * Splits a semicolon list and skips blank items; a non-String value gives an empty list.
	 * Example (new generator, board "twrk60"): "app/${BOARD}/main.c; " gives
	 * "templates/app/twrk60/main.c".
	 */
	private List<String> processProjectTemplates(Object object, String boardName) {
		List<String> files = new ArrayList<String>();
		if (object instanceof String) {
			String templates = (String) object;
			for (String template : templates.split(";")) {
				if (template.trim().length() > 0) {
					if (generatorVersion >= 1.0) {
						String entry = template.trim();
						if (entry.contains("${BOARD}")) {
							entry = entry.replace("${BOARD}", boardName);
						}
						files.add("templates/" + entry);
					} else {
						// Old generator: from version 4.1 on, the path gets the gmodules template
						// prefix; below 4.1 it is used as written.
						files.add((version < 4.1 ? "" : "gmodules/mqx_project/templates/") + template.trim());
					}
				}
			}
		}
		return files;
	}

	/**
	 * Example: "twrk60.yml" gives "twrk60"; returns null when ".yml" is missing or starts the
	 * name.
	 */
	private String extractBoardName(File boardPath) {
		String name = boardPath.getName();
		int separatorPosition = name.indexOf(".yml");
		if (separatorPosition > 0) {
			return name.substring(0, separatorPosition);
		}
		return null;
	}

}
