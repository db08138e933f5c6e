package com.elnerix.mqx.installation.manager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * String parser for transforming a list of MQX instances to string and vice versa. 
 * Items in a row are separated with '<' and rows are separated with '>'.
 */
public class DataParser {

	/** Rows separator */
	private static final String ROWS_SEPARATOR = ">";
	/** Column separator */
	private static final String COLUMNS_SEPARATOR = "<";
	
	/**
	 * Parses a string and returns a list of data containing in the string.
	 * @param string the string containing data in specified format
	 * @return a list of data or null if the given string is null
	 */
	public List<String[]> parseString(String string){
		// Values must not contain '<' or '>', otherwise they split into extra rows or columns.
		if(string == null) return null;

		List<String[]> list = new ArrayList<String[]>();
		// Split data with string to rows
		for (String row : string.split(ROWS_SEPARATOR)){
			// Split row data to columns
			String[] items = row.split(COLUMNS_SEPARATOR);
			// Rows that are empty, e.g. from consecutive '>' separators, are skipped.
			if(items.length > 0)
				if(!((items.length == 1) && (items[0].equals(""))))
					list.add(items);
		}
		return list;
	}

	/**
	 * Creates a string from the given list of data.
	 * @param rows list of data represented by rows
	 * @return a string which can be saved to the preference store or null if the given list is null
	 */
	public String createString(List<String[]> rows){
		if(rows == null) return null;
		// Parse columns
		List<String> bakedRows = new ArrayList<String>();
		for (String [] row : rows) {
			String s = joinStrings(row, COLUMNS_SEPARATOR);
			// Add parsed row only if it contains data
			if(s.length() > 0) bakedRows.add(s);
		}
		// Join all rows
		return joinStrings(bakedRows.toArray(new String[bakedRows.size()]), ROWS_SEPARATOR);
	}

	/**
	 * Join a list of strings by the given delimiter.
	 * @param strings the strings to be joined
	 * @param delimiter the delimiter
	 * @return the joined string
	 */
	private String joinStrings(String[] strings, String delimiter){
		// Build string
		StringBuilder builder = new StringBuilder();
		if (strings != null)
			for (String s : strings) {
				// A delimiter is added only after non-empty content, so an empty leading item
				// leaves no separator behind it.
				if (builder.length() > 0) builder.append(delimiter);
				builder.append(s);
			}
		return builder.toString();
	}
}
