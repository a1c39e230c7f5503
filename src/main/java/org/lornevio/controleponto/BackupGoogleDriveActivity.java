/*
 * Backs up the app's SQLite database file to Google Drive and restores it from there, on a screen
 * that shows the chosen account, the last backup time and a status message. The backup button and
 * the yes button of the restore dialog set Acao and call realizarAcaoGoogleGrive. That method
 * checks Google Play services, looks up the account named by getContaGoogleDrive, and then opens
 * the account picker, builds the Drive client through RetrieveServiceDriveAsyncTask, or starts the
 * upload or download on a new thread. The picker and consent screens answer through
 * onActivityResult, which starts the client task again. Its onPostExecute calls
 * realizarAcaoGoogleGrive once more with the current Acao. Worker threads change views only
 * through habilitarControle and textoControle, which post to the UI thread.
 */
package org.lornevio.controleponto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BackupGoogleDriveActivity  extends GenericActivity {
	/**
	 * Built on this activity's credential, so it follows the account chosen on this screen.
	 * RetrieveServiceDriveAsyncTask builds it only while it is null.
	 */
	private Drive mServiceDrive;
	/**
	 * OAuth2 credential for the Drive scope, created in onCreate; the picker intent comes from it,
	 * and the account name set on it decides which account the Drive client acts for.
	 */
	private GoogleAccountCredential mCredential;
	public static final String[] ACCOUNT_TYPE = new String[] {"com.google"};
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * account picker, 2 for the consent screen.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;
    static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    private final List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/drive");
    private final String TAG = "MAIN";
    /**
     * Drive title of the backup, set in onCreate; used both to search for an existing backup and
     * to name a new one.
     */
    private String nomeArquivoBackup;
    Button btnBackup; 
    Button btnRestore;
    
    TextView txtValorConta;
    TextView txtValorMensagem;
    TextView txtValorDataUltimoBackup;
    TextView txtValorData;
    
    Button btnLerData;
    Button btnGravarData;
    
    /**
     * Built once at the end of onCreate; the restore button only shows it, and only its yes button
     * starts a restore.
     */
    private AlertDialog ConfirmacaoRestauracao;
    
	/**
	 * Values stored in Acao so the chosen operation survives the trips through the account picker,
	 * the consent screen and the client build.
	 */
	public class ACAO
	{
		public static final int BACKUP = 1;
		public static final int RESTORE = 2;
	}
    
    private int Acao = 0; // Ação a executar no Google Drive: ACAO.BACKUP ou ACAO.RESTORE
    
    /**
     * The credential and dialog are created here, before any listener can fire, because the
     * account text, both buttons and the dialog all reach code that uses them.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_google_drive);
		
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		List<String> scopes = new ArrayList<String>();
		scopes.add("https://www.googleapis.com/auth/drive");
		// No account is selected on the credential yet; realizarAcaoGoogleGrive or
		// onActivityResult sets one before any Drive call.
		mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), scopes);
		
		
		btnBackup = (Button) findViewById(R.id.btnBackup);  
		btnRestore = (Button) findViewById(R.id.btnRestore); 
		
		txtValorMensagem = (TextView) findViewById(R.id.txtValorMensagem);
		
		txtValorConta = (TextView) findViewById(R.id.txtValorConta); 
		txtValorConta.setText(getContaGoogleDrive());
		// Tapping the account name opens the picker; the choice arrives in onActivityResult under
		// REQUEST_ACCOUNT_PICKER.
		txtValorConta.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			}
		});
		
		txtValorDataUltimoBackup = (TextView) findViewById(R.id.txtValorDataUltimoBackup); 
		txtValorDataUltimoBackup.setText(getDataUltimoBackup());
		
		// For package "org.lornevio.controleponto" this gives
		// "org.lornevio.controleponto_datafile.bk".
		nomeArquivoBackup = getApplicationContext().getPackageName() + "_datafile" + ".bk";
         
        btnBackup.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
        		Acao = ACAO.BACKUP;
            	realizarAcaoGoogleGrive();
            } 
        }); 
        
        btnRestore.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
            	// Restore overwrites the local database, so it goes through the confirmation
            	// dialog, while backup starts at once.
            	ConfirmacaoRestauracao.show();
            } 
        }); 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so it closes only through its yes or no button.
		builder.setMessage(
				getResources().getText(
						R.string.mensagem_confirmar_restaturar))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),	new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
		        		Acao = ACAO.RESTORE;
		            	realizarAcaoGoogleGrive();
					}
				}).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		ConfirmacaoRestauracao = builder.create();
	}
    
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
	}

	/**
	 * Returns true without inflating any items, so the action bar shows no menu entries beside the
	 * home arrow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retorno;
	    switch (item.getItemId()) {
	        // The home arrow enabled in onCreate acts like the back key.
	        case android.R.id.home:
	            onBackPressed();
	            retorno = true;
	            break;
	        default:
	            retorno =  super.onOptionsItemSelected(item);
	            break;
		}
		return retorno;
	}
 
    /**
     * Both successful paths end in RetrieveServiceDriveAsyncTask, whose onPostExecute re-enters
     * realizarAcaoGoogleGrive.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
      switch (requestCode) {
        case REQUEST_ACCOUNT_PICKER:
          // A cancelled picker, or one returning no extras, leaves the account as it was and
          // nothing more happens.
          if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
            	mCredential.setSelectedAccountName(accountName);
	        	// The name is set on the credential, passed to setContaGoogleDrive and shown on
	        	// screen before the client is built.
	        	setContaGoogleDrive(accountName);
	        	textoControle(txtValorConta,accountName);
              new RetrieveServiceDriveAsyncTask().execute();
            }
          }
          break;
        case REQUEST_AUTHORIZATION:
          if (resultCode == Activity.RESULT_OK) {
              new RetrieveServiceDriveAsyncTask().execute();
            } else {
                startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
          break;
      }
    }
	
	/**
	 * Reached from the buttons and again from onPostExecute after each client build. Each pass
	 * takes one step: report a Play services problem, ask for an account, build the client, or
	 * start the worker thread for Acao.
	 */
	private void realizarAcaoGoogleGrive()
	{
		// Any status but SUCCESS only writes a message and stops. For example, SERVICE_DISABLED
		// shows the disabled text, and an unlisted code is appended to the generic error text,
		// followed by "!".
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()); 
		if (status != ConnectionResult.SUCCESS){ 
			String mensagem;
			switch (status)
			{
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
					mensagem = getString(R.string.mensagem_backup_drive_play_atualizar);
					break;
				case ConnectionResult.INVALID_ACCOUNT:
					mensagem = getString(R.string.mensagem_backup_drive_conta_invalida);
					break;
				case ConnectionResult.SERVICE_DISABLED:
					mensagem = getString(R.string.mensagem_backup_drive_play_desabilitado);
					break;
				default:
					mensagem = getString(R.string.mensagem_backup_drive_play_nao_disponivel_erro) + status + "!";
					break;
			}
			txtValorMensagem.setText(mensagem); 
		} else 
		{ 
			// pick account for drive operation 
			final GoogleAccountManager accounts = new GoogleAccountManager(this);
			// The saved name is matched against the device's Google accounts; if there is no
			// match, because no name was saved or the account is gone, the picker opens instead.
			Account mAccount = accounts.getAccountByName(getContaGoogleDrive());
			if(mAccount == null) 
			{ 
				startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER); 
			} else 
				{
					// The account must be set on the credential before any Drive call, since the
					// client sends requests as that account.
					mCredential.setSelectedAccountName(mAccount.name); 
					// The first pass builds the client off the UI thread. Its onPostExecute calls
					// this method again, and that pass finds the client and runs the action.
					if(mServiceDrive == null) 
					{
						new RetrieveServiceDriveAsyncTask().execute();
					}
					else
					{
						if(Acao == ACAO.BACKUP)
							copiaArquivoGoogleGrive();
						else
							restauraArquivoGoogleGrive();
					}
				} 
		} 
	
	}
	
	private void getService()
	{
		
	}

	/**
	 * Returns a parent reference to the non-trashed Drive folder titled with the package name,
	 * creating it when criarPastaSeNaoExistir is true. With several matches, the first listed is
	 * used. Returns null when none exists and creation was not asked for, or when the insert
	 * returns null. Makes network calls and is called only from the backup thread.
	 */
	private ParentReference localizarPastaBakup(boolean criarPastaSeNaoExistir) throws IOException
	{
		Drive.Files.List request = mServiceDrive.files().list().setQ( 
				"mimeType='application/vnd.google-apps.folder' and title = '" + getApplicationContext().getPackageName() + "' and trashed = false");
		
		ParentReference diretorio = null;
		FileList fileList = request.execute();
		List<File>   files = fileList.getItems();
		if (files.size() > 0 )
		{
			diretorio = new ParentReference();
			diretorio.setId(files.get(0).getId());
		}
		
		if (diretorio == null && criarPastaSeNaoExistir)
		{
			File body = new File();
			body.setTitle(getApplicationContext().getPackageName());
			body.setMimeType("application/vnd.google-apps.folder");
			File file = mServiceDrive.files().insert(body).execute();
			if (file != null) 
			{
				diretorio = new ParentReference();
				diretorio.setId(file.getId());
			} 
		}
			
		return diretorio;
		
	}

	/**
	 * Searches the whole Drive, not just the backup folder, for a non-trashed file with this exact
	 * title, and returns the first match or null; a backup moved to another folder is still found.
	 */
	private File localizarArquivo(String nomeArquivo) throws IOException
	{
		Drive.Files.List request = mServiceDrive.files().list().setQ( 
				"title = '" + nomeArquivo + "' and trashed = false");
		
		File fileRetorno = null;
		FileList fileList = request.execute();
		List<File>   files = fileList.getItems();
		if (files.size() > 0 )
			fileRetorno = files.get(0);
		
		return fileRetorno;
	
		
	}
	
	/**
	 * Posts the change to the UI thread so the worker threads can call it.
	 */
	private void habilitarControle(final Button botao, final boolean enable)
	{
		runOnUiThread(new Runnable() {
			  @Override
			  public void run() 
			  {
				  botao.setEnabled(enable);
			  }
		});
	}

	/**
	 * Posts the text to the UI thread; the worker threads and onActivityResult both use it.
	 */
	private void textoControle(final TextView textView, final String valor)
	{
		runOnUiThread(new Runnable() {
			  @Override
			  public void run() 
			  {
				  textView.setText(valor);
				  
			  }
		});
	}

	/**
	 * Uploads the database file on a new thread. An existing backup is updated in place; otherwise
	 * a new one is inserted into the backup folder. The folder's name is then shown and the time
	 * recorded. The finally block re-enables both buttons on every exit, including the consent
	 * redirect.
	 */
	private void copiaArquivoGoogleGrive()
	{
		
		Thread t = new Thread(new Runnable() {
			  @Override
			  public void run() {
				  try {
					  habilitarControle(btnBackup,false);
					  habilitarControle(btnRestore,false);
					  textoControle(txtValorMensagem,getString(R.string.mensagem_backup_efetuando_backup));	
					  
					  Drive.Files files = mServiceDrive.files();
					  // Pega se o aquivo já existe no drive
					  ParentReference diretorio = null;
					  File arquivBackup = localizarArquivo(nomeArquivoBackup);
					  if (arquivBackup == null) // Se não existir, pega (ou cria) o diretorio onde ele será criado.
					  {
						  // Only a new file needs a parent; an update keeps the file in whatever
						  // folder it already has.
						  diretorio = localizarPastaBakup(true);
						  textoControle(txtValorMensagem,getString(R.string.mensagem_backup_criando_backup));	
					  }
					  else
						  textoControle(txtValorMensagem,getString(R.string.mensagem_backup_atualizando_backup));
					  
					  // Realiza a cópia do arquivo
					  final String currentDBPath = getDatabasePath(MySQLiteHelper.DATABASE_NAME).getPath();
					  // The live database file found by getDatabasePath for
					  // MySQLiteHelper.DATABASE_NAME is sent as it is.
					  java.io.File jFile = new java.io.File(currentDBPath);
					  FileContent mediaContent = new FileContent("*/*", jFile);
					  File arquivoEnviado;
					  
					  // Se o aquivo backup não existir no google drive, o cria, se existir o atualize.
					  if (arquivBackup == null)
					  {
						  File body = new File();
						  body.setTitle(nomeArquivoBackup);
						  // If no folder was found or created, the file is inserted without
						  // parents, and Drive places it in the root.
						  if (diretorio != null)
						  {
							  List<ParentReference> parents = new ArrayList<ParentReference>();
							  parents.add(diretorio);
							  body.setParents(parents);
						  }
						  body.setMimeType("*/*");
						  arquivoEnviado = files.insert(body, mediaContent).execute();
					  } else
					  {
						  // Updating by ID keeps the same Drive file, so repeated backups do not
						  // pile up copies.
						  arquivoEnviado = files.update(arquivBackup.getId(), arquivBackup, mediaContent).execute();
					  }
					  
					  if (arquivoEnviado!=null)
					  {
						  File filePasta;
				    	  String diretorioBackupEfetuado = "";
				    	  // The first parent's title is fetched for the message; with no parents,
				    	  // the plain success text is used.
				    	  if (arquivoEnviado.getParents() != null && arquivoEnviado.getParents().size() > 0)
				    	  {
				    		  filePasta = mServiceDrive.files().get(arquivoEnviado.getParents().get(0).getId()).execute();
				    		  if (filePasta!=null)
				    		  {
				    			  diretorioBackupEfetuado = filePasta.getTitle();
				    		  }
				    	  }
				    	  
				    	  final String mensagem;
				    	  if (diretorioBackupEfetuado == "")
				    		  mensagem = getString(R.string.mensagem_backup_realizado);
				    	  else
				    		  mensagem = getString(R.string.mensagem_backup_realizado_diretorio) + " " + diretorioBackupEfetuado + "!";
				    	  
				    	  // The time is taken after the upload returns, saved through
				    	  // setDataUltimoBackup, and shown in the locale's date and time formats.
				    	  Calendar data = Calendar.getInstance();
				    	  setDataUltimoBackup(data);
				    	  textoControle(txtValorDataUltimoBackup,DateFormat.getDateFormat(getApplicationContext()).format(data.getTime()) + 
				    										      " " +
				    			  								  DateFormat.getTimeFormat(getApplicationContext()).format(data.getTime()));
				    	  textoControle(txtValorMensagem,mensagem);
					  }
					  
				  }  catch (UserRecoverableAuthIOException e)	{
					  // Launches the consent screen; its REQUEST_AUTHORIZATION result leads back
					  // through RetrieveServiceDriveAsyncTask to realizarAcaoGoogleGrive. The
					  // return still passes through finally, so the buttons are re-enabled.
					  startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					  return;
				  } 
				  catch (IOException e) 
				  {
					  // Any other network or file failure only shows the error text; the last
					  // backup date is left unchanged.
					  textoControle(txtValorMensagem,getString(R.string.mensagem_backup_erro));	
					  e.printStackTrace();
				  }
				  finally
				  {
					  habilitarControle(btnBackup,true);
					  habilitarControle(btnRestore,true);
				  }
					
			  }
			});
		
			t.start();

	}
	
	/**
	 * Replaces the local database file with the downloaded bytes once the download is complete.
	 */
	private void restauraArquivoGoogleGrive()
	{
		// Runs on a new thread with both buttons disabled until finally. A missing backup only
		// shows a message, and that return still re-enables them.
		Thread t = new Thread(new Runnable() {
			  @Override
			  public void run() {
				  	File arquivoBackup;
				  	try {
						habilitarControle(btnBackup,false);
						habilitarControle(btnRestore,false);
						textoControle(txtValorMensagem,getString(R.string.mensagem_backup_efetuando_restore));
						
						// Pega se o aquivo já existe no drive
						arquivoBackup = localizarArquivo(nomeArquivoBackup);
						if (arquivoBackup == null)
						{
							textoControle(txtValorMensagem,getString(R.string.mensagem_backup_nao_localizado));					
							return;
						}
						
						// Without a download URL no request is made, and only the URL error text
						// is shown.
						if (arquivoBackup.getDownloadUrl() != null && arquivoBackup.getDownloadUrl().length() > 0)
						{
							try {
									// The GET is built from the client's request factory, so it
									// carries the credential's authorization.
									HttpResponse resp =
											mServiceDrive.getRequestFactory().buildGetRequest(new GenericUrl(arquivoBackup.getDownloadUrl()))
									                           .execute();
									final String currentDBPath = getDatabasePath(MySQLiteHelper.DATABASE_NAME).getPath();
									final java.io.File jFile = new java.io.File(currentDBPath);
									// The download goes to a file beside the database, which
									// replaces it only once every byte has arrived.
									final java.io.File jFileBaixado = new java.io.File(currentDBPath + ".restore");
									try (InputStream inputStream = resp.getContent();
											FileOutputStream fileStream = new FileOutputStream(jFileBaixado)) {
										// Copies in chunks of 1024 bytes until read returns -1 at
										// end of stream.
										byte[] buffer = new byte[1024];
										int length;
										while ( (length = inputStream.read(buffer)) > 0)
										{
											fileStream.write(buffer, 0, length);   
										}
									} finally {
										// The disconnect runs after try-with-resources has closed
										// both streams, whether or not the copy failed.
										resp.disconnect();
									}
									// A failed rename throws with the database path as its message
									// and is reported by the inner catch as a save error.
									if (!jFileBaixado.renameTo(jFile))
										throw new IOException(currentDBPath);
									textoControle(txtValorMensagem,getString(R.string.mensagem_backup_restore_sucesso));	
									
									// After the overwrite the data source is reopened and settings
									// are reloaded so the restored data is used. The monthly list
									// is flagged for reload.
									GenericActivity.controlePontoDataSource.reOpen();
									carregarConfiguracoesGerais(true);
									ControlePontoAPP.setRecarregaListViewPontosMensal(true);
									
								} catch (IOException e) 
								{
									// Failures after the backup was found show the save error
									// rather than the general restore error.
									textoControle(txtValorMensagem,getString(R.string.mensagem_backup_restore_erro_salvar));	
								}
						} else 
							textoControle(txtValorMensagem,getString(R.string.mensagem_backup_restore_erro_url));	
				  	} 
				    catch (UserRecoverableAuthIOException e)	{
					  // Same consent redirect as in the backup thread; finally still re-enables
					  // the buttons.
					  startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					  return;
				  } catch (IOException e)	{
					  // Failures from the search for the backup show the general restore error.
					  textoControle(txtValorMensagem,getString(R.string.mensagem_backup_restore_erro));	
					  e.printStackTrace();
				  }
				  finally
				  {
					  habilitarControle(btnBackup,true);
					  habilitarControle(btnRestore,true);
				  }
			  }
			});
		
			t.start();
	
	}
	
	/**
	 * Builds this screen's Drive client once. onPostExecute retries the action only if the client now
	 * exists, so a failed or consent-pending build does nothing more.
	 */
	public class RetrieveServiceDriveAsyncTask extends AsyncTask<Void, Boolean, String> {
	    /**
	     * getToken runs first, so missing consent shows up here as a recoverable exception before
	     * any client is built; after any exception, mServiceDrive stays null.
	     */
	    @Override
	    protected String doInBackground(Void... params) {	
	    	if(mServiceDrive == null) {
		      try {
		    	  mCredential.getToken();
		    	  HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
		    	  JsonFactory jsonFactory = new GsonFactory();
		    	  mServiceDrive = new com.google.api.services.drive.Drive.Builder(httpTransport, jsonFactory, mCredential).build();
		      } catch (final UserRecoverableAuthIOException e) {
		        // Both recoverable exception types launch the consent screen, and its result in
		        // onActivityResult starts this task again.
		        startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
		      } catch (final UserRecoverableAuthException e) {
		        startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
		      } catch (final Exception e) {
		        Log.e(TAG, "Failed to get token");
		        e.printStackTrace();
		      }
		    }
	    	// The result is always null, and onPostExecute does not read its parameter.
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(String token) {
	    	if(mServiceDrive != null) 
	    		realizarAcaoGoogleGrive();
	    }
	
	}
	

}
