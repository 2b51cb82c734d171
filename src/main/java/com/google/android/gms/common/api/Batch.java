/*
 * Groups several pending results into one pending result whose outcome is settled by
 * CompletionCallback. Under the lock on f, each callback records flags d and c from its status and
 * counts a down. At zero it either cancels the batch alone or delivers a BatchResult with status
 * code 13 if c is set, else Status.a.
 */
package com.google.android.gms.common.api;

public final class Batch extends AbstractPendingResult {
    boolean d;
    boolean c;
    Object f;
    int a;
    PendingResult<?>[] e;

    protected Batch() {
        super(null);
    }

    public BatchResult a(Status status) {
        return new BatchResult(status, this.e);
    }
    
    @Override
    public Result b(Status status) {
        return this.a(status);
    }
    
    @Override
    public void cancel() {
        super.cancel();
        // The batch cancels itself first, then each batched result; the completion callback calls
        // cancelBatchOnly to cancel without this loop.
        for (PendingResult<?> pendingResult : this.e) {
            pendingResult.cancel();
        }
    }

    // Lets CompletionCallback run the inherited cancel without cancelling the batched results again.
    private void cancelBatchOnly() {
        super.cancel();
    }

    static class CompletionCallback
    implements PendingResult$BatchCallback {
        Batch batch;

        @Override
        public void a(Status status) {
            synchronized (this.batch.f) {
                if (this.batch.b()) {
                    return;
                }
                if (status.f()) {
                    this.batch.d = true;
                } else if (!status.e()) {
                    this.batch.c = true;
                }
                // Example: with a at 3, the third call to reach this line drops it to 0 and
                // settles the batch, while the earlier calls only record flags.
                this.batch.a = this.batch.a - 1;
                if (this.batch.a == 0) {
                    // d outranks c, so once any status set d the batch is cancelled and no
                    // BatchResult is delivered.
                    if (this.batch.d) {
                        this.batch.cancelBatchOnly();
                        return;
                    }
                    Status batchStatus = this.batch.c ? new Status(13) : Status.a;
                    this.batch.a(new BatchResult(batchStatus, this.batch.e));
                }
                return;
            }
        }
    }
}
