/*
 * Checks RuntimeTADCom and the connection classes with connection strings and generated dump
 * files. dump builds a file from a header and tagged parts, and each malformed variant is matched
 * to the error code open reports. Each open call closes the interface first, so the checks share
 * one instance without leftover state. The other tests check that a cancelled ConnectionDialog
 * releases its data's listeners, and that ConnectionData builds a connection string per mode and
 * restores saved settings.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.runtimetad.com.RuntimeTADCom;
import com.elnerix.mqx.runtimetad.gui.ConnectionDialog;
import com.elnerix.mqx.runtimetad.model.ConnectionData;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: connections opened through RuntimeTADCom with the stand-in device, and their strings. */
public class RuntimeTADTest {

    /**
     * These identifiers are the plugin ids that getAvailablePlugins reports and that a plugin
     * connection string begins with.
     */
    private static final String MULTILINK = "{9C7E5C21-1A3B-4E51-9B8E-5A1D8C3E0001}";
    private static final String JLINK = "{9C7E5C21-1A3B-4E51-9B8E-5A1D8C3E0002}";

    @TempDir
    Path folder;

    /** A memory dump: header, then tagged parts, each a tag, a 4-byte length (blocks: address first) and data. */
    private Path dump(String header, Object... parts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(header.getBytes(StandardCharsets.US_ASCII));
        // The parts are read as triples: tag, address or null, data.
        for (int i = 0; i < parts.length; i += 3) {
            bytes.write(((String) parts[i]).getBytes(StandardCharsets.US_ASCII));
            byte[] data = (byte[]) parts[i + 2];
            ByteBuffer numbers = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            // A null address writes only the length, so a part without one has a 4-byte prefix.
            if (parts[i + 1] != null) {
                numbers.putInt((Integer) parts[i + 1]);
            }
            // An MBLK block with exactly one data byte declares 100 more than it holds: new
            // byte[1] writes length 101 followed by a single byte.
            numbers.putInt(data.length + ("MBLK".equals(parts[i]) && data.length == 1 ? 100 : 0));
            // Only the filled part of the buffer is written: 4 bytes without an address, 8 with
            // one.
            bytes.write(numbers.array(), 0, numbers.position());
            bytes.write(data);
        }
        Path file = Files.createTempFile(folder, "dump", ".dat");
        Files.write(file, bytes.toByteArray());
        return file;
    }

    /**
     * Closing first and clearing the ELF path gives every open the same starting state; the error
     * code is 0 on success.
     */
    private static int open(RuntimeTADCom runtimeTAD, String connection) {
        runtimeTAD.close();
        runtimeTAD.setConnectionString(connection);
        runtimeTAD.setElfFilePath("");
        runtimeTAD.open();
        return runtimeTAD.getLastError();
    }

    @Test
    public void connectionsOpenThroughTheDeviceOrGiveTheirError() throws Exception {
        RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
        assertNotNull(runtimeTAD);
        // Each entry is the plugin name, a semicolon, then its id.
        assertEquals(List.of("P&E Multilink;" + MULTILINK, "Segger J-Link;" + JLINK), runtimeTAD.getAvailablePlugins());
        assertEquals("JLINK;speed=4000", runtimeTAD.displayPluginConfiguration(JLINK));

        // The data begins with the byte 0x7F followed by "ELF".
        byte[] elf = "\177ELF image".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, open(runtimeTAD, "RtTAD_file;" + dump("RTTADDMP", "MBLK", 0x1000, new byte[16], "ELF ", null, elf)));
        assertTrue(runtimeTAD.isOpen());
        runtimeTAD.close();
        assertFalse(runtimeTAD.isOpen());

        // An empty connection string gives -1.
        assertEquals(-1, open(runtimeTAD, ""));
        assertEquals(0, open(runtimeTAD, MULTILINK + ";PEMICRO;port=USB1"));
        // From here the dump variants are: no file (11), a 5-byte header with no parts (12), an
        // 8-byte header with the wrong text (13), an MBLK block declaring more bytes than it holds
        // (14), an unknown tag (15), and an ELF part of 8 zero bytes (16).
        assertEquals(11, open(runtimeTAD, "RtTAD_file;" + folder.resolve("missing.dat")));
        assertEquals(12, open(runtimeTAD, "RtTAD_file;" + dump("RTTAD")));
        assertEquals(13, open(runtimeTAD, "RtTAD_file;" + dump("NOTADUMP")));
        assertEquals(14, open(runtimeTAD, "RtTAD_file;" + dump("RTTADDMP", "MBLK", 0x1000, new byte[1])));
        assertEquals(15, open(runtimeTAD, "RtTAD_file;" + dump("RTTADDMP", "JUNK", 0, new byte[4])));
        assertEquals(16, open(runtimeTAD, "RtTAD_file;" + dump("RTTADDMP", "ELF ", null, new byte[8])));
        assertEquals("Invalid format of the input file (header not valid)", runtimeTAD.getErrorDescription(13));
        // None of the failed opens leaves the interface open.
        assertFalse(runtimeTAD.isOpen());
    }

    @Test
    public void closedConnectionDialogLetsGoOfItsData() throws Exception {
        ConnectionDialog dialog = new ConnectionDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                super.createButtonsForButtonBar(parent);
                // cancelPressed is queued so the dialog closes from inside its own loop once its
                // buttons exist.
                PlatformUI.getWorkbench().getDisplay().asyncExec(this::cancelPressed);
            }
        };
        assertEquals(Window.CANCEL, dialog.open());
        // The helper from the dialogs test reads the listeners that ConnectionData's property
        // change support still holds.
        assertEquals(0, RuntimeTADDialogsTest.listeners(dialog.getConnectionData()));
    }

    @Test
    public void connectionStringFollowsTheModeAndSettingsComeBack() {
        ConnectionData data = new ConnectionData();
        // Plugin names come without their ids, unlike getAvailablePlugins.
        assertEquals(List.of("P&E Multilink", "Segger J-Link"), data.getPluginModules());
        assertEquals(20, data.getComPorts().size());
        data.setSelectedPlugin("Segger J-Link");
        assertTrue(data.displayPluginConfiguration());
        data.setSelectedPlugin("P&E Multilink");
        data.setSelectedConnectionString("PEMICRO;port=USB2");

        data.setPluginConnectionState(true);
        // In plugin mode the string is the selected plugin's id, a semicolon, then that plugin's
        // own connection string.
        assertEquals(MULTILINK + ";PEMICRO;port=USB2", data.getConnectionString());
        data.setSelectedPlugin("Segger J-Link");
        // Switching the plugin brings back J-Link's own string, the one displayPluginConfiguration
        // reported, so strings are kept per plugin.
        assertEquals(JLINK + ";JLINK;speed=4000", data.getConnectionString());
        data.setPluginConnectionState(false);
        data.setDirectRS232State(true);
        data.setSelectedPort("COM3");
        // In RS232 mode the selected port is followed by fixed speed and timeout settings.
        assertEquals("RS232;COM3;speed=1200;tmoRI=200;tmoRTC=200", data.getConnectionString());
        data.setDirectRS232State(false);
        data.setFileConnectionState(true);
        data.setFileModeFile("/dumps/board.dat");
        // In file mode the string is "RtTAD_file;" followed by the file path.
        assertEquals("RtTAD_file;/dumps/board.dat", data.getConnectionString());
        data.setElfFilePath("/work/app.elf");
        data.saveSettings();

        ConnectionData restored = new ConnectionData();
        restored.getPluginModules();
        restored.loadStoredSettings();
        // The restored object carries the mode, the last plugin, the port and the ELF path saved
        // by the first object.
        assertTrue(restored.getFileConnectionState());
        assertFalse(restored.getPluginConnectionState());
        assertEquals("Segger J-Link", restored.getSelectedPlugin());
        assertEquals("COM3", restored.getSelectedPort());
        assertEquals("/work/app.elf", restored.getElfFilePath());
        restored.setSelectedPlugin("P&E Multilink");
        // P&E's own string survived the save, which shows the per-plugin strings are stored too.
        assertEquals("PEMICRO;port=USB2", restored.getSelectedConnectionString());
    }
}
