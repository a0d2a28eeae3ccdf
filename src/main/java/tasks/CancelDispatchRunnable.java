/*
 * Runs on a CancelSlot's executor and, holding that slot's lock, calls its cancel listener only if
 * clear() has not removed it since the dispatch was queued.
 */
package tasks;

final class CancelDispatchRunnable implements Runnable {

	final CancelSlot owner;

	CancelDispatchRunnable(CancelSlot owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		synchronized (CancelSlot.getLock(this.owner)) {
			CancelSlot owner = this.owner;
			if (CancelSlot.getListener(owner) != null) {
				CancelSlot.getListener(owner).onCanceled();
			}
		}
	}

}
