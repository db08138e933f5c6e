/*
 * Reads a board's YAML description from the editor input and shows it as an Eclipse form where the
 * user picks IDEs and projects to generate. init finds the MQX root from the file path and looks
 * up the generator, SSL and 1588 versions for that installation. It then loads the saved choices
 * into selections, parses the YAML, and calls processContent to fill model, examples and
 * compilers. createPartControl runs after init and builds checkboxes from those lists; each
 * checkbox and select/deselect link updates the description object and writes through
 * selections.changeValue at once. Other code reads the result through getSelectedCompilers,
 * getSelectedModules, generateMakefiles and getGeneratorVersion, and a generator version of 1.0 or
 * more switches both the YAML layout read and the generator directory checked.
 */
package com.elnerix.mqx.bspcloner.editor;

import com.elnerix.mqx.bspcloner.editor.commands.PerlProcessFactory;
import com.elnerix.mqx.bspcloner.editor.commands.RubyProcessFactory;
import com.elnerix.mqx.bspcloner.editor.model.BoardState;
import com.elnerix.mqx.bspcloner.editor.model.BoardStateName;
import com.elnerix.mqx.bspcloner.editor.model.ExampleDescription;
import com.elnerix.mqx.bspcloner.editor.model.SerializableHashMap;
import com.elnerix.mqx.bspcloner.utils.BoardUtils;
import com.elnerix.mqx.installation.manager.MqxInstallationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * BSP Content Editor
 * 
 */
public class BSPEditor extends EditorPart {
    private static final String SELECT_ALL_TEXT = "Select all";
    private static final String DESELECT_ALL_TEXT = "deselect all";
    private static final String OR_TEXT = " or ";
    private static final String ERROR_HEADER = "Error";
    private static final String ERROR_MESSAGE = "Board file not found!";

    private static final String LIB_SSL = "lib-ssl";
    private static final String LIB_MQX1588 = "lib-mqx1588";

    /**
     * IDE entries whose installer value is non-zero, rebuilt by processContent and read by the IDE
     * checkboxes and getSelectedCompilers.
     */
    private List<CompilerDescription> compilers;
    /**
     * Maps a category name to its modules, filled by processContent. HashMap iteration order
     * decides the order of the module sections, and createPartControl sorts each list in place.
     */
    private Map<String, List<ModuleDescription>> model;
    /**
     * Example groups built from the Examples category; assigned only when generatorVersion is 1.0
     * or more, otherwise it stays null, and the form reads it only under the same condition.
     */
    private List<ExampleDescription> examples;
    /**
     * Saved on/off choices keyed by module command or compiler name; a lookup that returns null
     * counts as enabled.
     */
    private SerializableHashMap<String, Boolean> selections;
    /**
     * Raw YAML root from init, walked by processContent.
     */
    private Map<?, ?> contentMap;
    private Yaml parser;
    private String boardName;
    private String mqx;
    private boolean generateMakefiles;
    /**
     * Each test in this class compares these versions against 1.0; generatorVersion is also passed
     * to ModuleDescription.isValid.
     */
    private double generatorVersion;

    /**
     * Below 1.0, modules that are lib-ssl or lib-mqx1588, or that depend on them, are dropped from
     * model.
     */
    private double sslVersion;
    private double mqx1588Version;

    public BSPEditor() {
        DumperOptions options = new DumperOptions();
        options.setExplicitStart(false);
        options.setPrettyFlow(true);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // SafeConstructor limits loading to plain YAML types, so the root comes back as maps,
        // lists, strings and numbers, which processContent casts; the dumper options only affect
        // output.
        parser = new Yaml(new SafeConstructor(), new Representer(), options);
        model = new HashMap<>();
        compilers = new LinkedList<>();
    }

    /**
     * Each choice is written to selections as it changes, so there is nothing to save here.
     */
    public void doSave(IProgressMonitor monitor) { }

    public void doSaveAs() { }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        // This keeps the full input name, extension included, and it is the key used with
        // BoardState and selections.changeValue. getBoardName, which is shown in the info section,
        // drops ".yml".
        boardName = input.getName();
        // mqx is both the second key for saved choices and the content description shown under the
        // editor title.
        mqx = getMQXPath().getAbsolutePath();
        setContentDescription(mqx);

        MqxInstallationManager manager = MqxInstallationManager.getInstance();
        // The installation manager keys its version lookups by this ID, derived from the board
        // file's first line.
        String mqxID = getMQXID();
        generatorVersion = BoardUtils.getVersion(manager.getGeneratorVersionOfMqx(mqxID));
        sslVersion = BoardUtils.getVersion(manager.getSslVersionOfMqx(mqxID));
        mqx1588Version = BoardUtils.getVersion(manager.getMqx1588VersionOfMqx(mqxID));

        // the items selected by user will be loaded from this object
        selections = BoardState.getInstance().loadBoard(new BoardStateName(boardName, mqx));

        // An empty YAML document loads as a null root, which leaves model and compilers empty and
        // examples null.
        try (InputStream content = getContentInputStream()) {
            contentMap = (Map<?, ?>)parser.load(content);
            if (contentMap != null) {
                processContent();
            }
        } catch (FileNotFoundException e) {
            // Other IOExceptions, including one from closing the stream, are ignored below, and
            // the editor keeps whatever processContent had built.
            MessageDialog.openInformation(null, ERROR_HEADER, ERROR_MESSAGE);
        } catch (IOException e) { }
    }

    /**
     * Substring test, so "lib-ssl" also matches a dependency such as "lib-ssl-extra". A null list
     * gives false.
     */
    private boolean checkIfInstalled(List<String> dependencies, String check) {
        if (dependencies != null) {
            for (String dependency : dependencies) {
                if (dependency.contains(check)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds model, examples and compilers from contentMap in three passes: module entries,
     * example grouping, and IDE tools. Its casts assume the YAML shapes read below, and only the
     * per-tool loop catches failures.
     */
    private void processContent() {
        model.clear();
        for (Entry<?, ?> entry : contentMap.entrySet()) {
            if (entry.getKey() instanceof String && entry.getValue() instanceof Map) {
                String command = (String)entry.getKey();
                Map<?, ?> map = (Map<?, ?>)entry.getValue();
                // An entry becomes a module when it has description and project-settings, and
                // either generatorVersion is 1.0 or more or its modules map holds a project with a
                // non-zero installer.
                if (((map.containsKey("modules") && moduleContainsAnyProject((Map<?, ?>)map.get("modules")))
                        || generatorVersion >= 1.0) && (map.containsKey("description")) && (map.containsKey("project-settings"))) {
                    Map<?, ?> settings = (Map<?, ?>)map.get("project-settings");

                    // type is cast to String; any type containing "virtual" hides the entry.
                    if (settings.containsKey("type")) {
                        String type = (String)settings.get("type");
                        if (type.contains("virtual")) {
                            continue;
                        }
                    }

                    // The default name strips every "app-" and "lib-" occurrence, not only a
                    // prefix, so "app-hello" gives "hello". A name in project-settings replaces
                    // it.
                    String commandName = command.replace("app-", "").replace("lib-", "");

                    if (settings.containsKey("name")) {
                        commandName = (String)settings.get("name");
                    }

                    ModuleDescription description = new ModuleDescription((Map<?, ?>)map.get("description"), command, commandName);

                    if (description.isValid(generatorVersion)) {
                        List<String> dependencies = new LinkedList<>();

                        // project-dependency is cast to a list of strings. Without it, the empty
                        // list makes the dependency checks false, and only the module's own
                        // command can match.
                        if (settings.containsKey("project-dependency")) {
                            dependencies = (List<String>)settings.get("project-dependency");
                        }

                        // With sslVersion at 0.5, both lib-ssl itself and every module that
                        // depends on it are skipped; at 1.0 or more they stay.
                        if ((description.getCommand().equals(LIB_SSL) || checkIfInstalled(dependencies, LIB_SSL)) && sslVersion < 1.0) {
                            continue;
                        }

                        if ((description.getCommand().equals(LIB_MQX1588) || checkIfInstalled(dependencies, LIB_MQX1588)) && mqx1588Version < 1.0) {
                            continue;
                        }

                        // Categories are created on first use, so every list in model holds at
                        // least one module.
                        String category = description.getCategory();
                        List<ModuleDescription> list = model.get(category);
                        if (list == null) {
                            list = new LinkedList<>();
                            model.put(category, list);

                        }
                        if (selections != null) {
                            Boolean returned = selections.get(description.getCommand());
                            // A module with no saved entry starts enabled. When selections is null,
                            // the default from ModuleDescription stays.
                            description.setEnabled((returned != null) ? returned : true);
                        }
                        list.add(description);
                    }
                }
            }
        }

        // Example grouping: modules named "USB Examples" and "RTCS Examples" form two groups, and
        // two modules both named "USB Examples" share one. group(0) keeps the " Examples" suffix
        // as the key, and the TreeMap orders groups by it. A name without whitespace before
        // "Examples" joins no group and gets no checkbox in the grouped view.
        if (generatorVersion >= 1.0) {
            Map<String, List<ModuleDescription>> examplesTree = new TreeMap<>();
            Pattern pattern = Pattern.compile("(.+)\\sExamples");

            // This reads only the category named exactly "Examples", which a board may lack.
            for (ModuleDescription description : model.getOrDefault("Examples", Collections.<ModuleDescription>emptyList())) {
                Matcher matcher = pattern.matcher(description.getName());
                if (matcher.find()) {
                    String category = matcher.group(0);
                    List<ModuleDescription> examplesList = examplesTree.get(category);
                    if (examplesList == null) {
                        examplesList = new LinkedList<>();
                        examplesTree.put(category, examplesList);
                    }
                    examplesList.add(description);
                }
            }

            examples = new LinkedList<>();

            for (Entry<String, List<ModuleDescription>> item : examplesTree.entrySet()) {
                List<ModuleDescription> list = item.getValue();
                examples.add(new ExampleDescription(item.getKey(), list));
            }
        }

        // Tool settings sit under lib-bsp/tool-settings for generator 1.0 or newer and under
        // library-bsp/configuration/tools before that; the per-tool key switches between mode and
        // property the same way.
        compilers.clear();
        Map<?, ?> tools;

        if (generatorVersion >= 1.0) {
            Map<?, ?> bsp = (Map<?, ?>)contentMap.get("lib-bsp");
            tools = (Map<?, ?>)bsp.get("tool-settings");
        } else {
            Map<?, ?> bsp = (Map<?, ?>)contentMap.get("library-bsp");
            Map<?, ?> configuration = (Map<?, ?>)bsp.get("configuration");
            tools = (Map<?, ?>)configuration.get("tools");
        }

        for (Object object : tools.keySet()) {
            // An exception from one tool entry, for example a non-integer installer or a missing
            // mode map, skips only that tool.
            try {
                if (object instanceof String) {
                    String compilerName = (String)object;
                    CompilerDescription compilerDescription = CompilerDescription.fromName(compilerName);

                    if (compilerDescription != null) {
                        Map<?, ?> compiler = (Map<?, ?>)tools.get(compilerName);
                        Map<?, ?> property = (Map<?, ?>)compiler.get(generatorVersion >= 1.0 ? "mode" : "property");

                        // A tool with no installer key, or with installer 0, is left out of
                        // compilers entirely.
                        if (property.containsKey("installer")) {
                            Integer installer = (Integer)property.get("installer");
                            if (installer != 0) {
                                if (selections != null) {
                                    Boolean returned = selections.get(compilerDescription.getName());
                                    // Same default as for modules: no saved entry means enabled.
                                    compilerDescription.setEnabled((returned != null) ? returned : true);
                                }
                                compilers.add(compilerDescription);
                            }
                        }
                    }
                }
            } catch (Exception e) { }
        }  // for
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        // The toolkit belongs to this form and is disposed with it by the listener below.
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        Form form = toolkit.createForm(parent);
        form.addDisposeListener(e -> toolkit.dispose());
        form.setText("Projects Generator");
        toolkit.decorateFormHeading(form);

        ToolBarManager manager = (ToolBarManager)form.getToolBarManager();
        IMenuService menuService = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getService(IMenuService.class);
        // Toolbar items come from menu contributions registered for the formsToolBar location.
        menuService.populateContributionManager(manager, "toolbar:formsToolBar");
        manager.update(true);

        TableWrapLayout layout = new TableWrapLayout();
        // One column per category plus one; the information and makefiles sections span every
        // column.
        layout.numColumns = 1 + model.size();
        form.getBody().setLayout(layout);

        Section infoSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED);
        TableWrapData twd_infoSection = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1 + model.size());
        twd_infoSection.grabHorizontal = true;
        infoSection.setLayoutData(twd_infoSection);
        infoSection.setText("Information");

        Composite infoClient = toolkit.createComposite(infoSection);
        GridLayout infoLayout = new GridLayout(2, false);
        infoLayout.verticalSpacing = 0;
        infoClient.setLayout(infoLayout);

        Label boardLabel = toolkit.createLabel(infoClient, "Board name:");
        boardLabel.setLayoutData(new GridData(120, SWT.DEFAULT));
        Label boardNameLabel = toolkit.createLabel(infoClient, getBoardName());
        FontData boardFontData = boardNameLabel.getFont().getFontData()[0];
        // The bold font is created here and freed by the dispose listener, because an SWT font is
        // not released with the label that uses it.
        boardNameLabel.setFont(new Font(boardNameLabel.getDisplay(), new FontData(boardFontData.getName(), boardFontData.getHeight(), SWT.BOLD)));
        boardNameLabel.addDisposeListener(e -> boardNameLabel.getFont().dispose());

        Label mqxLabel = toolkit.createLabel(infoClient, "MQX RTOS Directory:");
        mqxLabel.setLayoutData(new GridData(120, SWT.DEFAULT));

        Label mqxLocationLabel = toolkit.createLabel(infoClient, getMQXPath().getAbsolutePath());
        FontData mqxFontData = mqxLocationLabel.getFont().getFontData()[0];
        mqxLocationLabel.setFont(new Font(mqxLocationLabel.getDisplay(), new FontData(mqxFontData.getName(), mqxFontData.getHeight(), SWT.BOLD)));
        mqxLocationLabel.addDisposeListener(e -> mqxLocationLabel.getFont().dispose());
        infoSection.setClient(infoClient);

        // show the makefiles option only when the generator can produce them
        boolean makefilesExist;

        if (generatorVersion >= 1.0) {
            // The makefile check looks in the generator directory that matches the version:
            // generator_ruby for 1.0 or newer, generator otherwise.
            makefilesExist = RubyProcessFactory.areMakefilesAvailable(new File(getMQXPath(), "tools/generator_ruby"));
        } else {
            makefilesExist = PerlProcessFactory.areMakefilesAvailable(new File(getMQXPath(), "tools/generator"));
        }

        if (makefilesExist) {
            // makefiles are generated only when the checkbox is selected
            Section makefilesSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED);
            TableWrapData twd_makefilesSection = new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1 + model.size());
            twd_makefilesSection.align = TableWrapData.FILL;
            twd_makefilesSection.grabHorizontal = true;
            makefilesSection.setLayoutData(twd_makefilesSection);
            makefilesSection.setText("Makefiles Support");
            makefilesSection.setDescription("Select whether the makefiles should be generated");

            Composite makefilesClient = toolkit.createComposite(makefilesSection);
            makefilesClient.setLayout(new FillLayout(SWT.HORIZONTAL));
            final Button makefilesButton = toolkit.createButton(makefilesClient, "Generate Makefiles for the selected projects", SWT.CHECK);
            makefilesButton.setToolTipText("Makefiles will be generated besides the regular projects.");
            makefilesButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The flag starts false and is set only here. It is not stored in selections, so
                    // makefiles are off each time the editor opens.
                    generateMakefiles = makefilesButton.getSelection();
                }
            });
            makefilesSection.setClient(makefilesClient);
        }

        Section compilersSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
        compilersSection.setText("IDEs");
        compilersSection.setDescription("Select IDEs for which projects will be generated.");

        Composite compilersClient = toolkit.createComposite(compilersSection);
        GridLayout compilersLayout = new GridLayout(1, false);
        compilersLayout.verticalSpacing = 0;
        compilersClient.setLayout(compilersLayout);

        final List<Button> compilerButtons = new LinkedList<>();

        for (final CompilerDescription compiler : compilers) {
            // gcc_arm gets no checkbox but stays in compilers. Its enabled state therefore still
            // comes from selections or defaults to true. It is still returned by
            // getSelectedCompilers, and the select-all and deselect-all links below still change it.
            if (compiler.getName().equals(CompilerDescription.GCC_ARM)) {
                continue;
            }

            final Button b = toolkit.createButton(compilersClient, compiler.getDescription(), SWT.CHECK);
            b.setLayoutData(new GridData(200, SWT.DEFAULT));
            // The starting state comes from processContent, which applied the saved choice or
            // true.
            b.setSelection(compiler.isEnabled());
            b.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    compiler.setEnabled(b.getSelection());
                    // Each change goes to selections right away, keyed by board, MQX directory and
                    // item name. This is why doSave does nothing and isDirty is always false.
                    selections.changeValue(boardName, mqx, compiler.getName(), compiler.isEnabled());
                }
            });
            compilerButtons.add(b);
        }

        // select/deselect links show up only for more compilers
        if (compilers.size() > 1) {
            // compilers.size() also counts gcc_arm, so gcc_arm plus one other IDE shows a single
            // checkbox together with these links.
            Composite linksCompilers = toolkit.createComposite(compilersClient);
            GridLayout linksCompilersLayout = new GridLayout(3, false);
            linksCompilersLayout.marginWidth = 0;
            linksCompilersLayout.marginHeight = 0;
            linksCompilersLayout.horizontalSpacing = 0;
            linksCompilersLayout.verticalSpacing = 0;
            linksCompilers.setLayout(linksCompilersLayout);

            Hyperlink selectCompilers = toolkit.createHyperlink(linksCompilers, SELECT_ALL_TEXT, SWT.WRAP);
            selectCompilers.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    // Both the buttons and the descriptions are set, because setSelection on a
                    // button does not fire its selection listener.
                    for (Button b : compilerButtons) {
                        b.setSelection(true);
                    }

                    for (CompilerDescription desc : compilers) {
                        desc.setEnabled(true);
                        selections.changeValue(boardName, mqx, desc.getName(), true);
                    }
                }
            });

            toolkit.createLabel(linksCompilers, OR_TEXT);
            Hyperlink deselectCompilers = toolkit.createHyperlink(linksCompilers, DESELECT_ALL_TEXT, SWT.WRAP);
            deselectCompilers.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    for (Button b : compilerButtons) {
                        b.setSelection(false);
                    }

                    for (CompilerDescription desc : compilers) {
                        desc.setEnabled(false);
                        selections.changeValue(boardName, mqx, desc.getName(), false);
                    }
                }
            });
        }
        compilersSection.setClient(compilersClient);

        // One section per category, in HashMap iteration order.
        for (Entry<String, List<ModuleDescription>> entry : model.entrySet()) {
            final List<ModuleDescription> list = entry.getValue();
            Section section = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
            section.setText(entry.getKey());
            section.setDescription("Select the projects to be generated");

            Composite client = toolkit.createComposite(section, SWT.NONE);
            GridLayout clientLayout = new GridLayout(1, false);
            clientLayout.verticalSpacing = 0;
            client.setLayout(clientLayout);

            // Sorting in place also reorders the list held in model, so getSelectedModules later
            // returns each category's modules in this order.
            Collections.sort(list);
            final List<Button> buttons = new LinkedList<>();

            // For generator 1.0 or newer, the Examples category shows one checkbox per group.
            // Toggling it sets every child module and writes each child's command to selections.
            if (generatorVersion >= 1.0 && section.getText().equals("Examples")) {
                for (final ExampleDescription item : examples) {
                    final Button b = toolkit.createButton(client, item.getName(), SWT.CHECK);
                    b.setLayoutData(new GridData(230, SWT.DEFAULT));
                    b.setSelection(item.isEnabled());
                    b.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            boolean enabled = b.getSelection();

                            item.setEnabled(enabled);

                            for (ModuleDescription child : item.getChildren()) {
                                child.setEnabled(enabled);
                                selections.changeValue(boardName, mqx, child.getCommand(), enabled);
                            }
                        }
                    });
                    buttons.add(b);
                }
            } else {
                for (final ModuleDescription desc : list) {
                    final Button b = toolkit.createButton(client, desc.getName(), SWT.CHECK);
                    // Examples reaches this branch only for generators below 1.0 and keeps the
                    // wider 230-pixel width there.
                    b.setLayoutData(new GridData((section.getText().equals("Examples") ? 230 : 180), SWT.DEFAULT));
                    b.setSelection(desc.isEnabled());
                    b.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            desc.setEnabled(b.getSelection());
                            selections.changeValue(boardName, mqx, desc.getCommand(), desc.isEnabled());
                        }
                    });
                    buttons.add(b);
                }
            }

            Composite linksModules = toolkit.createComposite(client);
            GridLayout linksModuleLayout = new GridLayout(3, false);
            linksModuleLayout.marginWidth = 0;
            linksModuleLayout.marginHeight = 0;
            linksModuleLayout.horizontalSpacing = 0;
            linksModuleLayout.verticalSpacing = 0;
            linksModules.setLayout(linksModuleLayout);

            Hyperlink selectModules = toolkit.createHyperlink(linksModules, SELECT_ALL_TEXT, SWT.WRAP);
            selectModules.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    // In the grouped Examples view, buttons holds the group checkboxes while list
                    // holds every Examples module. These links therefore also set modules that
                    // joined no group, and the groups' own enabled flag is not set here.
                    for (Button b : buttons) {
                        b.setSelection(true);
                    }

                    for (ModuleDescription desc : list) {
                        desc.setEnabled(true);
                        selections.changeValue(boardName, mqx, desc.getCommand(), true);
                    }
                }
            });

            toolkit.createLabel(linksModules, OR_TEXT);
            Hyperlink deselectModules = toolkit.createHyperlink(linksModules, DESELECT_ALL_TEXT, SWT.WRAP);
            deselectModules.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    for (Button b : buttons) {
                        b.setSelection(false);
                    }

                    for (ModuleDescription desc : list) {
                        desc.setEnabled(false);
                        selections.changeValue(boardName, mqx, desc.getCommand(), false);
                    }
                }
            });
            section.setClient(client);
        }
    }

    @Override
    public void setFocus() { }

    /**
     * Filters compilers by their enabled flag into a new list on each call.
     */
    public List<CompilerDescription> getSelectedCompilers() {
        List<CompilerDescription> selectedCompilers = new LinkedList<>();
        for (CompilerDescription compiler : compilers) {
            if (compiler.isEnabled()) {
                selectedCompilers.add(compiler);
            }
        }
        return selectedCompilers;
    }

    /**
     * A module is returned only when both its enabled flag and isValid for the current
     * generatorVersion hold. Order follows model's category order, then the in-place sort done by
     * createPartControl.
     */
    public List<ModuleDescription> getSelectedModules() {
        List<ModuleDescription> list = new LinkedList<>();
        for (List<ModuleDescription> l : model.values()) {
            for (ModuleDescription desc : l) {
                if (desc.isEnabled() && desc.isValid(generatorVersion)) {
                    list.add(desc);
                }
            }
        }
        return list;
    }

    /**
     * Resolves the input to a file for file-store inputs, which lie outside the workspace, and for
     * workspace files. Other input types give null.
     */
    private InputStream getContentInputStream() throws FileNotFoundException {
        URI uri = null;
        File file = null;

        if (getEditorInput() instanceof FileStoreEditorInput) {
            FileStoreEditorInput input = (FileStoreEditorInput)getEditorInput();
            uri = input.getURI();
        } else if (getEditorInput() instanceof FileEditorInput) {
            FileEditorInput input = (FileEditorInput)getEditorInput();
            uri = input.getURI();
        } else {
            return null;
        }

        file = new File(uri);
        // A missing file asks the page to close the editor, but FileInputStream below still throws
        // FileNotFoundException, which init turns into the error dialog.
        if (!file.exists()) {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(this, true);
        }
        return new FileInputStream(file);
    }

    /**
     * Returns true at the first project whose property map has a non-zero installer. A null
     * project or missing property moves on, but any cast failure ends the scan with false, even if
     * a later project would qualify.
     */
    private boolean moduleContainsAnyProject(Map<?, ?> modules) {
        try {
            if (modules == null) {
                return false;
            }

            for (Object object : modules.keySet()) {
                if (object instanceof String) {
                    String projectName = (String)object;
                    Map<?, ?> project = (Map<?, ?>)modules.get(projectName);

                    if (project == null) {
                        continue;
                    }

                    Map<?, ?> property = (Map<?, ?>)project.get("property");

                    if (property != null && property.containsKey("installer")) {
                        Integer installer = (Integer)property.get("installer");

                        if (installer != 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Same input handling as getContentInputStream, without checking that the file exists.
     */
    private File getFile() {
        if (getEditorInput() instanceof FileStoreEditorInput) {
            FileStoreEditorInput input = (FileStoreEditorInput)getEditorInput();
            return new File(input.getURI());
        } else if (getEditorInput() instanceof FileEditorInput) {
            FileEditorInput input = (FileEditorInput)getEditorInput();
            return new File(input.getURI());
        }
        return null;
    }

    public File getMQXPath() {
        File file = getFile();
        if (file != null) {
            String absolute = file.getAbsolutePath();
            // The path is matched with this OS's separator, and indexOf takes the first
            // occurrence. "C:\mqx\tools\generator\board.yml" gives "C:\mqx\". A file under
            // "tools\generator_ruby" matches as well and gives the same root. Without a match this
            // returns null, and init and the info section rely on a non-null result.
            String marker = "tools" + File.separator + "generator";
            if (absolute != null && absolute.contains(marker)) {
                int index = absolute.indexOf(marker);
                return new File(absolute.substring(0, index));
            }
        }
        return null;
    }

    /**
     * Reads only the first line. Because .* is greedy, the match runs from "version=" to the last
     * ";" on that line. "version=4.1.1;" gives "4.1.1", and "version=4.1.1; x;" gives "4.1.1; x".
     * Each failure, including no match, returns an empty string.
     */
    public String getMQXVersion() {
        File file = getFile();
        if (file != null) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                reader.close();
                Pattern p = Pattern.compile("(?<=version=).*(?=;)");
                if (line == null) {
                    return "";
                } else {
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        return m.group();
                    }
                }
            } catch (FileNotFoundException e) {
                return "";
            } catch (IOException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Removes a third single-digit part after a single-digit major and minor: "4.1.1" gives "4.1",
     * and "4.2" stays "4.2". "4.10.1" does not match and stays whole, and an empty version gives
     * an empty ID.
     */
    public String getMQXID() {
        return getMQXVersion().replaceFirst("(?<=\\d\\.\\d)\\.\\d", "");
    }

    /**
     * The greedy match stops before the last ".yml", so "board.yml" gives "board". A name without
     * ".yml" gives an empty string.
     */
    public String getBoardName() {
        Pattern pattern = Pattern.compile(".*(?=\\.yml)");
        File file = getFile();

        if (file != null) {
            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "";
    }

    /**
     * Mirrors the makefiles checkbox; it stays false when that section is not shown.
     */
    public boolean generateMakefiles() {
        return generateMakefiles;
    }

    /**
     * Set once in init. A value below 1.0 means the older YAML layout and the Perl generator
     * directory were used.
     */
    public double getGeneratorVersion() {
        return generatorVersion;
    }
}
