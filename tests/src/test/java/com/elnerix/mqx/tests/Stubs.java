package com.elnerix.mqx.tests;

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
}
