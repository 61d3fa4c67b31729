/*
 * Runs backup, restore and compaction of the app database through DataBaseHelper and reports the
 * outcome as a toast, or as a dialog for I/O errors. backupFile and restauraFile return status
 * codes that the switches map to messages: 0 for success, 1 for an external storage error, 2 for a
 * missing file. Any other code shows nothing. Each method opens its own helper in
 * try-with-resources, so the helper is closed on every exit path.
 */
package br.com.alnerel.dataserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import java.io.IOException;

public class BackupAndRestore {

	private final Context context;

	public BackupAndRestore(Context ctx) {
		context = ctx;
	}

	// ---------------------------------------------------------------
	public void backupDataBase() {
		try (DataBaseHelper helper = new DataBaseHelper(context)) {
			String[] resultado = helper.backupFile(0);
			// resultado[0] holds the status code as text, and resultado[1] is appended to the
			// success message.
			switch (Integer.parseInt(resultado[0])) {
				case 0:
					mensagem(context.getString(R.string.msg_backup_sucesso) + "\n"
									+ resultado[1]);
					break;
				case 1: // Erro
					mensagem(context.getString(R.string.msg_memext_naogrv));
					break;
				case 2:
					mensagem(context.getString(R.string.msg_backup_naoexiste));
					break;
			}
		} catch (IOException erro) {
			mensagemBoxOk("Erro Backup", erro.getMessage());
		}
	}

	// ---------------------------------------------------------------
	public void restauraDataBase() {
		try (DataBaseHelper helper = new DataBaseHelper(context)) {
			// backupFile(3) is called before the restore, and its result is not checked.
			helper.backupFile(3);
			switch (helper.restauraFile()) {
				case 0: // 0 - OK;
					mensagem(context.getString(R.string.msg_restaura_sucesso));
					break;
				case 1: // Erro
					mensagem(context.getString(R.string.msg_memext_naolida));
					break;
				case 2:
					mensagem(context.getString(R.string.msg_restaur_naoexiste)
							+ "\n" + Constantes.DATABASE);
					break;
			}
		} catch (IOException e) {
			mensagemBoxOk(context.getString(R.string.msg_erro_restaurar), e.getMessage());
		}
	}

	// ---------------------------------------------------------------
	public void compactaDataBase() {
		try (DataBaseHelper helper = new DataBaseHelper(context)) {
			helper.openDataBase(0);
			helper.compactDataBase();
			// This explicit close runs before the toast, and the try-with-resources closes the
			// helper again on exit. Only SQLiteException is caught in this method.
			helper.close();
			mensagem(context.getString(R.string.msg_compactdbsucesso));
		} catch (SQLiteException er) {
			mensagem(er.getMessage());
		}
	}

	// ---------------------------------------------------------------
	private void mensagemBoxOk(String titulo, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(titulo);
		alertDialog.setMessage(msg);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	// ------------------------------------------------------------------
	private void mensagem(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
