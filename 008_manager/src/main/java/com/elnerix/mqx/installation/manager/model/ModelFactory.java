package com.elnerix.mqx.installation.manager.model;

/**
 * Creates MqxModel instances from the string kept in the preference store.
 */
public class ModelFactory {

	private static ModelFactory instance;

	public static ModelFactory getInstance(){
		if(instance == null)
			instance = new ModelFactory();
		return instance;
	}

	private ModelFactory(){}

	public MqxModel getMqxModelFromString(String string){
		return new MqxModel(new DataParser(), string);
	}
}
