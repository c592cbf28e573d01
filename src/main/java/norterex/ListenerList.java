package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The listeners of a model or view, in the order they were added. Listeners may be added and
 * removed while an event is delivered; that delivery still goes to the listeners registered when
 * it started.
 * <p>
 * {@link DateChangeListener}s hear {@link #fire(Object)}; {@link ChangeListener11}s hear of the
 * file models handed to {@link #accept(FileModel)} and {@link #acceptEnd(FileModel)}.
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
	 * Tells every {@link ChangeListener11} that the file model has been added; its flag is
	 * {@code true}.
	 */
	public void accept(@NotNull FileModel model) {
		notifyFileModel(model, true);
	}

	/**
	 * Tells every {@link ChangeListener11} that the file model has been removed; its flag is
	 * {@code false}.
	 */
	public void acceptEnd(@NotNull FileModel model) {
		notifyFileModel(model, false);
	}

	private void notifyFileModel(@NotNull FileModel model, boolean added) {
		for (T listener : listeners) {
			if (listener instanceof ChangeListener11) {
				((ChangeListener11) listener).onFileChanged(model, added);
			}
		}
	}
}
