/*
 * Runs the Windows reg query command with /s on a key and returns everything it writes to standard
 * output. It returns an empty string if the command cannot start or the wait is interrupted. A
 * StreamReader thread drains the output at the same time, so the process does not stall on a full
 * pipe while it is waited on.
 */
package com.elnerix.mqx.installation.manager.dataprovider;

import java.io.IOException;
import java.io.InputStream;

public class WindowsRegistryReader {
	private static final String REG_QUERY_COMMAND = "reg query ";
	private static final String REG_QUERY_PARAMETER = " /s";

	class StreamReader extends Thread {
		private InputStream inputStream;
		private StringBuilder builder;

		StreamReader(InputStream is) {
			inputStream = is;
			builder = new StringBuilder();
		}

		@Override
		public void run() {
			// A read error ends the loop and keeps whatever was read so far.
			try {
				int c;
				while ((c = inputStream.read()) != -1) {
					builder.append((char) c);
				}
			} catch (IOException ioe) {
			}
		}

		public String getResult() {
			return builder.toString();
		}
	}

	public String getSubkeysOfKey(String key) {
		try {
			Process process = Runtime.getRuntime().exec(
					REG_QUERY_COMMAND + key + REG_QUERY_PARAMETER);
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			process.waitFor();
			// Joining after waitFor ensures all output has been read before getResult reads the
			// builder.
			reader.join();
			return reader.getResult();
		} catch (IOException ioe) {
			return "";
		} catch (InterruptedException ie) {
			return "";
		}
	}
}
