/*
 * Base for the typed low-level properties. It holds the key, description, read-only and override
 * flags and the dependency key list, and declares the value contract the subclasses fill in.
 * applyToSystem is how a changed value reaches the running VM's system properties.
 */
package norterex;

import java.util.List;

public abstract class Property {

		final String key;
		private final String description;
		private final boolean readOnly;
		/**
		 * Starts with the property's own key, followed by further keys. Subclasses walk it to
		 * derive the current value, and PropertyRegistry.save removes the further keys from the
		 * file.
		 */
		final List dependencies;

		private final boolean vmOverride;

		/**
		 * Text form used when writing to system properties and to the saved file.
		 */
		public abstract String valueString();

		/**
		 * True when the current value differs from the definition's default.
		 */
		public abstract boolean isChanged();

		/** {@link PropertyRegistry#snapshot()} */
		abstract void saveValue();
		/** {@link PropertyRegistry#collectChangeState} */
		abstract boolean hasUnsavedChange();

		protected Property(String aKey, String desc, boolean ro, List deps
			, boolean aIsOverride ) {
			this.key= aKey;
			this.description= desc;
			this.readOnly= ro;
			this.dependencies= deps;
			this.vmOverride= aIsOverride;
		}

		public String getKey() {
			return this.key;
		}

		/**
		 * Subclasses may format differently for display; the stored form stays valueString.
		 */
		public String getDisplayValue() {
			return this.valueString();
		}

		public boolean isReadOnly() {
			return this.readOnly;
		}

		public boolean isVmOverride() {
			return this.vmOverride;
		}

		/** Returns true if the flag is set; otherwise copies the value into the system properties unless read-only. */
		public boolean applyToSystem() {
			if (this.vmOverride) {
				return true;
			}

			// The value is written under the prefixed name; a read-only property is left untouched
			// but still reports false.
			String prefixedKey= PropertyRegistry.toVmKey(this.key);
			if (!this.readOnly) {
				String tmp = valueString();
				System.getProperties().put(prefixedKey, tmp);
			}
			return false;
		}

		public String getDescription() {
			return this.description;
		}

		@Override
		public String toString() {
			return this.key;
		}
	}
