package com.elnerix.mqx.bspcloner.editor.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

@SuppressWarnings("serial")
public class SerializableHashMap<K, V> extends HashMap<String, Boolean> implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * @throws IOException 
	 * Serialize hashmap to Base64 string.
	 * @return this hashmap as Base64 string
	 */	
	public String toBase64() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// The whole map is written with Java serialization. Stored strings decode only while this
		// class stays serialization-compatible, and serialVersionUID is fixed at 1 for that
		// reason.
		oos.writeObject(this);
		// Closing flushes the object stream into baos before its bytes are taken.
		oos.close();
				
		return new String(Base64Coder.encode(baos.toByteArray()));
	}
	
	/**
	 * Create hashmap from Base64 string
	 * @param s hashmap as Base64 string
	 */
	public static SerializableHashMap<String, Boolean> fromBase64(String s) throws IOException ,
    ClassNotFoundException{
        
		// Fails on malformed Base64 or on a stream that does not hold this class.
		// BoardState.loadBoard turns any such failure into an empty map.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64Coder.decode(s)));
		@SuppressWarnings({ "unchecked"})
		SerializableHashMap<String, Boolean> hashmap = (SerializableHashMap<String, Boolean>) ois.readObject();
		ois.close();
		return hashmap;
	}
	

	/**
	 * @param key
	 * @param value
	 * @return true if successfully saved
	 */
	@SuppressWarnings("unchecked")
	public boolean changeValue(String board, String mqx, String key, Boolean value) {
		// The map changes in memory before saving, so it keeps the new value even when the save
		// returns false.
		this.put(key, value);
		return BoardState.getInstance().saveBoard(new BoardStateName(board, mqx), (SerializableHashMap<String, Boolean>) this);
	}
}
