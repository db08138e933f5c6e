/*
 * Turns the text printed by a recursive reg query into MQX instance descriptions. The text is
 * split into blocks at blank lines. Each block that passes the validity check becomes one
 * description. Its id is the rest of the key line after the parent key, its name is "MQX " plus
 * that id, and its path and version come from the PATH and VERSION values. Blocks that fail the
 * check are dropped.
 */
package com.elnerix.mqx.installation.manager.dataprovider;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistryDataParser {
	/**
	 * reg separates lines with CRLF, so a blank line between key blocks shows up as two CRLFs in a
	 * row.
	 */
	private final String EOL = "\r\n";

	public Map<String, MqxInstanceDescription> parseData(String data,
			String parentKey) {
		HashMap<String, MqxInstanceDescription> mqxs = new HashMap<String, MqxInstanceDescription>();
		MqxInstanceDescription instance = null;
		// For example, a root-key line, a blank line, then a "...\Elnerix MQX\4.0" block holding a
		// PATH line splits into two chunks; only the second passes validation.
		String[] chunks = data.split(EOL + EOL);

		for (String chunk : chunks) {
			instance = parseSingleInstance(chunk, parentKey);
			if (instance != null) {
				// If two chunks share an id, the later one replaces the earlier.
				mqxs.put(instance.getName(), instance);
			}
		}
		return mqxs;
	}

	private MqxInstanceDescription parseSingleInstance(String data,
			String parentKey) {
		if (isDataValid(data, parentKey)) {
			MqxInstanceDescription instanceDescription = new MqxInstanceDescription();
			String id = getMqxIdFromDataChunk(data, parentKey);
			instanceDescription.setName("MQX " + id);
			instanceDescription.setId(id);
			instanceDescription.setPath(getMqxPathFromDataChunk(data));
			instanceDescription.setVersion(getMqxVersionFromDataChunk(data));
			return instanceDescription;
		}
		return null;
	}

	// every MQX instance chunk needs to contain "REG_SZ", "PATH" and parent key
	private boolean isDataValid(String data, String parentKey) {
		if (data == null || data.length() == 0) {
			return false;
		}
		if (!data.contains("REG_SZ"))
			return false;
		if (!data.contains("PATH"))
			return false;
		if (!data.contains(parentKey))
			return false;
		return true;
	}

	private String getMqxIdFromDataChunk(String dataChunk, String parentKey) {
		try {
			// Backslashes are doubled so the parent key matches literally in the lookbehind. The
			// lazy .+? stops at the first line ending, so the id is the rest of that key line,
			// trimmed.
			Pattern pattern = Pattern
					.compile("(?<=" + parentKey.replaceAll("\\\\", "\\\\\\\\")
							+ ").+?(?=" + EOL + ")");
			Matcher matcher = pattern.matcher(dataChunk);
			if (!matcher.find())
				return null;
			return matcher.group().trim();
		} catch (Exception ex) {
			return null;
		}
	}

	private String getMqxPathFromDataChunk(String dataChunk) {
		try {
			// The value is taken up to the first line ending or the end of the chunk, so a final
			// line without CRLF still matches. Inner spaces are kept, as in "C:\Program
			// Files\mqx".
			Pattern pattern = Pattern
					.compile("PATH\\s+REG_SZ\\s+(.*?)(" + EOL + "|$)");
			Matcher matcher = pattern.matcher(dataChunk);
			if (!matcher.find())
				return null;
			return matcher.group(1);
		} catch (Exception ex) {
			return null;
		}
	}

	private String getMqxVersionFromDataChunk(String dataChunk) {
		try {
			Pattern pattern = Pattern
					.compile("VERSION\\s+REG_SZ\\s+(.*?)(" + EOL + "|$)");
			Matcher matcher = pattern.matcher(dataChunk);
			// A block without a VERSION value leaves the version null.
			if (!matcher.find())
				return null;
			return matcher.group(1);
		} catch (Exception ex) {
			return null;
		}
	}
}
