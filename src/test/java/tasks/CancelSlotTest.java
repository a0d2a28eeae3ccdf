/*
 * Tests that CancelSlot hands only cancelled tasks to its listener, through the executor, and that
 * clear() stops a dispatch that was posted but has not yet run. RecordingExecutor holds posted
 * work until runAll().
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;

public class CancelSlotTest {

	private final RecordingExecutor executor = new RecordingExecutor();
	private final int[] heard = {0};
	/**
	 * The listener only counts its calls in heard[0].
	 */
	private final CancelSlot<String> slot = new CancelSlot<>(executor, () -> heard[0]++);

	@Test
	public void cancelPostsAndListenerHearsIt() {
		slot.onComplete(Tasks.<String>forCanceled());
		executor.runAll();
		assertEquals(1, heard[0]);
	}

	@Test
	public void successAndFailureAreNotPosted() {
		slot.onComplete(Tasks.forResult("r"));
		slot.onComplete(Tasks.<String>forException(new Exception()));
		assertTrue(executor.posted.isEmpty());
	}

	@Test
	public void clearStopsPendingDispatch() {
		slot.onComplete(Tasks.<String>forCanceled());
		// The runnable is already posted here, so clear must make it skip the listener when runAll
		// later runs it.
		slot.clear();
		executor.runAll();
		assertEquals(0, heard[0]);
	}
}
