/*
 * Builds the configuration model from a copied user config and checks the page, category and
 * parameter tree it makes from the master headers, along with each value's origin and defining
 * file. A ModelProvider is made from the file and has to be given the file's text through
 * updateModelWithUserConfigContent before its pages hold values. The second test edits one
 * parameter, lets UserConfigReplacer splice the model's generated lines into the document, and
 * passes the result to updatePage, which reports the parameters whose values changed as a
 * consequence.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.configuration.editor.UserConfigReplacer;
import com.elnerix.mqx.configuration.editor.model.Category;
import com.elnerix.mqx.configuration.editor.model.ModelProvider;
import com.elnerix.mqx.configuration.editor.model.Page;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.model.Parameter.ValueOrigin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 and 12: the configuration model of a user config and its master headers. */
public class ConfigurationModelTest {

    @TempDir
    Path folder;

    /**
     * Maps each element to its name; anything that is not a Page or Category is cast to Parameter,
     * so a list of another type throws ClassCastException.
     */
    private static List<String> names(List<?> elements) {
        return elements.stream().map(e -> e instanceof Page ? ((Page) e).getName()
                : e instanceof Category ? ((Category) e).getName() : ((Parameter) e).getName()).collect(Collectors.toList());
    }

    @Test
    public void pagesShowTheMasterHeadersWithTheUserConfigValues() throws Exception {
        Path userConfig = Stubs.copy("mqx-4.2", folder).resolve("config/twrk70f120m/user_config.h");
        ModelProvider model = new ModelProvider(userConfig.toFile());
        // The model holds no values until the user config text is passed in here.
        model.updateModelWithUserConfigContent(Files.readString(userConfig));

        assertEquals(List.of("MQX", "RTCS"), names(model.getPages()));
        Page mqx = model.getPages().get(0);
        assertEquals(List.of("Kernel", "Components"), names(mqx.getCategories()));
        Category kernel = mqx.getCategories().get(0);
        assertEquals(List.of("MQX_KERNEL_NAME", "MQX_CHECK_ERRORS"), names(kernel.getParameters()));
        // The kernel category's first subcategory has its own parameters and comments, separate
        // from those listed on the category itself.
        Category tasks = kernel.getSubcategories().get(0);
        assertEquals(List.of("MQX_USE_IDLE_TASK", "MQX_TASK_STACK_SIZE"), names(tasks.getParameters()));
        assertEquals("Settings below change the size of every task", tasks.getComments().get(0).getComment());
        // Parameters of the second page that belong to no category end up in a category named
        // "Uncategorized".
        assertEquals(List.of("Protocols", "Uncategorized"), names(model.getPages().get(1).getCategories()));

        Map<String, Parameter> parameters = mqx.getParametersMap();
        Parameter name = parameters.get("MQX_KERNEL_NAME");
        assertEquals("\"K70\"", name.getValue());
        // Three origins are checked: userConfig for a value set in user_config.h, include for one
        // set in a header the user config pulls in, and masterDefaultValue for one only the master
        // header gives.
        assertEquals(ValueOrigin.userConfig, name.getOrigin());
        assertEquals("user_config.h", name.getDefinitionFile());
        assertEquals("Short name shown by the shell", name.getUserComment());
        assertEquals("\"MQX\"", name.getDefaultValue());
        Parameter lwevents = parameters.get("MQX_USE_LWEVENTS");
        assertEquals("0", lwevents.getValue());
        assertEquals(ValueOrigin.include, lwevents.getOrigin());
        assertEquals("small_ram.h", lwevents.getDefinitionFile());
        Parameter idle = parameters.get("MQX_USE_IDLE_TASK");
        assertEquals(ValueOrigin.masterDefaultValue, idle.getOrigin());
        assertEquals("mqx_cnfg.h", idle.getDefinitionFile());
        assertEquals("MQX_USE_IDLE_TASK: when 1, the kernel creates the idle task.", idle.getDescription());
        // With IPC off this parameter reads 0; the second test shows it change once MQX_USE_IPC is
        // set.
        assertEquals("0", parameters.get("MQX_IPC_QUEUE_SIZE").getValue());
    }

    @Test
    public void changedValueRewritesTheGeneratedBlockAndReportsWhatFollows() throws Exception {
        Path userConfig = Stubs.copy("mqx-4.2", folder).resolve("config/twrk70f120m/user_config.h");
        ModelProvider model = new ModelProvider(userConfig.toFile());
        // The Document holds the text the replacer edits, and the model reads that same text so
        // both start from identical content.
        Document document = new Document(Files.readString(userConfig));
        model.updateModelWithUserConfigContent(document.get());
        Page mqx = model.getPages().get(0);

        mqx.getParametersMap().get("MQX_USE_IPC").setUserConfigValue(1);
        // getUserConfigContent yields only the generated lines; the replacer puts them between the
        // markers and returns the whole new file text.
        String content = new UserConfigReplacer().updateUserConfig(document, model.getUserConfigContent());
        // updatePage rereads the page from the new text and returns the parameters whose values
        // moved.
        List<Parameter> changed = model.updatePage(mqx, content);

        // (?s) lets .* span lines; the block has to hold the kernel name with its user comment
        // before MQX_USE_IPC, both between the generated-code markers.
        assertTrue(content.matches("(?s).*/\\* MGCT: <generated_code> \\*/\\s*/\\* Short name shown by the shell \\*/\\s*"
                + "#define MQX_KERNEL_NAME +\"K70\"\\s*#define MQX_USE_IPC +1\\s*/\\* MGCT: </generated_code> \\*/.*"), content);
        // the edited parameter already holds its new value: only what follows from it changed
        assertEquals(List.of("MQX_IPC_QUEUE_SIZE"), names(changed));
        Parameter queue = mqx.getParametersMap().get("MQX_IPC_QUEUE_SIZE");
        assertEquals("32", queue.getValue());
        // The new value 32 now comes from the master header's own definition rather than its
        // default, hence masterOverriddenValue.
        assertEquals(ValueOrigin.masterOverriddenValue, queue.getOrigin());
    }
}
