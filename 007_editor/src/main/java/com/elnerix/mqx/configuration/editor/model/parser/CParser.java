package com.elnerix.mqx.configuration.editor.model.parser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.runtime.CoreException;

/**
 * Class responsible for creating ASTTranslationUnit object and delegating call
 * on getIncludeDirectives
 * 
 */
public class CParser {

	/**
	 * Create ASTTranslationUnit and call getIncludeDirectives.
	 * 
	 * @param fileContent
	 *            - content of file, which should be parsed
	 * @return includes - array of file include statements
	 */
	public IASTPreprocessorIncludeStatement[] getIncludes(String fileContent) {
		// Include directives are read only from this text, because parse() does not resolve
		// included files.
		IASTTranslationUnit unit = this.parse(fileContent);
		IASTPreprocessorIncludeStatement[] includes = unit != null ? unit.getIncludeDirectives() : new IASTPreprocessorIncludeStatement[0];
		return includes;
	}

	/**
	 * Create default ASTTranslationUnit object
	 * 
	 * @param fileContent
	 *            - content of file, which should be parsed
	 * @return ASTTranslationUnit object - default implementation.
	 */
	public IASTTranslationUnit getTranslationUnit(String fileContent) {
		return this.parse(fileContent);
	}

	/*
	 * Parses the content alone: included files are not resolved and no macros
	 * or include search paths are provided. Returns null if parsing fails.
	 */
	private IASTTranslationUnit parse(String fileContent) {
		IParserLogService log = new DefaultLogService();

		// The content is given an empty path, so the unit's locations carry no file name.
		FileContent content = FileContent.create("", fileContent.toCharArray()); //$NON-NLS-1$

		Map<String, String> macrosDefinitions = new HashMap<String, String>();
		String[] includeSearchPaths = new String[] {};

		IScannerInfo scanInfo = new ScannerInfo(macrosDefinitions, includeSearchPaths);

		// The empty provider makes every #include resolve to nothing, so the AST holds only
		// declarations from this text.
		IncludeFileContentProvider filesProvider = IncludeFileContentProvider.getEmptyFilesProvider();

		// use default GNU C++ programming language
		IASTTranslationUnit unit = null;

		try {
			// The null index and option value 0 mean the unit is built without an index and with
			// default options.
			unit = GPPLanguage.getDefault().getASTTranslationUnit(content, scanInfo, filesProvider, null, 0, log);
		} catch (CoreException e) {
		}

		// The result is null when CoreException was thrown; getIncludes then gives no includes.
		return unit;
	}

}
