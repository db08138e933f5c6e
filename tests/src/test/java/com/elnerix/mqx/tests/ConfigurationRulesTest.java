/*
 * Checks the rules under the configuration editor one piece at a time: how each parameter type
 * validates and converts values, how a parameter's description is stripped from its comment, what
 * the GUI configuration reports for a user config, how UserConfigReplacer places the generated
 * block, and how the model writes stored parameters back as text. Most tests build their objects
 * directly; the last two work on a copied installation in the temporary folder.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.configuration.editor.UserConfigReplacer;
import com.elnerix.mqx.configuration.editor.model.BooleanParameter;
import com.elnerix.mqx.configuration.editor.model.ListParameter;
import com.elnerix.mqx.configuration.editor.model.ModelProvider;
import com.elnerix.mqx.configuration.editor.model.NumericParameter;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.model.TextParameter;
import com.elnerix.mqx.configuration.editor.model.configuration.ConfigurationProvider;
import com.elnerix.mqx.configuration.editor.model.configuration.PageConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the configuration editor rests on: value checks, GUI configuration, generated text. */
public class ConfigurationRulesTest {

    @TempDir
    Path folder;

    @Test
    public void eachParameterTypeChecksAndConvertsItsValue() throws Exception {
        NumericParameter number = new NumericParameter("N", "0x10", "/* n */", "h.h", 1);
        // The hex text 0x10 is read as 16, inside the 8 to 64 range, so the parameter starts out
        // valid.
        number.setMinimumValueFromString("8");
        number.setMaximumValueFromString("64");
        assertTrue(number.isValid());
        // 100 is above the maximum of 64, and the error message names that limit; 4 below is under
        // the minimum of 8.
        number.setUserConfigValue("100");
        assertFalse(number.isValid());
        assertEquals("Given value is bigger than defined maximum for this parameter (64)", number.getErrorMessage());
        number.setUserConfigValue("4");
        assertFalse(number.isValid());
        // Text that is not a number throws when set instead of leaving the parameter invalid.
        assertThrows(NumberFormatException.class, () -> number.setUserConfigValue("abc"));

        TextParameter text = new TextParameter("T", "\"MQX\"", "/* t */", "h.h", 2);
        // With quoting on, a plain K70 is stored with quotes added, as the next assertion shows.
        text.setQuoted(true);
        text.setMaxSize(6);
        text.setUserConfigValue("K70");
        assertEquals("\"K70\"", text.getValue());
        assertTrue(text.isValid());
        // A six-letter string is already refused with the maximum size set to 6.
        text.setUserConfigValue("LONGER");
        assertEquals("Given string is longer than allowed length", isInvalid(text));

        BooleanParameter bool = new BooleanParameter("B", "1", "/* b */", "h.h", 3);
        // A stored 1 is presented as "true".
        assertEquals("true", bool.getPresentationStringValue());
        // Setting an int stores it as text and marks the value as coming from the user config.
        bool.setUserConfigValue(0);
        assertEquals("0", bool.getValue());
        assertEquals(Parameter.ValueOrigin.userConfig, bool.getOrigin());

        ListParameter list = new ListParameter("L", "2", "/* l */", "h.h", 4);
        list.addListItem("One", "1");
        list.addListItem("Two", "2");
        // Value "2" is the second item, so the presented value is its zero-based index 1; setting
        // index 0 then stores the value "1" of item One.
        assertEquals(1, list.getPresentationValue());
        list.setUserConfigValue(0);
        assertEquals("1", list.getValue());
        // Value 3 matches no item, so the parameter is invalid with the set-membership message.
        ListParameter outside = new ListParameter("L", "3", "/* l */", "h.h", 4);
        outside.addListItem("One", "1");
        assertEquals("Given value does not belong to the set of allowed values", isInvalid(outside));
    }

    @Test
    public void aCommentWithAnOptionTagLeftOpenIsStrippedAtOnce() {
        // The option tag precedes about 245 characters of text; assertTimeoutPreemptively runs the
        // constructor in another thread and aborts it after ten seconds, so slow parsing of such a
        // comment fails the test rather than hanging it.
        String comment = "/* MGCT: <option type=\"number\"/> queue" + " of messages".repeat(20) + " */";
        NumericParameter queue = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new NumericParameter("Q", "0", comment, "h.h", 5));
        // The description keeps only the text, without the tag or the comment markers.
        assertEquals("queue" + " of messages".repeat(20), queue.getDescription());
    }

    /**
     * Asserts the parameter is invalid and hands back its message, so each caller checks the
     * message in one line.
     */
    private static String isInvalid(Parameter parameter) {
        assertFalse(parameter.isValid());
        return parameter.getErrorMessage();
    }

    @Test
    public void guiConfigurationGivesPagesInOrderWithPathsFromTheMqxRoot() {
        Path mqx = Stubs.copy("mqx-4.2", folder);
        ConfigurationProvider provider = new ConfigurationProvider(mqx.resolve("config/twrk70f120m/user_config.h").toFile());

        assertTrue(provider.isUserConfigFileValid());
        // Pages come back in the order the GUI description lists them.
        assertEquals("MQX,RTCS", provider.getConfigurations().stream().map(PageConfiguration::getPageName).collect(Collectors.joining(",")));
        PageConfiguration first = provider.getConfigurations().get(0);
        // Header paths in the description are resolved against the installation root, while the
        // search paths stay relative, as the next string shows.
        assertEquals(mqx.resolve("mqx/source/include/mqx_cnfg.h").toFile(), first.getHeaderFile());
        assertEquals("PSP_CPU_MK70F120M", first.getDefines().get("MQX_CPU"));
        assertEquals("[config/common]", provider.getSearchPaths().toString());
        assertEquals(3, provider.getHighlightColors().size());
        // The fixture's other board gives a user config the provider reports as not valid.
        assertFalse(new ConfigurationProvider(mqx.resolve("config/frdmk64f/user_config.h").toFile()).isUserConfigFileValid());
    }

    @Test
    public void generatedBlockReplacesTheMarkedOneOrFollowsTheCpuDefine() {
        // The replacer writes platform line separators while the input uses \n, so the expected
        // strings mix both.
        String generated = "#define A 1" + System.lineSeparator();
        Document marked = new Document("#define MQX_CPU X\n/* MGCT: <generated_code> */\nold\n/* MGCT: </generated_code> */\n#endif\n");
        // With markers present only the text between them is replaced; the line after the opening
        // marker gets a platform separator and the rest of the file is kept.
        assertEquals("#define MQX_CPU X\n/* MGCT: <generated_code> */" + System.lineSeparator() + generated
                + "/* MGCT: </generated_code> */\n#endif\n", new UserConfigReplacer().updateUserConfig(marked, generated));

        Document unmarked = new Document("#define MQX_CPU X\n#endif\n");
        // Without markers a new marked block goes after the MQX_CPU define line, framed by
        // platform separators.
        assertEquals("#define MQX_CPU X\n" + System.lineSeparator() + "/* MGCT: <generated_code> */" + System.lineSeparator()
                + generated + "/* MGCT: </generated_code> */" + System.lineSeparator() + "#endif\n",
                new UserConfigReplacer().updateUserConfig(unmarked, generated));

        Document neither = new Document("#endif\n");
        // With neither markers nor the CPU define the text comes back unchanged.
        assertEquals("#endif\n", new UserConfigReplacer().updateUserConfig(neither, generated));
    }

    @Test
    public void userConfigHoldsStoredParametersWithCommentsAndABlankLineBetweenCategories() throws Exception {
        Path userConfig = Stubs.copy("mqx-4.2", folder).resolve("config/twrk70f120m/user_config.h");
        // Cutting the user config down to the CPU define leaves only the two parameters changed
        // below in the generated text.
        Files.writeString(userConfig, "#define MQX_CPU X\n");
        ModelProvider model = new ModelProvider(new File(userConfig.toString()));
        model.updateModelWithUserConfigContent(Files.readString(userConfig));
        Parameter idle = model.getPages().get(0).getParametersMap().get("MQX_USE_IDLE_TASK");
        Parameter ipc = model.getPages().get(0).getParametersMap().get("MQX_USE_IPC");
        // Setting a user comment alone is enough for the idle task parameter to be written out, as
        // the expected text shows.
        idle.setUserComment("first line" + System.lineSeparator() + "second line");
        ipc.setParameterStoredInUserConfig(true);

        String n = System.lineSeparator();
        assertEquals(n + "/* first line" + n + "** second line */" + n + "#define MQX_USE_IDLE_TASK " + " ".repeat(24) + "1" + n
                + n + "#define MQX_USE_IPC " + " ".repeat(30) + "0" + n, model.getUserConfigContent());
    }
}
