package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Holds posted runnables until runAll(), so a test can act between posting and running. */
final class RecordingExecutor implements Executor {

	final List<Runnable> posted = new ArrayList<>();

	@Override
	public void execute(Runnable command) {
		posted.add(command);
	}

	void runAll() {
		for (Runnable runnable : posted) {
			runnable.run();
		}
		posted.clear();
	}
}
