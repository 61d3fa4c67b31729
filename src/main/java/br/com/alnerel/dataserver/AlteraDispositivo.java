/*
 * Activity that edits or creates one row of the dispositivos table: an eight-character device id,
 * a description, a display order, a blocked flag and twelve check flags labelled by the texts
 * passed in. onCreate reads id, ordem and textos from the intent extras, and an id of -1 switches
 * to create mode before the views are bound. Saving builds one string per COLUMNS entry, updates
 * or inserts it through ProcessaComandoSQL, then sets CadastroDispositivos.renovardados so the
 * list reloads. Deleting asks for confirmation first, and WhereArgs carries the current id into
 * every update and delete.
 */
package br.com.alnerel.dataserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class AlteraDispositivo extends Activity {

	static final String TABELA = "dispositivos";
	/**
	 * The order must match the x* position constants, which lerDados and salvaDados use. The
	 * twelve check columns start at xCheck1.
	 */
	static final String[] COLUMNS = { "id", "id_dispositivo", "descricao", "ordem", "bloqueado", "check1", "check2", "check3", "check4", "check5", "check6", "check7", "check8", "check9", "check10", "check11", "check12" };
	static final String WHERECLAUSE = "id = ?";
	/**
	 * Single bind value for WHERECLAUSE. lerDados and ler_Id_autoincremento set it to the current
	 * id, and executaUpdate and executaDelete reuse it.
	 */
	private final String[] WhereArgs = new String[1];
	static final int QT_CHECKBOX = 12;
	private String[] textos;
	private int id;
	/**
	 * True while creating a new row. It turns false after a successful insert, so the next save
	 * becomes an update of that row.
	 */
	private boolean incluir = false;
	private final CheckBox[] aCheck = new CheckBox[QT_CHECKBOX];
	private EditText editDescricao;
	private EditText editOrdem;
	private EditText editIdDispos;
	private Button btnExcluir;
	private CheckBox chkBloqueado;
	// Posições das colunas em COLUMNS
	static final int xId = 0;
	static final int xId_Dispos = 1;
	static final int xDescricao = 2;
	static final int xOrdem = 3;
	static final int xBloqueado = 4;
	static final int xCheck1 = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altera_dispositivo);
		Bundle extras = getIntent().getExtras();
		int _ordem = 0;
		if ( extras != null ) {
			id = extras.getInt("id");
			_ordem = extras.getInt("ordem");
			textos = extras.getStringArray("textos");
			// In create mode the id written by the insert comes from BuscaIdIncluir, not from the
			// database on insert.
			if (id == -1) { // Novo registro
				incluir = true;
				id = BuscaIdIncluir();
			}
		}
		atribuiObjetos(_ordem);
	}
	// ------------------------------------------------------------------
	private void atribuiObjetos(int _ordem ) {
		String titulo = getString(R.string.tit_alt_dispositivos);
		if ( incluir ) {
			titulo = getString(R.string.tit_incl_dispos);
		}
		setTitle(titulo);
		editIdDispos = findViewById(R.id.editIdDisp);
		// The 8-character limit matches confere_id_dispositivo, which rejects any id not exactly 8
		// long when saving.
		editIdDispos.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

		editDescricao = findViewById(R.id.editDescricao);
		editDescricao.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});

		editOrdem = findViewById(R.id.editOrdem);
		editOrdem.setFilters( new InputFilter[] {new InputFilter.LengthFilter(3)});

		chkBloqueado = findViewById(R.id.chkBloqueado);

		btnExcluir = findViewById(R.id.btnExcluir);
		if ( incluir ) {
			btnExcluir.setVisibility(View.GONE);
		}
		atribuiCheckBox();
		if ( !incluir ) {
			lerDados();
		} else {
			editIdDispos.setText("");
			editDescricao.setText("");
			editOrdem.setText(String.valueOf(_ordem));
			chkBloqueado.setChecked(false);
			for ( int i = 0; i < QT_CHECKBOX; i++ ) {
				aCheck[i].setChecked(false);
			}
			// A new device starts with only the first check flag set.
			aCheck[0].setChecked(true);
		}
	}
	// ------------------------------------------------------------------
    private void atribuiCheckBox() {
        int[] aCheckBox = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6,
    								R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10, R.id.checkBox11, R.id.checkBox12};
        for ( int i = 0; i < QT_CHECKBOX; i++ ) {
       		aCheck[i] = findViewById(aCheckBox[i]);
        }
        // Labels are taken from textos in order. It must hold at most QT_CHECKBOX entries, and
        // boxes past textos.length keep their layout text.
        for ( int k = 0; k < textos.length; k++ ) {
        	aCheck[k].setText(textos[k]);
        }
	}
	// ------------------------------------------------------------------
	public void salvar_Click(View v) {
		salvaDados();
	}
	// ------------------------------------------------------------------
	public void cancelar_Click(View v) {
		finish();
	}
	// ------------------------------------------------------------------
	private void lerDados() {
		WhereArgs[0] = String.valueOf(id);
		String[] aDados = getLista(TABELA, COLUMNS, WHERECLAUSE, WhereArgs);
		if (aDados != null) {
			editIdDispos.setText(aDados[xId_Dispos]);
			editDescricao.setText(aDados[xDescricao]);
			editOrdem.setText(aDados[xOrdem]);
			// Any stored value other than "0" counts as checked. aDados is indexed by the x*
			// positions, so its entries must follow COLUMNS order.
			chkBloqueado.setChecked(!aDados[xBloqueado].equals("0"));
			for (int i = 0; i < QT_CHECKBOX; i++) {
				aCheck[i].setChecked(!aDados[xCheck1 + i].equals("0"));
			}
		}
	}
	// ------------------------------------------------------------------
	private String[] getLista(String _tabela, String[] _colunas, String _where, String[] _whereArgs) {
		// Returns what LerTabela.lerRegistro gives. On SQLiteException it shows the message as a
		// toast and returns null, which callers treat as "no row".
		try {
			return new LerTabela(this).lerRegistro(_tabela, _colunas, _where, _whereArgs);
		} catch (SQLiteException er) {
			mensagem(er.getMessage());
		}
		return null;
	}
	// ------------------------------------------------------------------
	private void salvaDados() {
		// The id is trimmed and lower-cased before the length check and before storing, so "
		// AB12CD34 " is saved as "ab12cd34".
		String idDispos = editIdDispos.getText().toString().trim().toLowerCase();
		String ordem;
		if ( confere_id_dispositivo(idDispos) ) {
			try {
				String descricao = editDescricao.getText().toString().trim();
				ordem = editOrdem.getText().toString().trim();
				// An empty order is saved as "0" and written back into the field.
				if (ordem.equals("")) {
					editOrdem.setText("0");
					ordem = "0";
				}
				String bloqueado = chkBloqueado.isChecked()? "1" : "0";
				// Filling by the x* positions keeps each value aligned with its column name in
				// COLUMNS for executaUpdate and executaInsert.
				String[] aValores = new String[COLUMNS.length];
				aValores[xId] = String.valueOf(id);
				aValores[xId_Dispos] = idDispos;
				aValores[xDescricao] = descricao;
				aValores[xOrdem] = ordem;
				aValores[xBloqueado] = bloqueado;
				for (int i = 0; i < QT_CHECKBOX; i++) {
					aValores[xCheck1 + i] = aCheck[i].isChecked() ? "1" : "0";
				}
				ProcessaComandoSQL paSQL = new ProcessaComandoSQL(this);
				String _mensagem;
				if (!incluir) { // Altera
					// A non-empty message means the command failed. Throwing sends it to the catch
					// below, which shows it and skips both the success toast and the renovardados
					// flag.
					_mensagem = paSQL.executaUpdate(TABELA, COLUMNS, aValores, WHERECLAUSE, WhereArgs);
					if (!_mensagem.equals("")) {
						throw new RuntimeException(_mensagem);
					}
					mensagem(getString(R.string.salvo_alteracao));
				} else { // Inclui
					_mensagem = paSQL.executaInsert(TABELA, COLUMNS, aValores, null);
					if (!_mensagem.equals("")) {
						throw new RuntimeException(_mensagem);
					}
					// After an insert the screen switches to edit mode, shows the delete button
					// and re-reads the row id, so later saves and deletes target this row.
					incluir = false;
					btnExcluir.setVisibility(View.VISIBLE);
					mensagem(getString(R.string.salvo_inclusao));
					ler_Id_autoincremento(idDispos);
				}
				// Makes CadastroDispositivos rebuild its list the next time it resumes.
				CadastroDispositivos.renovardados = true;
			} catch (Exception er) {
				mensagem(er.getMessage());
			}
		} else {
			mensagem("id do dispositivo tem que ter 8 caracteres.");
		}
	}
	// ------------------------------------------------------------------
	private void ler_Id_autoincremento(String idDispos) {
		// Finds the id of the row just inserted by matching its device id, then stores it in id
		// and WhereArgs. If no row comes back, only a toast is shown.
		String[] aDados = getLista(TABELA, new String[]{"id"},"id_dispositivo = ?", new String[]{idDispos});
		if ( aDados != null ) {
			id = Integer.parseInt(aDados[0]);
			WhereArgs[0] = String.valueOf(id);
		} else {
			mensagem("não foi possivel incluir o dispositivo!");
		}
	}
	// ------------------------------------------------------------------
	private boolean confere_id_dispositivo(String idDispos) {
		return idDispos.length() == 8;
	}
 	// ------------------------------------------------------------------
	private void mensagem(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	// ------------------------------------------------------------------
	public void excluir_Click(View v) {
		mensagemBox(getString(R.string.tit_conf_excl_reg), getString(R.string.msg_conf_excl_reg));
	}
	// ------------------------------------------------------------------
	private int BuscaIdIncluir() {
		return new GetFreeIdTable(this).getIdLivreServer(TABELA, "id", null, null);
	}
	// ------------------------------------------------------------------
	private void excluirRegistro() {
		try {
			// Deletes the row matched by WhereArgs. An error message is rethrown as
			// SQLiteException, so the catch shows it and the screen stays open.
			String _mensagem = new ProcessaComandoSQL(this).executaDelete(TABELA, WHERECLAUSE, WhereArgs);
			if (!_mensagem.equals("")) {
				throw new SQLiteException(_mensagem);
			}
			CadastroDispositivos.renovardados = true;
			mensagem(getString(R.string.registro_excluido));
			finish();
		} catch (SQLiteException er) {
			mensagem(er.getMessage());
		}
	}
	// ------------------------------------------------------------------
	private void mensagemBox(String titulo, String mensagem) {
		String sim = getString(R.string.btn_sim);
		String nao = getString(R.string.btn_nao);
		// The positive button dismisses the dialog and runs excluirRegistro, which closes the
		// screen on success. The negative button only dismisses.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titulo);
		alertDialog.setMessage(mensagem);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, sim,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						excluirRegistro();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, nao,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

}
