/*
 * Lets the user edit the database file name and the server port, each pre-filled from Registro or,
 * when nothing is saved, from Constantes.DATABASE and MainActivity.serverport. Saving checks both
 * values, stores them in Registro, updates those two static fields and sets
 * MainActivity.renovardados before the screen closes.
 */
package br.com.alnerel.dataserver;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

/**
 * Settings: the database's name and the server's port. Back on the main screen the server
 * restarts with them.
 */
public class Configuracoes extends Activity {

	private EditText editDatabase;
	private EditText editPorta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracoes);
		Registro r = new Registro(this);
		// lerRegistro gives null when nothing was saved, and the two ternaries below turn that
		// into the current defaults.
		String database = r.lerRegistro("Database");
		String porta = r.lerRegistro("Porta");
		editDatabase = findViewById(R.id.editDatabase);
		editDatabase.setText((database == null) ? Constantes.DATABASE : database);
		editPorta = findViewById(R.id.editPorta);
		editPorta.setText((porta == null) ? String.valueOf(MainActivity.serverport) : porta);
	}

	// ------------------------------------------------------------------
	public void salvar_Click(View v) {
		String database = editDatabase.getText().toString().trim();
		int porta;
		try {
			porta = Integer.parseInt(editPorta.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Text that is not a number becomes 0, so the range check below rejects it: "abc"
			// fails here, while "70000" parses but fails the upper bound.
			porta = 0;
		}
		if (database.isEmpty() || porta < 1 || porta > 65535) {
			mensagem(getString(R.string.msg_config_invalida));
			return;
		}
		Registro r = new Registro(this);
		r.salvaRegistro("Database", database);
		r.salvaRegistro("Porta", String.valueOf(porta));
		// The statics change before LerTabela runs. An IOException or SQLiteException from it only
		// shows its message, and the new settings stay saved.
		Constantes.DATABASE = database;
		MainActivity.serverport = porta;
		try {
			new LerTabela(this).verSeDBExiste();
		} catch (IOException | SQLiteException e) {
			mensagem(e.getMessage());
		}
		MainActivity.renovardados = true;
		mensagem(getString(R.string.msg_config_salva));
		finish();
	}

	// ------------------------------------------------------------------
	public void cancelar_Click(View v) {
		finish();
	}

	// ------------------------------------------------------------------
	private void mensagem(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
