package com.briravex.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

/**
 * A shell process, su or sh, that runs commands one batch at a time.
 */
public class ShellProcess {
	public enum RootMode { ROOT_NEEDED, ROOT_NOT_NEEDED }

	/**
	 * Echoed on both streams after each batch, so the reader knows where its output ends.
	 */
	private static final String END_MARK = "--end-of-commands--";

	private final RootMode iRootMode;
	private ShellProcessExecutor iShellProcessExecutor = null;

	public ShellProcess(Context context, RootMode rootMode) { iRootMode = rootMode; }

	/**
	 * Starts the shell and answers whether it runs commands. A refused su ends without answering.
	 */
	public boolean connect() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(iRootMode == RootMode.ROOT_NEEDED ? "su" : "sh");
			ShellProcessExecutor executor = new ShellProcessExecutor(process);
			if (executor.execute("true")) {
				iShellProcessExecutor = executor;
				return true;
			}
		} catch (IOException e) {
			LogUtilities.show(this, e);
		}
		if (process != null) process.destroy();
		return false;
	}

	public ShellProcessExecutor getShellProcessExecutor() { return iShellProcessExecutor; }

	public static class ShellProcessExecutor {
		private final Writer iInput;
		private final BufferedReader iOutput, iError;
		private String iStandardOutput = null, iErrorOutput = null;

		ShellProcessExecutor(Process process) {
			iInput = new OutputStreamWriter(process.getOutputStream());
			iOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			iError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		}

		public boolean execute(String command) { return execute(Collections.singletonList(command)); }

		/**
		 * Runs the commands and waits for them. False only when the shell is gone; what the commands
		 * printed is in the standard and error outputs.
		 */
		public synchronized boolean execute(List<String> commands) {
			iStandardOutput = iErrorOutput = null;
			try {
				for (String command : commands) iInput.write(command + "\n");
				iInput.write("echo " + END_MARK + "; echo " + END_MARK + " >&2\n");
				iInput.flush();
				iStandardOutput = read(iOutput);
				String error = read(iError);
				iErrorOutput = error.isEmpty() ? null : error;
				return true;
			} catch (IOException e) {
				LogUtilities.show(this, e);
				return false;
			}
		}

		private static String read(BufferedReader reader) throws IOException {
			StringBuilder text = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Output without a last line break ends on the same line as the mark.
				if (line.endsWith(END_MARK)) return text.append(line, 0, line.length() - END_MARK.length()).toString().trim();
				text.append(line).append('\n');
			}
			throw new EOFException("The shell has ended");
		}

		public String getStandardOutput() { return iStandardOutput; }

		/**
		 * Null when the commands printed nothing on stderr.
		 */
		public String getErrorOutput() { return iErrorOutput; }
	}
}
