/*
 * Installed once through init(), which must run before any crash because uncaughtException reads
 * the stored application context. The single instance remembers the handler that was default
 * before it and calls it after the file is written, so the usual crash behaviour still follows.
 */
package com.p244860950.myapp.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to files/crash/<time>.txt, then hands the
 * exception on to the handler that was in place before.
 */
public class CrashHandlers implements Thread.UncaughtExceptionHandler {
	private static final CrashHandlers INSTANCE = new CrashHandlers();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static CrashHandlers getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// Skips a second install; otherwise previous would become this handler and pass each
		// exception back to itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		// Each crash gets its own file named by the millisecond clock; a failure to write is
		// printed and the exception is still passed on.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
			ex.printStackTrace(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
