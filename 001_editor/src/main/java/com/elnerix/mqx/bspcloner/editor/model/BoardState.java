package com.elnerix.mqx.bspcloner.editor.model;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Singleton working with saved preferences, storing board type and preferences in HashMap.
 */
public class BoardState {
	/**
	 * Created on the first getInstance call. All boards share the one preference node.
	 */
	private static BoardState instance = null;
	private IEclipsePreferences preferences;

	protected BoardState() {
		this.preferences = InstanceScope.INSTANCE.getNode(
				"com.elnerix.mqx.bspcloner.rcp.preferences");
	}

	/**
	 * @return instance 
	 */
	public static BoardState getInstance() {
		if (instance == null) {
			instance = new BoardState();
		}

		return instance;
	}

	/**
	 * Save state of generated board
	 * @param board, HashMap
	 * @return true if successful
	 */
	public boolean saveBoard(BoardStateName board, SerializableHashMap<String, Boolean> selections) {
		try {
			// The key is the "board|mqx" unique name and the value is the map serialized to
			// Base64. flush writes it out at once.
			this.preferences.put(board.getUniqueName(), selections.toBase64());
			this.preferences.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Load state of generated board
	 * @param board
	 * @return hashmap or empty hashmap if unsuccessful
	 */
	public SerializableHashMap<String, Boolean> loadBoard(BoardStateName board) {

		if (existsBoard(board.getUniqueName())) {
			try {
				// "NULL" is the default for a missing key. A value that cannot be decoded falls
				// through to an empty map.
				return SerializableHashMap.fromBase64(this.preferences.get(board.getUniqueName(), "NULL"));
			} catch (Exception e) {
			}
		}

		// if something won't work, return empty hashmap
		return new SerializableHashMap<>();
	}

	/**
	 * @param name unique name identifying board
	 * @return true, if board exists
	 */
	public boolean existsBoard(String name) {
		// A stored value that is literally "NULL" counts as no board.
		if (!this.preferences.get(name, "NULL").equals("NULL")) {
			return true;
		}

		return false;
	}

	/**
	 * Delete state of generated board
	 * @param board
	 */
	public void deleteBoard(BoardStateName board) {
		// Deleting a board that is not stored does nothing. A flush failure is ignored after the
		// key has been removed in memory.
		if (existsBoard(board.getUniqueName())) {
			try {
				this.preferences.remove(board.getUniqueName());
				this.preferences.flush();
			} catch (BackingStoreException e) {
				// do nothing
			}
		}
	}


}
