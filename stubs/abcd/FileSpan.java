package abcd;

// Stand-in for the host's file position (abcd.FileSpan): a file and a selection in it, taken from
// the editor pager and given back to AppUi.restoreFileSpan.

public class FileSpan {

	public final String path;
	public final int start;
	public final int end;

	public FileSpan(String path, int start, int end) {
		this.path = path;
		this.start = start;
		this.end = end;
	}
}
