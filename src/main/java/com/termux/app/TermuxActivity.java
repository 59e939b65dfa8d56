package com.termux.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.app.base.BaseActivity;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The program's terminal: a shell in the current project's folder (the app's files folder when no
 * project is open). With a command it runs "sh -c command"; without one it runs a shell that reads
 * the lines typed in the input field. The output (stdout and stderr) is shown as it comes.
 */
public class TermuxActivity extends BaseActivity {

	public static final String EXTRA_CMD = "cmd";

	private TextView mOutput;
	private ScrollView mScroll;
	private EditText mInput;
	private Process mProcess;
	private OutputStream mStdin;

	/**
	 * Opens the terminal; a null cmd opens a shell that takes typed lines.
	 */
	public static void start(Activity activity, String cmd) {
		activity.startActivity(new Intent(activity, TermuxActivity.class).putExtra(EXTRA_CMD, cmd));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cmd = getIntent().getStringExtra(EXTRA_CMD);
		setTitle(cmd != null ? cmd : (Utils.isCN() ? "终端" : "Terminal"));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mOutput = new TextView(this);
		mOutput.setTypeface(Typeface.MONOSPACE);
		mOutput.setTextIsSelectable(true);
		mOutput.setPadding(Utils.dp2px(8), Utils.dp2px(8), Utils.dp2px(8), Utils.dp2px(8));
		mScroll = new ScrollView(this);
		mScroll.addView(mOutput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(mScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mInput = new EditText(this);
		mInput.setTypeface(Typeface.MONOSPACE);
		mInput.setSingleLine(true);
		mInput.setHint(Utils.isCN() ? "输入命令" : "Type a command");
		mInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mInput.setOnEditorActionListener(new InputListener());
		layout.addView(mInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(layout);

		startShell(cmd);
	}

	private void startShell(String cmd) {
		File dir = ProjectUtils.getCurrentProject();
		if (dir == null || !dir.isDirectory()) {
			dir = getFilesDir();
		}
		ProcessBuilder pb = cmd != null ? new ProcessBuilder("sh", "-c", cmd) : new ProcessBuilder("sh");
		pb.directory(dir);
		pb.redirectErrorStream(true);
		// The tools the main screen installs (busybox and its applets) come first.
		Map<String, String> env = pb.environment();
		File bin = new File(getFilesDir(), "usr/bin");
		env.put("PATH", bin + File.pathSeparator + new File(bin, "applets") + File.pathSeparator + env.get("PATH"));
		try {
			mProcess = pb.start();
		} catch (IOException e) {
			LogUtils.e(e);
			append(e.toString() + "\n");
			mInput.setEnabled(false);
			return;
		}
		mStdin = mProcess.getOutputStream();
		new Thread(new OutputReader(mProcess), "terminal-output").start();
	}

	private void append(final CharSequence text) {
		mOutput.append(text);
		mScroll.post(new Runnable() {
				@Override
				public void run() {
					mScroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProcess != null) {
			mProcess.destroy();
		}
	}

	/**
	 * Sends the typed line to the shell, and shows it after a "$ ".
	 */
	class InputListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			String line = mInput.getText().toString();
			mInput.setText("");
			append("$ " + line + "\n");
			try {
				mStdin.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				mStdin.flush();
			} catch (IOException e) {
				append(e.toString() + "\n");
			}
			return true;
		}
	}

	/**
	 * Reads the process output on its own thread and hands each piece to the screen; when the
	 * process ends, shows its exit code and closes the input.
	 */
	class OutputReader implements Runnable {

		private final Process process;

		OutputReader(Process process) {
			this.process = process;
		}

		@Override
		public void run() {
			try {
				Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
				char[] buf = new char[4096];
				int n;
				while ((n = reader.read(buf)) != -1) {
					final String text = new String(buf, 0, n);
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								append(text);
							}
						});
				}
				final int code = process.waitFor();
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							append(String.format(Utils.isCN() ? "\n[进程已结束 (%d)]\n" : "\n[Process completed (code %d)]\n", code));
							mInput.setEnabled(false);
						}
					});
			} catch (IOException | InterruptedException e) {
				LogUtils.e(e);
			}
		}
	}
}
