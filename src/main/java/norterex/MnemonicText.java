/*
 * Converts between a label with an ampersand-marked mnemonic and its parts: text, mnemonic
 * character and position, and a description after a tab. parse splits a display string into these
 * fields. toDisplayString rebuilds one, doubling literal ampersands and putting a single ampersand
 * before the mnemonic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MnemonicText {
	public static String escapeAmpersands( String str ) {
		StringBuilder sb = new StringBuilder();
		appendEscaped( str, -1, sb );
		return sb.toString();
	}

	@NotNull
	public String getText() {
		return this.text;
	}

	public void setText( @NotNull String text ) {
		this.text = text;
	}

	public void setDescription( @NotNull String description ) {
		this.description = description;
	}

	public char getMnemonic() {
		return this.mnemonic;
	}

	public void setMnemonic( char mnemonic ) {
		this.mnemonic = mnemonic;
	}

	public void setMnemonicIndex( int mnemonicIndex ) {
		this.mnemonicIndex = mnemonicIndex;
	}

	public String toDisplayString() {
		// The stored index wins when its character matches the mnemonic case-insensitively.
		// Otherwise the first matching character is used, or none if there is no match. Example:
		// text "Save & Exit", mnemonic 'x' and index -1 give "Save && E&xit".
		int effectiveMnemonicIndex = -1;
		if( this.mnemonic != 0 ) {
			char upperMnemonic = Character.toUpperCase( this.mnemonic );
			if( this.mnemonicIndex >= 0 && this.mnemonicIndex < this.text.length() && upperMnemonic == Character.toUpperCase( this.text.charAt( this.mnemonicIndex ) ) ) {
				effectiveMnemonicIndex = this.mnemonicIndex;
			} else {
				for( int i = 0; i < this.text.length(); ++i ) {
					if( Character.toUpperCase( this.text.charAt( i ) ) == upperMnemonic ) {
						effectiveMnemonicIndex = i;
						break;
					}
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		appendEscaped( this.text, effectiveMnemonicIndex, sb );
		if( this.description.length() > 0 ) {
			sb.append( '\t' );
			sb.append( this.description );
		}

		return sb.toString();
	}

	public void parse( @NotNull String displayString ) {
		int tabPos = displayString.indexOf( '\t' );
		if( tabPos >= 0 ) {
			this.description = displayString.substring( tabPos + 1 );
			displayString = displayString.substring( 0, tabPos );
		} else {
			this.description = "";
		}

		// Example: "&Open\tCtrl+O" gives text "Open", mnemonic 'O', index 0 and description
		// "Ctrl+O", while "A&&B" gives "A&B". If several characters are marked the last wins, and
		// a trailing single ampersand is dropped.
		this.mnemonic = 0;
		this.mnemonicIndex = -1;
		StringBuilder sb = new StringBuilder( displayString.length() );
		boolean mnemonicEscaped = false;

		for( int i = 0; i < displayString.length(); ++i ) {
			char ch = displayString.charAt( i );
			if( ch != '&' ) {
				if( mnemonicEscaped ) {
					this.mnemonic = ch;
					// The index counts positions in the unescaped text, so ampersand markers are
					// not included.
					this.mnemonicIndex = sb.length();
				}

				mnemonicEscaped = false;
				sb.append( ch );
			} else if( !mnemonicEscaped ) {
				mnemonicEscaped = true;
			} else {
				// a doubled ampersand stands for a literal one
				mnemonicEscaped = false;
				sb.append( ch );
			}
		}

		this.text = sb.toString();
	}

	/**
	 * A specialIndex of -1 marks nothing, which escapeAmpersands uses so that it only doubles
	 * ampersands.
	 */
	private static void appendEscaped( String str, int specialIndex, StringBuilder sb ) {
		for( int i = 0; i < str.length(); ++i ) {
			char ch = str.charAt( i );
			if( ch == 38 ) {
				sb.append( '&' );
			}

			if( i == specialIndex ) {
				sb.append( '&' );
			}

			sb.append( ch );
		}

	}

	private String text = "";
	private String description = "";
	/**
	 * Zero means no mnemonic.
	 */
	private char mnemonic;
	private int mnemonicIndex = -1;
}
