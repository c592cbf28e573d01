/*
 * On confirmation, passes the owning dialog's pendingPull, read at that moment, to the consumer.
 */
package norterex;

final class DeliverResultTask extends ConfirmOrDeclineAction {
	final ObjectConsumer consumer;
	final PullDialog2 pull;

	DeliverResultTask(ObjectConsumer consumer, PullDialog2 pull) {
		this.consumer = consumer;
		this.pull = pull;
	}

	@Override
	protected void onConfirmed() {
		this.consumer.consume(this.pull.pendingPull);
	}
}
