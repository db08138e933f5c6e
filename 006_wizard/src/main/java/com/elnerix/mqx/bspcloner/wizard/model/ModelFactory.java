package com.elnerix.mqx.bspcloner.wizard.model;

import java.io.File;
import java.io.IOException;

/**
 * Creates the clone Model for a base and a custom board of an MQX installation.
 */
public class ModelFactory {

	private static ModelFactory instance;

	public static ModelFactory getInstance() {
		if (instance == null) {
			instance = new ModelFactory();
		}
		return instance;
	}

	private ModelFactory() {
	}

	public Model getModelForMqx(File baseBoardFile, File customBoardFile, File mqxPath, double version, double generatorVersion) throws IOException {
		return new Model(baseBoardFile, customBoardFile, mqxPath, version, generatorVersion);
	}
}
