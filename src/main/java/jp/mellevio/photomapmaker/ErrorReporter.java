/*
 * Saves the stack trace of an uncaught exception to a fixed file in the app's private files
 * directory, then passes the exception on to the handler that was installed before. On a later
 * start, bugreport reads that file, deletes it and shows a dialog whose positive button shares the
 * trace as plain text through a chooser. The file is the only state the two halves share, so setup
 * has to run before a crash for bugreport to find anything.
 */
package jp.mellevio.photomapmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

// 異常終了時のスタックトレースを保存し、次回起動時に送信を促す

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static final String TRACE_FILE = "bug.txt";
	private final File traceFile;
	private final Thread.UncaughtExceptionHandler previous;

	private ErrorReporter(Context context, Thread.UncaughtExceptionHandler previous) {
		this.traceFile = new File(context.getFilesDir(), TRACE_FILE);
		this.previous = previous;
	}

	/**
	 * Keeps the trace of an uncaught exception, then hands it to the handler that was there
	 * before. A later call replaces the reporter rather than chaining a second one.
	 */
	public static void setup(Context context) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The constructor is private and only setup builds reporters, so a reporter's previous is
		// never itself a reporter, and unwrapping one level is enough.
		if (previous instanceof ErrorReporter) {
			previous = ((ErrorReporter) previous).previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(context.getApplicationContext(), previous));
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileOutputStream truncates, so only the latest crash is kept; the trace is written
			// before forwarding because the previous handler may end the process.
			PrintStream out = new PrintStream(new FileOutputStream(traceFile));
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	/**
	 * Offers to send a kept trace; the trace is removed either way, so it is offered once.
	 */
	public static void bugreport(final Context context) {
		final File file = new File(context.getFilesDir(), TRACE_FILE);
		if (!file.exists()) {
			return;
		}
		final String trace;
		try {
			FileInputStream in = new FileInputStream(file);
			// One read fills the buffer; Math.max turns a -1 result into an empty trace.
			byte[] data = new byte[(int) file.length()];
			int n = in.read(data);
			in.close();
			trace = new String(data, 0, Math.max(n, 0));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			// Deleting in finally means even an unreadable file is offered at most once.
			file.delete();
		}
		new AlertDialog.Builder(context)
		.setTitle(R.string.bug_report)
		.setMessage(R.string.bug_report_message)
		.setPositiveButton(R.string.bug_report_positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.bug_report));
				intent.putExtra(Intent.EXTRA_TEXT, trace);
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.bug_report)));
			}
		})
		.setNegativeButton(R.string.bug_report_negative_button, null)
		.show();
	}
}
