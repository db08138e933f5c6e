package com.elnerix.mqx.configuration.editor.model.parser;

import com.elnerix.mqx.configuration.editor.model.Comment;
import com.elnerix.mqx.configuration.editor.model.Page;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.model.Parameter.ValueOrigin;
import com.elnerix.mqx.configuration.editor.model.configuration.ConfigurationProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

/**
 * Reads the pages' parameters from the MGCT markup of their master headers, and their current
 * values from the user config.
 * <p>
 * A parameter is a #define whose preceding comment holds "MGCT: &lt;option .../&gt;" (or an option
 * with &lt;item/&gt; elements closed by &lt;/option&gt;) followed by its description. Comments with
 * "MGCT: &lt;category name=... order=...&gt;" and "MGCT: &lt;/category&gt;" open and close a
 * category (nested ones are subcategories); "MGCT: &lt;comment&gt;text&lt;/comment&gt;" is a comment
 * shown in the tree.
 */
public class Parser {

	private static final String MGCT = "MGCT:"; //$NON-NLS-1$
	private static final Pattern BLOCK_COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL); //$NON-NLS-1$
	/** An object-like #define: its name and the rest of its line. */
	private static final Pattern DEFINE = Pattern.compile("^[ \\t]*#[ \\t]*define[ \\t]+(\\w+)(?![\\w(])([^\\r\\n]*)", Pattern.MULTILINE); //$NON-NLS-1$
	private static final Pattern OPTION = Pattern.compile("<option\\b[^>]*?/>|<option\\b[^>]*>.*?</option>", Pattern.DOTALL); //$NON-NLS-1$
	private static final Pattern MARKUP = Pattern.compile("<category\\b[^>]*>|</category>|<comment>(.*?)</comment>", Pattern.DOTALL); //$NON-NLS-1$

	private final ConfigurationProvider configurationProvider;
	private final CParser cParser = new CParser();
	private final ParametersXMLParser parametersXMLParser = new ParametersXMLParser();
	private final ParametersFactory parametersFactory = new ParametersFactory();
	private final CategoriesXMLParser categoriesXMLParser = new CategoriesXMLParser();
	private final CommentsXMLParser commentsXMLParser = new CommentsXMLParser();

	/** A #define found in a header. */
	private static class Define extends PreprocessorItem {
		private final String name;
		private final String value;

		Define(String name, String value, int lineNumber) {
			super(lineNumber);
			this.name = name;
			this.value = value;
		}
	}

	public Parser(ConfigurationProvider configurationProvider) {
		this.configurationProvider = configurationProvider;
	}

	/**
	 * Gives the page its categories, its comments and its parameters, each knowing the page. A
	 * parameter's default value is the one its master header gives when preprocessed alone.
	 */
	public void fillPage(Page page) {
		String content = page.getHeaderFileContent();
		String fileName = page.getHeaderFileName();
		Map<String, IASTPreprocessorMacroDefinition> defaults = getActiveDefines(content);
		StringBuilder categories = new StringBuilder("<categories>"); //$NON-NLS-1$
		StringBuilder comments = new StringBuilder("<comments>"); //$NON-NLS-1$
		List<Parameter> parameters = new ArrayList<Parameter>();
		// the comment holding the last option markup met, and that markup
		String option = null;
		String optionXml = null;

		for (PreprocessorItem item : scan(content)) {
			if (item instanceof CommentItem) {
				String text = ((CommentItem) item).getUnstripped();
				if (!text.contains(MGCT)) {
					continue;
				}
				Matcher optionMarkup = OPTION.matcher(text);
				if (optionMarkup.find()) {
					option = text;
					optionXml = optionMarkup.group();
				}
				Matcher markup = MARKUP.matcher(text);
				while (markup.find()) {
					int line = item.getLineNumber() + countLines(text.substring(0, markup.start()));
					if (markup.group().startsWith("</")) { //$NON-NLS-1$
						categories.append("<closingline>").append(line).append("</closingline></category>"); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (markup.group(1) == null) {
						categories.append(markup.group()).append("<openingline>").append(line).append("</openingline>"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						comments.append("<comment line=\"").append(line).append("\">").append(markup.group(1)).append("</comment>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
			} else if (option != null) {
				// the option markup describes the first #define after it
				Define define = (Define) item;
				ParameterDescription description = parametersXMLParser.parse(optionXml.replaceAll("(?m)^[ \\t]*\\*+", ""), fileName, define.getLineNumber()); //$NON-NLS-1$ //$NON-NLS-2$
				if (description != null && description.getType() != null) {
					IASTPreprocessorMacroDefinition active = defaults.get(define.name);
					description.setName(define.name);
					description.setValue(active != null ? active.getExpansion() : define.value);
					description.setComment(option);
					description.setDefinitionFile(fileName);
					description.setLineNumber(define.getLineNumber());
					Parameter parameter = parametersFactory.createParameter(description);
					if (parameter != null) {
						parameter.setParentPage(page);
						parameters.add(parameter);
					}
				}
				option = null;
			}
		}

		page.setCategories(categoriesXMLParser.parse(categories.append("</categories>").toString(), fileName)); //$NON-NLS-1$
		for (Parameter parameter : parameters) {
			page.addParameter(parameter);
		}
		for (Comment comment : commentsXMLParser.parse(comments.append("</comments>").toString(), fileName)) { //$NON-NLS-1$
			page.addComment(comment);
		}
		page.createParametersMap();
	}

	/**
	 * Sets every parameter of the page to its effective value. The headers the user config
	 * #includes, then the user config, then the page's header with its forced defines are
	 * preprocessed as one text; the last active #define of a parameter gives its value, its
	 * defining file and its origin (a master header value other than the default is an overridden
	 * one). A comment just above a #define of the user config is the parameter's user comment.
	 *
	 * @return the parameters whose value or origin changed
	 */
	public List<Parameter> updatePage(Page page, String userConfigContent, String userConfigFileName) {
		List<String> files = new ArrayList<String>();
		List<ValueOrigin> origins = new ArrayList<ValueOrigin>();
		List<Integer> starts = new ArrayList<Integer>();
		StringBuilder text = new StringBuilder();

		for (IASTPreprocessorIncludeStatement include : cParser.getIncludes(userConfigContent)) {
			File header = findHeader(include.getName().toString());
			if (header != null) {
				try {
					appendSegment(text, starts, new String(Files.readAllBytes(header.toPath())));
					files.add(header.getName());
					origins.add(ValueOrigin.include);
				} catch (IOException e) {
					// an unreadable header adds nothing
				}
			}
		}
		appendSegment(text, starts, userConfigContent);
		files.add(userConfigFileName);
		origins.add(ValueOrigin.userConfig);
		appendSegment(text, starts, page.getHeaderFileContent());
		files.add(page.getHeaderFileName());
		origins.add(ValueOrigin.masterDefaultValue);

		Map<String, Parameter> parameters = page.getParametersMap();
		for (Parameter parameter : parameters.values()) {
			parameter.reset();
		}
		Map<String, String> userComments = getUserComments(userConfigContent);

		for (IASTPreprocessorMacroDefinition define : getActiveDefines(text.toString()).values()) {
			String name = define.getName().toString();
			Parameter parameter = parameters.get(name);
			if (parameter == null) {
				continue;
			}
			int offset = define.getFileLocation().getNodeOffset();
			int segment = 0;
			while (segment + 1 < starts.size() && starts.get(segment + 1) <= offset) {
				segment++;
			}
			String value = define.getExpansion();
			ValueOrigin origin = origins.get(segment);
			if (origin == ValueOrigin.masterDefaultValue && !value.equals(parameter.getDefaultValue())) {
				origin = ValueOrigin.masterOverriddenValue;
			}
			parameter.setValue(value, files.get(segment), origin);
			if (origin == ValueOrigin.userConfig && userComments.containsKey(name)) {
				parameter.setUserComment(userComments.get(name));
			}
		}

		List<Parameter> changed = new ArrayList<Parameter>();
		for (Parameter parameter : parameters.values()) {
			if (parameter.hasChanged()) {
				changed.add(parameter);
			}
		}
		return changed;
	}

	private static void appendSegment(StringBuilder text, List<Integer> starts, String segment) {
		starts.add(text.length());
		text.append(segment).append('\n');
	}

	/**
	 * The active #defines of the preprocessed text, the last one of each name.
	 */
	private Map<String, IASTPreprocessorMacroDefinition> getActiveDefines(String content) {
		Map<String, IASTPreprocessorMacroDefinition> defines = new LinkedHashMap<String, IASTPreprocessorMacroDefinition>();
		IASTTranslationUnit unit = cParser.getTranslationUnit(content);
		if (unit != null) {
			for (IASTPreprocessorMacroDefinition define : unit.getMacroDefinitions()) {
				if (define.isActive()) {
					defines.remove(define.getName().toString());
					defines.put(define.getName().toString(), define);
				}
			}
		}
		return defines;
	}

	/**
	 * User comments: a comment (not MGCT markup) ending on the line just above a #define.
	 */
	private Map<String, String> getUserComments(String content) {
		Map<String, String> userComments = new HashMap<String, String>();
		CommentItem previous = null;
		for (PreprocessorItem item : scan(content)) {
			if (item instanceof Define && previous != null && !previous.getUnstripped().contains(MGCT)
					&& previous.getLineNumber() + countLines(previous.getUnstripped()) == item.getLineNumber() - 1) {
				userComments.put(((Define) item).name, previous.getUserDescription());
			}
			previous = item instanceof CommentItem ? (CommentItem) item : null;
		}
		return userComments;
	}

	/**
	 * The block comments and the #defines outside them, in the order of the text.
	 */
	private List<PreprocessorItem> scan(String content) {
		TreeMap<Integer, PreprocessorItem> items = new TreeMap<Integer, PreprocessorItem>();
		List<int[]> commentRanges = new ArrayList<int[]>();
		Matcher comment = BLOCK_COMMENT.matcher(content);
		while (comment.find()) {
			items.put(comment.start(), new CommentItem(comment.group(), lineAt(content, comment.start())));
			commentRanges.add(new int[] { comment.start(), comment.end() });
		}
		Matcher define = DEFINE.matcher(content);
		while (define.find()) {
			boolean commented = false;
			for (int[] range : commentRanges) {
				commented |= range[0] <= define.start() && define.start() < range[1];
			}
			if (!commented) {
				String value = define.group(2).replaceAll("/\\*.*?\\*/|//.*", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
				items.put(define.start(), new Define(define.group(1), value, lineAt(content, define.start())));
			}
		}
		return new ArrayList<PreprocessorItem>(items.values());
	}

	private static int lineAt(String content, int offset) {
		return countLines(content.substring(0, offset)) + 1;
	}

	private static int countLines(String text) {
		int lines = 0;
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			lines++;
		}
		return lines;
	}

	/**
	 * An included header is looked for beside the user config, then on the search paths of the
	 * GUI configuration (relative ones from the MQX RTOS root).
	 */
	private File findHeader(String name) {
		File userConfigFolder = configurationProvider.getUserConfigFile().getParentFile();
		List<File> folders = new ArrayList<File>(Arrays.asList(userConfigFolder));
		if (configurationProvider.getSearchPaths() != null) {
			File mqxRoot = userConfigFolder.getParentFile().getParentFile();
			for (String searchPath : configurationProvider.getSearchPaths()) {
				File folder = new File(searchPath.trim());
				folders.add(folder.isAbsolute() ? folder : new File(mqxRoot, searchPath.trim()));
			}
		}
		for (File folder : folders) {
			File header = new File(folder, name);
			if (header.isFile()) {
				return header;
			}
		}
		return null;
	}
}
