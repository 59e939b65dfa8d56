/*
 * Implements D8's DiagnosticsHandler by printing each diagnostic as "level: origin: message" to
 * one PrintStream, which the merger's own lines share.
 */
package com.s1243808733.aide.functions.r8merger;

import com.android.tools.r8.Diagnostic;
import com.android.tools.r8.DiagnosticsHandler;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes D8's messages, and the lines the merger adds, to a log (the project's d8_merger.log).
 */
public class R8Log implements DiagnosticsHandler {

	private final PrintStream out;

	public R8Log(OutputStream out) {
		// Autoflush is on, so each line reaches the stream even if D8 later throws.
		this.out = new PrintStream(out, true);
	}

	public void println(String line) {
		out.println(line);
	}

	@Override
	public void error(Diagnostic diagnostic) {
		print("error", diagnostic);
	}

	@Override
	public void warning(Diagnostic diagnostic) {
		print("warning", diagnostic);
	}

	@Override
	public void info(Diagnostic diagnostic) {
		print("info", diagnostic);
	}

	private void print(String level, Diagnostic diagnostic) {
		out.println(level + ": " + diagnostic.getOrigin() + ": " + diagnostic.getDiagnosticMessage());
	}

	/**
	 * Also closes the stream passed to the constructor.
	 */
	public void close() {
		out.close();
	}
}
