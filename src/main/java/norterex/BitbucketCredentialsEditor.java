/*
 * Builds an account form inside a caller's composite, checks each field when a
 * CheckingEditorRegistry asks, and copies values between the form and StashSettings. createControl
 * must run first, because it and createCertificateSection are the only places that create the
 * field objects every other method dereferences. loadSettings fills the form from settings;
 * validate checks it and then calls saveSettings, which writes everything except the two
 * passwords. Passwords are instead pushed into CredentialStore objects by checkCredentialsAndRun.
 * It starts a chain of ChangeSink callbacks that read the password fields back through
 * package-private access and end by running the caller's Runnable.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Represents the UI controls for the user credentials and allows checking them and remembering them.
 *
 */
public final class BitbucketCredentialsEditor implements EditorChecker, HostingAccountPanel {
  /**
   * Handed to the certificate file field so its chooser has a dialog parent; the constructor
   * rejects null.
   */
  private final DialogParent context;
  private TagNameField accountField;
  /**
   * Package-private, like certPasswordField, because the ChangeSink callback classes read its
   * value when they store passwords.
   */
  TrimmedTextField passwordField;
  private TextEntryField serverUrlField;
  private CheckboxField sshCheckbox;
  private CheckboxField sslCheckbox;
  private FilePathField certificateField;
  TrimmedTextField certPasswordField;
  /**
   * Certificate password store taken from the last loaded settings; it is null when those settings
   * had no certificate file.
   */
  private CredentialStore pendingTask;

  public BitbucketCredentialsEditor(@NotNull DialogParent context) {
    if( context == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      this.context = context;
    }
  }

  /**
   * Each call checks only the editor passed in, matched by identity against the fields. Any editor
   * not matched by the first three branches gets the certificate file check, and only while the
   * SSL checkbox is ticked. That includes either checkbox, the certificate text field and the
   * certificate password field; with the box unticked those editors always pass. A missing path
   * and a path naming a directory both fail, since File.isFile is false for each.
   */
  @Override
  public void checkEditor( @NotNull CheckableEditor editor ) throws ValidationException2 {
    if( editor == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( editor == this.accountField ) {
      if( this.accountField.getTextOrNull() == null ) {
        throw new ValidationException2( "Please enter your account (login)." );
      }
    } else if( editor == this.passwordField ) {
      // A password field that reports no text passes, so leaving it empty is allowed; the error is
      // raised only when hasNoText is false and getTextOrNull still yields null.
      if( !this.passwordField.hasNoText() && this.passwordField.getTextOrNull() == null ) {
        throw new ValidationException2( "Please enter your password." );
      }
    } else if( editor == this.serverUrlField ) {
      if( this.serverUrlField.getTextOrNull() == null ) {
        throw new ValidationException2( "Please enter the root URL of your Bitbucket server." );
      }
    } else if( this.sslCheckbox.isChecked() ) {
      File file = this.certificateField.getFile();
      if( file == null || !file.isFile() ) {
        throw new ValidationException2( "Please specify the SSL client certificate file." );
      }
    }

  }

  /**
   * Needs the fields from createControl. A stored password is never copied into a field; each
   * password field is only reset to blank or set to null.
   */
  public void loadSettings( @NotNull StashSettings settings ) {
    if( settings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      this.accountField.setValue( settings.getAccount() );
      if( settings.hasPassword() ) {
        this.passwordField.resetToBlank();
      } else {
        this.passwordField.setValue( ( String ) null );
      }

      RemoteLocation rootUrl = settings.getRootUrl();
      this.serverUrlField.setValue( rootUrl.toString() );
      this.sshCheckbox.setChecked( settings.isUseSshUrl() );
      File file = settings.getSslClientCertificate();
      // The SSL checkbox is ticked exactly when the settings hold a certificate file, and the
      // certificate password store is fetched only in that case.
      this.sslCheckbox.setChecked( file != null );
      this.certificateField.setFile( file );
      this.pendingTask = file != null
          ? settings.getSslClientCertificatePassword()
          : null;
      // By operator precedence this reads null || (!enabled && !locked). No store, or a store that
      // is neither enabled nor locked, clears the field with null; an enabled or locked store
      // resets it to blank instead.
      if( this.pendingTask == null || !this.pendingTask.isEnabled() && !this.pendingTask.isLocked() ) {
        this.certPasswordField.setValue( ( String ) null );
      } else {
        this.certPasswordField.resetToBlank();
      }

    }
  }

  /**
   * Lays out a three-column grid: column 0 scaled by the hint, then a padding column and a growing
   * column. Account, password and server URL each get a fixed row at column 0. The checkboxes and
   * the certificate section span all three columns, with a section gap row before each checkbox.
   */
  @Override
  @NotNull
  public Control createControl( @NotNull ItemGroup hint, @NotNull Composite composite ) {
    if( hint == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( composite == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
    } else {
      Composite composite2 = WidgetFactory.createOutlinedComposite( composite );
      this.accountField = new TagNameField( "Account", composite2 );
      this.passwordField = new TrimmedTextField( "Password", composite2 );
      this.serverUrlField = new TextEntryField( "Server URL", false, composite2 );
      this.sshCheckbox = new CheckboxField( "Use SSH instead of HTTPS to access repositories", composite2 );
      this.sslCheckbox = new CheckboxField( "Use SSL client certificates (usually not required)", composite2 );
      final Composite c4 = this.createCertificateSection( composite2 );
      // Starts hidden; the listener then sets visibility to match the SSL checkbox on each event
      // it receives.
      c4.setVisible( false );
      this.sslCheckbox.addListener( ( eventlistener ) -> {
        c4.setVisible( this.sslCheckbox.isChecked() );
      } );
      GridLayoutHelper builder = GridLayoutHelper.createGrid( composite2 );
      builder.addColumnScaled( 0, hint );
      builder.addColumnPadding();
      builder.addColumnGrow();
      builder.placeItem( this.accountField, builder.addRowFixed(), 0 );
      builder.addColumnFixed();
      builder.placeItem( this.passwordField, builder.addRowFixed(), 0 );
      builder.addColumnFixed();
      builder.placeItem( this.serverUrlField, builder.addRowFixed(), 0 );
      builder.addSectionGapRow();
      builder.placeEntrySpan( this.sshCheckbox, builder.addRowFixed(), 0, 1, 3 );
      builder.addSectionGapRow();
      builder.placeSpan( this.sslCheckbox.getControl(), builder.addRowFixed(), 0, 1, 3 );
      builder.addColumnFixed();
      builder.placeSpan( c4, builder.addRowFixed(), 0, 1, 3 );
      if( composite2 == null ) {
        throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
      } else {
        return composite2;
      }
    }
  }

  /**
   * Applies the MnemonicAssigner to all seven fields, so it must follow createControl or it hits
   * null fields.
   */
  @Override
  public void setFilter( @NotNull MnemonicAssigner filter ) {
    if( filter == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      this.accountField.applyStyle( filter );
      this.passwordField.applyStyle( filter );
      this.serverUrlField.applyStyle( filter );
      this.sshCheckbox.applyStyle( filter );
      this.sslCheckbox.applyStyle( filter );
      this.certificateField.applyStyle( filter );
      this.certPasswordField.applyStyle( filter );
    }
  }

  /**
   * Account and password go through checkEditor, and a ValidationException2 is wrapped into a
   * UserException that points at the failing field and adds a hint. The URL is checked last.
   * Settings are saved only after every check passes, so the first failure leaves them untouched.
   */
  public void validate( @NotNull StashSettings settings ) throws UserException {
    if( settings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      try {
        this.checkEditor( this.accountField );
      } catch( ValidationException2 ex ) {
        throw new UserException( this.accountField, ex.getMessage(), "If you don't have a Bitbucket Server account yet, contact your Administrator." );
      }

      try {
        this.checkEditor( this.passwordField );
      } catch( ValidationException2 ex ) {
        throw new UserException( this.passwordField, ex.getMessage(), "Enter the password to access Bitbucket Server." );
      }

      // Accepted only when the scheme is one or more ASCII letters and the host is non-empty. For
      // example a scheme git+ssh fails on the plus sign, and a null scheme becomes the empty
      // string through nullToEmpty and fails too.
      RemoteLocation url = RemoteLocation.parse( this.serverUrlField.getRequiredText() );
      if( TextUtils.nullToEmpty( url.getScheme() ).matches( "[a-zA-Z]+" ) && !TextUtils.isNullOrEmpty( url.getHost( false ) ) ) {
        this.saveSettings( settings );
      } else {
        throw new UserException( this.serverUrlField, "The entered Server URL is invalid.", "Please check whether it is really correct and no part missing or duplicated." );
      }
    }
  }

  /**
   * Writes account, root URL, the SSH flag and the certificate file; neither password is written
   * here.
   */
  public void saveSettings( @NotNull StashSettings settings ) {
    if( settings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      settings.setAccount( this.accountField.getTextOrNull() );
      settings.setRootUrl( RemoteLocation.parse( this.serverUrlField.getRequiredText() ) );
      settings.setUseSshUrl( this.sshCheckbox.isChecked() );
      // An unticked SSL checkbox stores null, so a file still shown in the hidden certificate
      // section is not kept.
      settings.setSslClientCertificate( this.sslCheckbox.isChecked()
          ? this.certificateField.getFile()
          : null );
    }
  }

  /**
   * Chooses one of three paths from which password fields hold text. With neither, onSuccess runs
   * at once. With only the certificate password, its store gets the value through
   * AuthenticatedPushAction and then AuthenticatedPushDone. With an account password, the
   * connection store goes first through CertificatePushAction, and CertificateCheckDone chains on
   * to the certificate store only if that field also has text. In the chained paths onSuccess is
   * run from the last callback's onSuccess.
   */
  public void checkCredentialsAndRun( final StashSettings connectionData, Hunk indicator, final Runnable onSuccess ) {
    if( this.passwordField.hasNoText() ) {
      if( this.certPasswordField.hasNoText() ) {
        onSuccess.run();
      } else {
        final CredentialStore task = connectionData.getSslClientCertificatePassword();
        task.storePassword( indicator, new AuthenticatedPushAction(this, task, indicator, onSuccess));
      }
    } else {
      // connectionData travels with the action so CertificateCheckDone can later fetch the
      // certificate password store from the same settings.
      final CredentialStore task = connectionData.getConnection();
      task.storePassword( indicator, new CertificatePushAction(this, task, indicator, onSuccess, connectionData));
    }
  }

  /**
   * Registers six editors with this object as their checker; the SSH checkbox is not registered.
   * The certificate field is registered through its inner text field, which matches none of the
   * first three branches of checkEditor, so it gets the certificate file check.
   */
  @Override
  public void setListener( @NotNull CheckingEditorRegistry listener ) {
    if( listener == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      listener.registerCheckingEditor( this.accountField, this );
      listener.registerCheckingEditor( this.passwordField, this );
      listener.registerCheckingEditor( this.serverUrlField, this );
      listener.registerCheckingEditor( this.sslCheckbox, this );
      listener.registerCheckingEditor( this.certificateField.getField(), this );
      listener.registerCheckingEditor( this.certPasswordField, this );
    }
  }

  /**
   * Creates the certificate file field and the certificate password field on a six-column grid:
   * spacing, scaled, padding, growing, padding, scaled. The heading label spans all six columns.
   * The file field sits in column 1 with its companion composite in column 5 on the same row, and
   * the password spans columns 1 to 3.
   */
  private Composite createCertificateSection( Composite parent ) {
    Composite composite = WidgetFactory.createOutlinedComposite( parent );
    String s = "Select Private Key File";
    // No file filter is set; the same string serves as the FileExistenceValidator text and the
    // chooser title.
    final FileChooser chooser = FileChooser.open( ( FileFilter ) null, new FileExistenceValidator( s ), s );
    this.certificateField = FilePathField.createTextField( "Client Certificate", chooser, this.context, composite );
    this.certPasswordField = new TrimmedTextField( "Certificate Password", composite );
    GridLayoutHelper builder = GridLayoutHelper.createGrid( composite );
    builder.addColumnSpacing();
    builder.addColumnScaled();
    builder.addColumnPadding();
    builder.addColumnGrow();
    builder.addColumnPadding();
    builder.addColumnScaled();
    builder.placeLabel( "Optional SSL configuration", builder.addRowFixed(), 0, 1, 6 );
    builder.addColumnFixed();
    int i = builder.addRowFixed();
    builder.placeItem( this.certificateField.getField(), i, 1 );
    builder.place( this.certificateField.getComposite(), i, 5 );
    builder.addColumnFixed();
    builder.placeItemSpan( this.certPasswordField, builder.addRowFixed(), 1, 1, 3 );
    return composite;
  }

  /**
   * Casts to StashSettings, so any other Configuration type raises ClassCastException before any
   * field is read.
   */
  @Override
  public void openAccount( Configuration configuration, Hunk options, Runnable runnable ) {
    checkCredentialsAndRun( ( StashSettings ) configuration, options, runnable );
  }

  /**
   * Fills the form from the configuration through loadSettings.
   */
  @Override
  public void delete( @NotNull Configuration configuration ) {
    if( configuration == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      loadSettings( ( StashSettings ) configuration );
    }
  }

  /**
   * Writes the form into the configuration through saveSettings, with no validation.
   */
  @Override
  public void edit( @NotNull Configuration configuration ) {
    if( configuration == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      saveSettings( ( StashSettings ) configuration );
    }
  }

  /**
   * Runs the full validate path, so a form that passes is also saved into the configuration.
   */
  @Override
  public void authenticate( @NotNull Configuration configuration ) throws UserException {
    if( configuration == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      validate((StashSettings) configuration);
    }
  }
}
