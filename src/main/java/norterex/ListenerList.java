package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The listeners of a model or view, in the order they were added. Listeners may be added and
 * removed while an event is delivered; that delivery still goes to the listeners registered when
 * it started.
 * <p>
 * {@link DateChangeListener}s hear {@link #fire(Object)}; {@link FileItemChangeListener}s hear the
 * refreshes of the file models handed to {@link #accept(FileModel)}, until
 * {@link #acceptEnd(FileModel)}.
 */
public class ListenerList<T> {

	private final List<T> listeners = new CopyOnWriteArrayList<>();

	public ListenerList() {
	}

	public void add(@NotNull T listener) {
		listeners.add(listener);
	}

	public void addListener(@NotNull T listener) {
		add(listener);
	}

	public void remove(@NotNull Object listener) {
		listeners.remove(listener);
	}

	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	/**
	 * Tells every {@link DateChangeListener} that {@code source} has changed.
	 */
	@SuppressWarnings("unchecked")
	public void fire(@NotNull Object source) {
		for (T listener : listeners) {
			if (listener instanceof DateChangeListener) {
				((DateChangeListener<Object>) listener).notifyChanged(source);
			}
		}
	}

	/**
	 * Same as {@link #fire(Object)}.
	 */
	public void fireChanged(@NotNull Object source) {
		fire(source);
	}

	/**
	 * Passes the refreshes of the file model on to every {@link FileItemChangeListener}, also to those
	 * added later.
	 */
	public void accept(@NotNull FileModel model) {
		model.addListener(forwarder);
	}

	/**
	 * Stops passing on the refreshes of the file model.
	 */
	public void acceptEnd(@NotNull FileModel model) {
		model.removeListener(forwarder);
	}

	/**
	 * Registered on the accepted file models; hands each event to the listeners of the moment.
	 */
	private final ItemChangeListener forwarder = new ItemChangeListener() {
		@Override
		public void onFileChanged(@NotNull FileModel fileModel, boolean fullRefresh) {
			for (T listener : listeners) {
				if (listener instanceof FileItemChangeListener) {
					((FileItemChangeListener) listener).onFileChanged(fileModel, fullRefresh);
				}
			}
		}

		@Override
		public void onItemChanged(@NotNull TreeController itemController, boolean fullRefresh) {
			for (T listener : listeners) {
				if (listener instanceof FileItemChangeListener) {
					((FileItemChangeListener) listener).onItemChanged(itemController, fullRefresh);
				}
			}
		}

		@Override
		public void onItemUpdated(@NotNull TreeController itemController, boolean changed) {
			for (T listener : listeners) {
				if (listener instanceof ItemChangeListener) {
					((ItemChangeListener) listener).onItemUpdated(itemController, changed);
				}
			}
		}
	};
}
