package transfer;

import app.util.TimedCancellable;

/**
 * A transfer that a StreamReader reports to: it can be cancelled and expires after its timeout.
 */
public abstract class TransferTask implements TimedCancellable {
}
