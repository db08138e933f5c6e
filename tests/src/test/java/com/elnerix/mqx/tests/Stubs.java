package com.elnerix.mqx.tests;

import com.elnerix.mqx.installation.manager.Activator;
import com.elnerix.mqx.installation.manager.model.MqxInstallationManagerConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The stand-in MQX RTOS installations of stubs/, copied to a test's folder so that tests may
 * change them.
 */
final class Stubs {

    private Stubs() {
    }

    static Path path(String name) {
        return Paths.get(System.getProperty("mqx.stubs", "../stubs"), name).toAbsolutePath().normalize();
    }

    /** Copies stubs/name into folder (links are copied as the files they name). */
    static Path copy(String name, Path folder) {
        Path source = path(name);
        Path target = folder.resolve(name);
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }

    /**
     * Makes the given stand-in installations the installation manager's whole list, as MQX 4.2
     * and MQX 4.1; gives the list it replaces.
     */
    static String register(Path mqx42, Path mqx41) {
        String previous = Activator.getDefault().getPreferenceStore().getString(MqxInstallationManagerConstants.MQXS_LIST);
        Activator.getDefault().getPreferenceStore().setValue(MqxInstallationManagerConstants.MQXS_LIST,
                "MQX 4.2<4.2<" + mqx42 + "<4.2.0<1.0<0<0>MQX 4.1<4.1<" + mqx41 + "<4.1.0<0<0<0");
        return previous;
    }

    static void restore(String list) {
        Activator.getDefault().getPreferenceStore().setValue(MqxInstallationManagerConstants.MQXS_LIST, list);
    }
}
